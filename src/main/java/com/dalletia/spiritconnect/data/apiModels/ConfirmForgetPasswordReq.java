/*
 * Request model for finishing a password reset: the account, the confirmation code received for it
 * and the new password.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class ConfirmForgetPasswordReq {
    @SerializedName("account")
    public String account;
    @SerializedName("confirmation_code")
    public String confirmation_code;
    @SerializedName("new_password")
    public String new_password;
}
