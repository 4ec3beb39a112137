/*
 * Gson model for maintenance analytics by machine type: three maps kept as raw JsonObjects plus a
 * typed list of TotalUsageByMachineType entries.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrgMachineMaintainedAnalyticsRes {
    @SerializedName("measurement_unit")
    public int measurement_unit;
    @SerializedName("total_machine_type")
    public int total_machine_type;
    /**
     * Raw maps whose keys and values are not parsed here, so readers pull them out of the
     * JsonObject themselves.
     */
    @SerializedName("map_total_usage_by_machine_type")
    public JsonObject map_total_usage_by_machine_type;
    @SerializedName("map_total_steps_by_machine_type")
    public JsonObject map_total_steps_by_machine_type;
    @SerializedName("map_total_distance_by_machine_type")
    public JsonObject map_total_distance_by_machine_type;
    @SerializedName("lst_total_usage_by_machine_type")
    public ArrayList<TotalUsageByMachineType> lst_total_usage_by_machine_type;
}
