package com.dalletia.spiritconnect.data.apiModels;

/**
 * Pairs the user_uuid with the confirmation_code sent to that user.
 */
public class UserConfirmReq {

    public String user_uuid;
    public String confirmation_code;

}
