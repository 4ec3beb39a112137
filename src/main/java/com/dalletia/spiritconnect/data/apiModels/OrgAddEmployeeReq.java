/*
 * Request model adding a user to an organization as an employee with a numeric role.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgAddEmployeeReq {
    @SerializedName("org_id")
    public String org_id;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("role")
    public int role;

    /**
     * Permission codes as boxed integers.
     */
    @SerializedName("lst_permission_code")
    public List<Integer> lst_permission_code;

}
