/*
 * Reply with the number of machine warnings, 0 if absent.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMachineWarningCountRes {

    @SerializedName("warning_count")
    public int warning_count;

}
