/*
 * Gson model for one machine with lifetime runtime, distance and steps, measurement unit, last
 * update and a warning-display flag.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMachineInfoRes {

    @SerializedName("machine_id")
    public String machine_id;

    @SerializedName("machine_model")
    public String machine_model;

    /**
     * Typed String here, unlike the int machine_type in the other machine models; Gson reads a
     * JSON number into it as text.
     */
    @SerializedName("machine_type")
    public String machine_type;

    @SerializedName("machine_name")
    public String machine_name;

    @SerializedName("machine_nickname")
    public String machine_nickname;

    @SerializedName("mac_address")
    public String mac_address;

    @SerializedName("total_runtime_hours")
    public int total_runtime_hours;

    @SerializedName("total_distance")
    public int total_distance;

    @SerializedName("total_steps")
    public int total_steps;

    @SerializedName("measurement_unit")
    public int measurement_unit;

    @SerializedName("last_updated_date")
    public String last_updated_date;

    /**
     * Reads false when absent.
     */
    @SerializedName("is_display_waring")
    public boolean is_display_waring;

}
