/*
 * Request model that starts a password reset for one account.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordReq {
    @SerializedName("account")
    public String account;
}
