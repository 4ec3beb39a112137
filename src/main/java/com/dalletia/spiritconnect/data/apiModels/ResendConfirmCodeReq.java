/*
 * Holds an email string and a user id string; no methods.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class ResendConfirmCodeReq {
    public String email;
    public String user_id;

}
