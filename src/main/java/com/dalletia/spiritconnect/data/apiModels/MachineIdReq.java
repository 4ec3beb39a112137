/*
 * Request model naming one machine within one organization by their ids.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class MachineIdReq {
    @SerializedName("machine_id")
    public String machine_id;

    @SerializedName("org_id")
    public String org_id;
}
