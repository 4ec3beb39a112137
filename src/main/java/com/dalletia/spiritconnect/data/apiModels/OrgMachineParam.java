/*
 * Parameters for listing an organization's machines, optionally for one class or only idle
 * machines, with keyword, type filter and sorting.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMachineParam {

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("class_id")
    public String class_id;

    @SerializedName("is_list_idle_machine")
    public boolean is_list_idle_machine;

    @SerializedName("search_keyword")
    public String search_keyword;

    @SerializedName("machine_type")
    public Integer machine_type; //int will def 0

    /**
     * Numeric sort field, paired with the text sort direction below.
     */
    @SerializedName("sort_field")
    public int sort_field;

    @SerializedName("sort")
    public String sort;

}
