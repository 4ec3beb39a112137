/*
 * Request model naming one member within one organization.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMemberIdReq {

    @SerializedName("member_id")
    public String member_id;

    @SerializedName("org_id")
    public String org_id;

}
