/*
 * Outcome of one HTTP call: success flag, message, body text and any caught exception.
 */
package com.dalletia.spiritconnect.service.api;

/**
 * Project: Spirit Connect
 */
public class APIResponse {
    public boolean Result;
    public String Msg;
    public String Content;
    public Exception ErrorEx;
}
