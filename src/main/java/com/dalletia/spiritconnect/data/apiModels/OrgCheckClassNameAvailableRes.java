/*
 * Reply telling whether a class name is available; absent reads false.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgCheckClassNameAvailableRes {

    @SerializedName("is_available")
    public boolean is_available;

}
