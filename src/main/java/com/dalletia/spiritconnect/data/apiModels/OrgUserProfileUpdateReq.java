/*
 * Carries first and last names plus old and new password strings.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgUserProfileUpdateReq {

    public String first_name;
    public String last_name;
    public String old_password;
    public String new_password;
}
