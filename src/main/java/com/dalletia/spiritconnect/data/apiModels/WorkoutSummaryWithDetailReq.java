/*
 * Holds one workout summary with its WorkoutDetail samples; primitive totals and averages default
 * to 0, references to null.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class WorkoutSummaryWithDetailReq {

    public String org_member_uuid;
    public String start_time;
    public String end_time;
    public String machine_name;
    /**
     * Resolves to the empty TimeZone class in this package, not java.util.TimeZone, because no
     * import names the latter.
     */
    public TimeZone time_zone;
    public String program;
    public int total_time;
    public int total_steps;
    public int total_calories;
    public double total_distance;
    /**
     * total_elevation is an int here while WorkoutDetail holds it as double, so copying a detail
     * value across needs a narrowing cast.
     */
    public int total_elevation;
    public double avg_heart_rate;
    public double avg_incline;
    public double avg_pace;
    public double avg_level;
    public double avg_speed;
    public double avg_cadence;
    public double avg_met;
    public double avg_watt;
    public String client_workout_id;
    /**
     * machine_type is a String here but an int in TotalUsageByMachineType and
     * OrgMemberMachineInfoRes, so values need converting between them.
     */
    public String machine_type;
    public String machine_uuid;
    public String member_user_id;
    public List<WorkoutDetail> lst_workout_detail;
}
