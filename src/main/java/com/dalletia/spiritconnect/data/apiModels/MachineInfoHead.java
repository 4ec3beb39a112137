/*
 * Gson model for one machine in a class, the element type of
 * OrgClassDetailInfoRes.lst_machine_info.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class MachineInfoHead {

    @SerializedName("machine_id")
    public String machine_id;

    /**
     * Absent boolean keys read as false.
     */
    @SerializedName("is_support_bluetooth")
    public boolean is_support_bluetooth;

    @SerializedName("is_support_ant_plus")
    public boolean is_support_ant_plus;

    /**
     * Bluetooth and ANT+ each carry their own nickname, held in separate fields.
     */
    @SerializedName("machine_bluetooth_nickname")
    public String machine_bluetooth_nickname;

    @SerializedName("machine_ant_plus_nickname")
    public String machine_ant_plus_nickname;

    @SerializedName("machine_model")
    public String machine_model;

    @SerializedName("is_sync_nickname_to_machine")
    public boolean is_sync_nickname_to_machine;
}
