/*
 * Gson model for one machine's detail page: identity, nicknames, lifetime runtime, distance and
 * steps, measurement unit, Bluetooth module, MAC address, its classroom, and support and warning
 * flags.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMachineDetailInfoRes {

    @SerializedName("machine_image_url")
    public String machine_image_url;

    @SerializedName("machine_model")
    public String machine_model;

    @SerializedName("machine_type")
    public int machine_type;

    @SerializedName("machine_name")
    public String machine_name;

    @SerializedName("machine_bluetooth_nickname")
    public String machine_bluetooth_nickname;

    @SerializedName("machine_ant_plus_nickname")
    public String machine_ant_plus_nickname;

    @SerializedName("total_runtime_hours")
    public int total_runtime_hours;

    /**
     * Whole numbers only; Gson rejects a fractional value here, unlike the float totals in
     * OrgMachineMaintainedLogReq.
     */
    @SerializedName("total_distance")
    public int total_distance;

    @SerializedName("total_steps")
    public int total_steps;

    @SerializedName("measurement_unit")
    public int measurement_unit;

    @SerializedName("bluetooth_module_brand")
    public String bluetooth_module_brand;

    @SerializedName("mac_address")
    public String mac_address;

    /**
     * Nested ClassroomInfo; null when the key is absent.
     */
    @SerializedName("classroom_info")
    public ClassroomInfo classroom_info;

    @SerializedName("is_support_bluetooth")
    public boolean is_support_bluetooth;

    @SerializedName("is_support_ant_plus")
    public boolean is_support_ant_plus;

    @SerializedName("is_sync_nickname_to_machine")
    public boolean is_sync_nickname_to_machine;

    /**
     * Reads false when absent.
     */
    @SerializedName("is_warning")
    public boolean is_warning;

}
