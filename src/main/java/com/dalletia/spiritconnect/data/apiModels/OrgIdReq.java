/*
 * Request model carrying only an organization id.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgIdReq {
    @SerializedName("org_id")
    public String org_id;
}
