/*
 * Holds one user's id, names, email, photo URL and an is_member flag, false by default.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgUserRes {

    public String member_id;
    public String first_name;
    public String last_name;
    public String email;
    public String photo_url;
    public boolean is_member;
}
