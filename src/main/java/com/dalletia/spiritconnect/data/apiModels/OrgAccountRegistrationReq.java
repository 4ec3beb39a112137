/*
 * Request model for registering an account: credentials, name, email, register type, language and
 * timezone. All fields are strings, so any left unset stay null rather than taking a default.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgAccountRegistrationReq {

    @SerializedName("account")
    public String account;

    @SerializedName("password")
    public String password;

    @SerializedName("first_name")
    public String first_name;

    @SerializedName("last_name")
    public String last_name;

    @SerializedName("register_type")
    public String register_type;

    @SerializedName("lang")
    public String lang;

    @SerializedName("email")
    public String email;

    @SerializedName("timezone")
    public String timezone;

}
