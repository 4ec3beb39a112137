/*
 * Pairs a machine nickname with a double count of usage hours.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class TotalUsageByMachine {
    public String machine_nickname;
    public double total_usage_hours;
}
