/*
 * Gson model for a class's full settings: name, machine counts, measurement unit, speed,
 * heart-rate and power ranges, colors, transmission method, use status, leaderboard choices and
 * the machines assigned to it.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrgClassDetailInfoRes {
    @SerializedName("class_name")
    public String class_name;

    @SerializedName("machine_amount")
    public int machine_amount;

    @SerializedName("current_machine_amount")
    public int current_machine_amount;

    @SerializedName("measurement_unit")
    public int measurement_unit;

    /**
     * Range bounds are held as strings, not numbers, for all three measures.
     */
    @SerializedName("speed_low_range")
    public String speed_low_range;

    @SerializedName("speed_middle_range")
    public String speed_middle_range;

    @SerializedName("speed_high_range")
    public String speed_high_range;

    @SerializedName("heart_rate_low_range")
    public String heart_rate_low_range;

    @SerializedName("heart_rate_middle_range")
    public String heart_rate_middle_range;

    @SerializedName("heart_rate_high_range")
    public String heart_rate_high_range;

    @SerializedName("power_low_range")
    public String power_low_range;

    @SerializedName("power_middle_range")
    public String power_middle_range;

    @SerializedName("power_high_range")
    public String power_high_range;


    @SerializedName("color_mapping")
    public int color_mapping;

    @SerializedName("class_id")
    public String class_id;

    @SerializedName("background_color")
    public String background_color;

    @SerializedName("transmission_method")
    public int transmission_method;

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("classroom_use_status")
    public int classroom_use_status;


    /**
     * Leaderboard content codes; the list is null when the key is absent, not empty.
     */
    @SerializedName("lst_leaderboard_content")
    public ArrayList<Integer> lst_leaderboard_content;

    /**
     * Machines in the class as MachineInfoHead entries; machine_amount and current_machine_amount
     * are read as separate counts and are not derived from this list's size.
     */
    @SerializedName("lst_machine_info")
    public ArrayList<MachineInfoHead> lst_machine_info;

}
