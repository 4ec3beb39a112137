/*
 * Parameters for listing an organization's members filtered by username.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class MemberParam {

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("username")
    public String username;

    /**
     * Sort direction as text, paired with the numeric sort_field.
     */
    @SerializedName("sort")
    public  String sort;

    @SerializedName("sort_field")
    public int sort_field;

}
