/*
 * Gson model for one machine's identity: MAC address, id, image url, model, name, nickname and
 * numeric type, which reads 0 when absent.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgGetMachineNameRes {
    @SerializedName("mac_address")
    public String mac_address;
    @SerializedName("machine_id")
    public String machine_id;
    @SerializedName("machine_image_url")
    public String machine_image_url;
    @SerializedName("machine_model")
    public String machine_model;
    @SerializedName("machine_name")
    public String machine_name;
    @SerializedName("machine_nickname")
    public String machine_nickname;
    @SerializedName("machine_type")
    public int machine_type;
}
