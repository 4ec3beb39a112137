/*
 * Gson model for one employee of an organization, with name, photo, role, organization name and
 * join date.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgEmployeeInfoRes {
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("photo_url")
    public String photo_url;
    @SerializedName("employee_id")
    public String employee_id;
    @SerializedName("default_photo_name")
    public String default_photo_name;
    /**
     * is_self reads false and user_role reads 0 when their keys are absent.
     */
    @SerializedName("is_self")
    public boolean is_self;
    @SerializedName("user_role")
    public int user_role;
    @SerializedName("org_name")
    public String org_name;
    /**
     * Join date kept as the string the server sends.
     */
    @SerializedName("join_date")
    public String join_date;
}
