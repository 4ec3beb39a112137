/*
 * Parameters for one page of a machine's log, filtered by organization, machine and log type.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class MachineLogParam {

    @SerializedName("page")
    public int page;

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("machine_id")
    public String machine_id;

    @SerializedName("log_type")
    public String log_type;
}
