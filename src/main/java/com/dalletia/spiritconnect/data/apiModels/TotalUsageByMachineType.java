/*
 * Holds an int machine type, a double usage total and an int percentage.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class TotalUsageByMachineType {
    public int machine_type;
    public double total_usage;
    public int percent_total_usage;
}
