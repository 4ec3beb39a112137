/*
 * Holds settings for one class: name, colour mapping, speed, power and heart-rate ranges,
 * background colour, machine count, leaderboard codes and machine uuids to add or delete.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgUpdateClassInfoReq {
    public String org_id;
    public String class_id;
    public String class_name;
    public int color_mapping;
    /**
     * Range bounds are Strings, so no numeric parsing or low-middle-high ordering is checked here.
     */
    public String speed_middle_range;
    public String speed_low_range;
    public String speed_high_range;
    public String power_middle_range;
    public String power_low_range;
    public String power_high_range;

    public String heart_rate_high_range;
    public String heart_rate_middle_range;
    public String heart_rate_low_range;

    public String background_color;
    /**
     * Nothing here ties machine_amount to the sizes of the added or deleted uuid lists.
     */
    public int machine_amount;
    public List<Integer> lst_leaderboard_content;
    public List<String> lst_added_machine_uuid;

    public List<String> lst_deleted_machine_uuid;


}
