/*
 * Update keys whose string values equal their field names, so a key read back as text matches the
 * constant's name.
 */
package com.dalletia.spiritconnect.data.values;

public class LiveDataKey {

    public static final String Update_Machine = "Update_Machine";
    public static final String Update_My_Jobs = "Update_My_Jobs";
    public static final String Update_My_Profile = "Update_My_Profile";
    public static final String Update_Newsletter = "Update_Newsletter";

}
