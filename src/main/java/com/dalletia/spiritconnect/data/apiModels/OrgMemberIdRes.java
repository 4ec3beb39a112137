/*
 * Reply carrying the member_id of a member.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMemberIdRes {


    @SerializedName("member_id")
    public String member_id;

}
