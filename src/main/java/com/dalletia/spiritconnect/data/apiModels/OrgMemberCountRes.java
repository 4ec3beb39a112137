/*
 * Gson model for member statistics: the total, this month's count and a per-month list of
 * MonthData entries.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgMemberCountRes {
    @SerializedName("total_member")
    public int total_member;

    @SerializedName("count_member_in_this_month")
    public int count_member_in_this_month;

    @SerializedName("lst_count_member_by_month")
    public List<MonthData> lst_count_member_by_month;
}
