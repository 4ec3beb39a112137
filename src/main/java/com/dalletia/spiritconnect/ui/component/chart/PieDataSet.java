/*
 * Input for one pie slice: a raw count and the colour used to paint it.
 */
package com.dalletia.spiritconnect.ui.component.chart;

public class PieDataSet {

    public PieDataSet(int dataCount, int paintColor) {
        this.dataCount = dataCount;
        this.paintColor = paintColor;
    }

    public int dataCount;
    public int paintColor;
}
