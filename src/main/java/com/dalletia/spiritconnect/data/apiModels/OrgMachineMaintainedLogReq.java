/*
 * Request model uploading a machine's lifetime totals and log entries, identified by MAC address,
 * organization and timezone.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrgMachineMaintainedLogReq {
    /**
     * Floats here, while the machine responses carry these totals as ints.
     */
    @SerializedName("total_runtime_hours")
    public float total_runtime_hours;

    @SerializedName("total_distance_km")
    public float total_distance_km;

    @SerializedName("total_steps")
    public int total_steps;

    @SerializedName("lst_log_message")
    public ArrayList<LogMessage> lst_log_message;

    @SerializedName("mac_address")
    public String mac_address;

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("timezone")
    public String timezone;
}
