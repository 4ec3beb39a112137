/*
 * Gson model for one organization job; OrgLoginRes.isAdmin parses each map_job_info entry into it
 * and treats role 2 as admin.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class JobInfo {
    @SerializedName("user_permission")
    public int user_permission;
    @SerializedName("role")
    public int role;
    @SerializedName("employee_id")
    public String employee_id;

    @SerializedName("is_last_joined")
    public boolean is_last_joined;
    @SerializedName("org_name")
    public String org_name;
}
