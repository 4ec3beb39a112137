/*
 * Holds one pending user request: names, email, int role, photo URL, default photo name,
 * timestamp, request id and permission codes.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgUserRequestRes {

    public String first_name;
    public String last_name;
    public String email;
    public int role;
    public String photo_url;
    public String application_date_time;
    public String request_id;
    public List<Integer> lst_permission_code;
    public String default_photo_name;
}
