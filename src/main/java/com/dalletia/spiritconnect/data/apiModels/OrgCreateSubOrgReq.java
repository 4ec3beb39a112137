/*
 * Request model for creating a sub-organization under the one named by main_org_id, with its name,
 * address, city and timezone.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgCreateSubOrgReq {

    @SerializedName("main_org_id")
    public String main_org_id;
    @SerializedName("sub_org_name")
    public String sub_org_name;
    @SerializedName("address")
    public String address;
    @SerializedName("city")
    public String city;
    @SerializedName("timezone")
    public String timezone;

}
