/*
 * Request model pairing one permission code and one action code with a list of employee ids in an
 * organization.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgAssignPermissionReq {

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("lst_employee_id")
    public List<String> lst_employee_id;

    @SerializedName("permission_code")
    public int permission_code;

    @SerializedName("action_code")
    public int action_code;

}
