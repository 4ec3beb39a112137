/*
 * Int codes 0 to 2 for highlighting speed, power or HR.
 */
package com.dalletia.spiritconnect.data.values;

public class MachineHighlightCode {

    public static final int Speed = 0;
    public static final int Power = 1;
    public static final int HR = 2;

}
