/*
 * Reply to account registration giving the new user's uuid, name, email and a numeric status,
 * which reads 0 if absent.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public  class OrgAccountRegistrationRes{
    @SerializedName("user_uuid")
    public String user_uuid;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("email")
    public String email;
    @SerializedName("status")
    public int status;
}
