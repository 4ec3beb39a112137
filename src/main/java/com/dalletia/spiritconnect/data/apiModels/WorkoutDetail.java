/*
 * Holds one sample of workout metrics, all as primitives, so any metric never assigned reads as 0
 * rather than missing.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class WorkoutDetail {
    public int total_time_left;
    public int total_workout_time;
    public int total_calorie;
    public int total_floor;
    public int resistance_level;
    public int total_steps;
    public int total_strokes;
    public double total_distance;
    public double total_elevation;
    public float avg_spm_rower;
    public float avg_spm_stepper;
    public float cur_spm_stepper;
    public float now_speed;
    public float avg_rpm;
    /**
     * now_watt is an int, so a fractional power reading needs an explicit cast, which truncates,
     * before it can be stored.
     */
    public int now_watt;

    public int now_resistance_level;
    public int now_heart_rate;
    public double now_incline;
}
