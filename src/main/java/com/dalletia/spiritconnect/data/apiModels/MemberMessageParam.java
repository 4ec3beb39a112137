/*
 * Parameters for a page of member messages by organization, keyword and category.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class MemberMessageParam {
    @SerializedName("org_id")
    public String org_id;

    @SerializedName("page")
    public int page;

    @SerializedName("search_keyword")
    public String search_keyword;

    /**
     * Category is sent as a string here, while MemberMessageInfoRes reads it as an int.
     */
    @SerializedName("message_category")
    public String message_category;
}
