/*
 * Gson model for one employee row. Absent keys leave the strings null, is_self false and role 0,
 * so a missing role reads the same as role 0.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class EmployeeInfo {
    @SerializedName("default_photo_name")
    public String default_photo_name;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("photo_url")
    public String photo_url;
    @SerializedName("employee_id")
    public String employee_id;
    @SerializedName("is_self")
    public boolean is_self;
    @SerializedName("role")
    public int role;
}
