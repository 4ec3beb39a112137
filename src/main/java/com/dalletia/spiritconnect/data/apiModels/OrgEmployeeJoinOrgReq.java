/*
 * Request model for an employee joining an organization, giving org_self_define_id, org_id and a
 * role.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgEmployeeJoinOrgReq {
    @SerializedName("org_self_define_id")
    public String org_self_define_id;
    @SerializedName("role")
    public int role;
    @SerializedName("org_id")
    public String org_id;

}
