/*
 * One month's member count, an element of OrgMemberCountRes.lst_count_member_by_month.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class MonthData {
    @SerializedName("month")
    public int month;
    @SerializedName("total_member_in_month")
    public int total_member_in_month;
}
