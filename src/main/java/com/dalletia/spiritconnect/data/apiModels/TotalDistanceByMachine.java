/*
 * Pairs a machine nickname with an int total distance.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class TotalDistanceByMachine {
    public String machine_nickname;
    public int total_distance;
}
