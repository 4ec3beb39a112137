/*
 * Parameters for listing an organization's employees by keyword, optionally across all branches,
 * with sorting.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgEmployeeParam {
    @SerializedName("org_id")
    public String org_id;
    @SerializedName("search_keyword")
    public String search_keyword;
    @SerializedName("is_list_employees_of_all_branches")
    public boolean is_list_employees_of_all_branches;
    /**
     * Boxed so it can stay null when no role filter is set, unlike the int sort_field, which
     * defaults to 0.
     */
    @SerializedName("role")
    public Integer role;
    @SerializedName("sort_field")
    public int sort_field;
    @SerializedName("sort")
    public String sort;
}
