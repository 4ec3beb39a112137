/*
 * Parameters for listing organizations that match a keyword, with the is_my_owner flag.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class MyOrgParam {
    @SerializedName("search_keyword")
    public String search_keyword;
    @SerializedName("is_my_owner")
    public boolean is_my_owner;
}
