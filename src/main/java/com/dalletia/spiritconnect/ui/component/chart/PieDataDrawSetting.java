/*
 * Per-slice values computed in onDraw: share of the total, colour and radius factor.
 */
package com.dalletia.spiritconnect.ui.component.chart;

public class PieDataDrawSetting {
    public float percentage;
    public int paintColor;
    public float indentation;
}
