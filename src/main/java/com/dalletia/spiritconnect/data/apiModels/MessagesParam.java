/*
 * Parameters for one page of messages in one organization.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class MessagesParam {

    @SerializedName("page")
    public int page;

    @SerializedName("org_id")
    public String org_id;
}
