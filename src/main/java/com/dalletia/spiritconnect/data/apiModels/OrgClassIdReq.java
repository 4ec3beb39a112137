/*
 * Request model naming one class within one organization.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgClassIdReq {
    @SerializedName("org_id")
    public String org_id;
    @SerializedName("class_id")
    public String class_id;
}
