/*
 * Gson model for one machine in a list: id, type, model, name, nickname, MAC address, last update,
 * image, Bluetooth module brand and a warning flag.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMachineHeadInfoRes {
    @SerializedName("machine_id")
    public String machine_id;

   @SerializedName("machine_type")
    public int machine_type;

    @SerializedName("machine_model")
    public String machine_model;

    @SerializedName("machine_name")
    public String machine_name;

    @SerializedName("machine_nickname")
    public String machine_nickname;

    @SerializedName("mac_address")
    public String mac_address;

    /**
     * Last update kept as the server's string, not parsed into a date.
     */
    @SerializedName("last_updated_date")
    public String last_updated_date;

    @SerializedName("machine_image_url")
    public String machine_image_url;

    @SerializedName("bluetooth_module_brand")
    public String bluetooth_module_brand;

    @SerializedName("is_warning")
    public boolean is_warning;
}
