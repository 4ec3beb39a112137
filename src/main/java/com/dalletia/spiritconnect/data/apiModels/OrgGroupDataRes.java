/*
 * Gson model for a main organization and its sub-organizations, each an OrgHead with id, name and
 * city.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgGroupDataRes {

    @SerializedName("main_org_id")
    public String main_org_id;

    @SerializedName("main_org_name")
    public String main_org_name;

    @SerializedName("lst_sub_org")
    public List<OrgHead> lst_sub_org;

}
