/*
 * Mutable holder for one spin bike reading: device name plus rpm, watts, heart rate, resistance
 * level, distance and calories.
 */
package com.dalletia.spiritconnect.service.bluetooth;

@SuppressWarnings("ALL")
public class SpinBikeSpecificData {
    public String deviceName;
    public int rpm;
    public int watt;
    public int hr;
    public int resistance_level;
    public int distance;
    public int calorie;
}
