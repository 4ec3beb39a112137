/*
 * Short organization entry, the element type of OrgGroupDataRes.lst_sub_org.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgHead {

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("org_name")
    public String org_name;

    @SerializedName("city")
    public String city;

}
