/*
 * Gson model summarising an organization's employees: total count, admin-permission count,
 * permission count and a per-permission breakdown as PermissionAmount entries.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgEmployeeJobProfileRes {
    @SerializedName("employee_amount")
    public int employee_amount;
    @SerializedName("admin_permission_amount")
    public int admin_permission_amount;
    @SerializedName("permission_amount")
    public int permission_amount;
    @SerializedName("lst_permission_count")
    public List<PermissionAmount> lst_permission_count;
}
