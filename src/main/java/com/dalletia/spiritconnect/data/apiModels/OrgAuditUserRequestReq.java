/*
 * Request model giving the audit result for a draft user request in an organization, with a role
 * and permission codes.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgAuditUserRequestReq {

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("draft_id")
    public String draft_id;

    @SerializedName("audit_result")
    public String audit_result;

    @SerializedName("role")
    public int role;

    @SerializedName("lst_permission_code")
    public List<Integer> lst_permission_code;

}
