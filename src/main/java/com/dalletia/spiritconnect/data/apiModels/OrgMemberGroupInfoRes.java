/*
 * One member group with its display name and numeric code.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMemberGroupInfoRes{
    @SerializedName("group_name")
    public String group_name;
    @SerializedName("group_code")
    public int group_code;
}
