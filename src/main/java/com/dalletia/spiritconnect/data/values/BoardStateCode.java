/*
 * Six consecutive int codes, 0 through 5, naming heart, distance, calories, speed, power and
 * level.
 */
package com.dalletia.spiritconnect.data.values;

public class BoardStateCode {

    public static final int Heart = 0;
    public static final int Distance = 1;
    public static final int Calories = 2;
    public static final int Speed = 3;
    public static final int Power = 4;
    public static final int Level = 5;

}
