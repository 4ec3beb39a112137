/*
 * Request model with a class id and organization id, under the same keys as OrgClassIdReq.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgClassReq {

    @SerializedName("class_id")
    public String class_id;

    @SerializedName("org_id")
    public String org_id;

}
