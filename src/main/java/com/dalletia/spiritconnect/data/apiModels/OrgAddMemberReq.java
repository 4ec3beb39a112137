/*
 * Request model adding a user as a member of an organization, with the first and last name to
 * record.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgAddMemberReq {

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("first_name")
    public String first_name;

    @SerializedName("last_name")
    public String last_name;

}
