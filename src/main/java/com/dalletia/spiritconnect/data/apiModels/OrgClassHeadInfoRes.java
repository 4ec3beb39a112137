/*
 * Gson model for one class in a list view: id, name, color, machine type and counts, and use
 * status; all but machine_type also appear in OrgClassDetailInfoRes.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgClassHeadInfoRes {
    @SerializedName("class_id")
    public String class_id;
    @SerializedName("class_name")
    public String class_name;
    @SerializedName("background_color")
    public String background_color;
    @SerializedName("machine_amount")
    public int machine_amount;
    @SerializedName("machine_type")
    public int machine_type;
    @SerializedName("current_machine_amount")
    public int current_machine_amount;
    @SerializedName("classroom_use_status")
    public int classroom_use_status;
}
