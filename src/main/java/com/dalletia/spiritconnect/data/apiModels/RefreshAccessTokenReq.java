/*
 * Wraps a single refresh_token string; no other fields or methods.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class RefreshAccessTokenReq {
    public String refresh_token;
}
