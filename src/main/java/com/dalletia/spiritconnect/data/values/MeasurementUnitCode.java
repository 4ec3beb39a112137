/*
 * Unit system codes, 0 metric and 1 imperial; not final, so reassignable.
 */
package com.dalletia.spiritconnect.data.values;

public class MeasurementUnitCode {

    public static int METRIC = 0, IMPERIAL = 1;

}
