/*
 * Gson model for the classroom a machine belongs to, nested as
 * OrgMachineDetailInfoRes.classroom_info; its int fields read 0 when their keys are absent from
 * the JSON.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class ClassroomInfo {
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

    @SerializedName("status_code")
    public int status_code;
}
