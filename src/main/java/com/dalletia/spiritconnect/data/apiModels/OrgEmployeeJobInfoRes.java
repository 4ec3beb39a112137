/*
 * Gson model for one employee's job: name, photo, email, role and permission codes.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgEmployeeJobInfoRes {
    @SerializedName("first_name")
    public String first_name;

    @SerializedName("last_name")
    public String last_name;

    @SerializedName("photo_url")
    public String photo_url;

    @SerializedName("default_photo_name")
    public String default_photo_name;

    @SerializedName("email")
    public String email;

    @SerializedName("role")
    public int role;

    /**
     * Null when the key is absent, not an empty list.
     */
    @SerializedName("lst_permission_code")
    public List<Integer> lst_permission_code;

    /**
     * Private with no accessor here; Gson still fills it through reflection.
     */
    @SerializedName("employee_id")
    private String employee_id ;

}
