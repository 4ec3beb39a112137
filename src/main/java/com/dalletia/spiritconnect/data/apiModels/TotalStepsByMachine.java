/*
 * Pairs a machine nickname with an int total step count.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class TotalStepsByMachine {

    public String machine_nickname;
    public int total_steps;
}
