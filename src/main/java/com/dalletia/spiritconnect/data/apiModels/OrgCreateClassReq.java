/*
 * Request model for creating a class in an organization with a name, color, transmission method
 * and machine count.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgCreateClassReq {
    @SerializedName("org_id")
    public String org_id;
    @SerializedName("class_name")
    public String class_name;
    @SerializedName("background_color")
    public String background_color;
    @SerializedName("transmission_method")
    public int transmission_method;
    @SerializedName("machine_amount")
    public int machine_amount;
    /**
     * Machine uuids added to the class; machine_amount is set separately and not computed from
     * this list.
     */
    @SerializedName("lst_added_machine_uuid")
    public List<String> lst_added_machine_uuid;

}
