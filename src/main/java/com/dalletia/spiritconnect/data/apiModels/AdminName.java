/*
 * Gson model holding a person's last and first name under the keys last_name and first_name.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class AdminName {
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("first_name")
    public String first_name;
}
