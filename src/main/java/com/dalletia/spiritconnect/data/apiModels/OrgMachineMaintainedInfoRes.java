/*
 * Reply with an organization's machine count and percent_fetch_machine_log, both ints that read 0
 * if absent.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMachineMaintainedInfoRes {
    @SerializedName("org_id")
    public String org_id;
    @SerializedName("machine_amount")
    public int machine_amount;
    @SerializedName("percent_fetch_machine_log")
    public int percent_fetch_machine_log;
}
