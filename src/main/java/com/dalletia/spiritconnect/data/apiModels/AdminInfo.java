/*
 * Gson model for one administrator entry, the element type of OrgInfoRes.lst_admin; each field is
 * read from the JSON key in its annotation.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class AdminInfo {
    @SerializedName("default_photo_name")
    public String default_photo_name;

    @SerializedName("admin_full_name")
    public String admin_full_name;

    @SerializedName("photo_url")
    public String photo_url;

    @SerializedName("employee_id")
    public String employee_id;
}
