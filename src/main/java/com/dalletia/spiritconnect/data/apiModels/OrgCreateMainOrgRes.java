/*
 * Reply to creating a main organization, carrying the request's fields except timezone plus the
 * new org_id.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgCreateMainOrgRes {

    @SerializedName("main_org_self_define_id")
    public String main_org_self_define_id;

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("name")
    public String name;

    @SerializedName("country_code")
    public String country_code;

    @SerializedName("measurement_unit")
    public int measurement_unit;
}
