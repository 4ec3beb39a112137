/*
 * Plain holder pairing one bar's name with its colour.
 */
package com.dalletia.spiritconnect.ui.component.chart;

public class BarSettingData {
    public String barName;
    public int barColor;
}
