/*
 * Request model for creating a main organization with main_org_self_define_id, name, country code,
 * timezone and measurement unit.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgCreateMainOrgReq {
    @SerializedName("main_org_self_define_id")
    public String main_org_self_define_id;
    @SerializedName("name")
    public String name;
    @SerializedName("country_code")
    public String country_code;
    @SerializedName("timezone")
    public String timezone;
    @SerializedName("measurement_unit")
    public int measurement_unit;
}
