/*
 * Gson model for an organization's profile: names, main_org_self_define_id, location, timezone,
 * measurement unit, logo and cover images and its administrators.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgInfoRes {
    @SerializedName("org_id")
    public String org_id;

    @SerializedName("main_org_name")
    public String main_org_name;

    @SerializedName("name")
    public String name;

    @SerializedName("main_org_self_define_id")
    public String main_org_self_define_id;

    @SerializedName("address")
    public String address;

    @SerializedName("city")
    public String city;

    @SerializedName("country_code")
    public String country_code;

    @SerializedName("timezone")
    public String timezone;

    /**
     * Reads 0 when the key is absent.
     */
    @SerializedName("measurement_unit")
    public int measurement_unit;

    @SerializedName("logo_url")
    public String logo_url;

    @SerializedName("cover_url")
    public String cover_url;

    /**
     * Administrators as AdminInfo entries; null rather than empty when the key is missing.
     */
    @SerializedName("lst_admin")
    public List<AdminInfo> lst_admin;


}
