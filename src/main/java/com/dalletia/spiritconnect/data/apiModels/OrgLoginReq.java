/*
 * Request model for logging in: account and password plus the device's id, push token, OS name and
 * version, model, platform, timezone and language. Every field is a string, so any left unset
 * stays null.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgLoginReq {
    @SerializedName("account")
    public String account;
    @SerializedName("password")
    public String password;
    @SerializedName("device_id")
    public String device_id;

    @SerializedName("mode")
    public String mode;

    @SerializedName("push_notification_token")
    public String push_notification_token;

    @SerializedName("device_os_name")
    public String device_os_name;

    @SerializedName("device_os_version")
    public String device_os_version;

    @SerializedName("device_model")
    public String device_model;

    @SerializedName("device_platform")
    public String device_platform;

    @SerializedName("timezone")
    public String timezone;

    @SerializedName("lang")
    public String lang;

}
