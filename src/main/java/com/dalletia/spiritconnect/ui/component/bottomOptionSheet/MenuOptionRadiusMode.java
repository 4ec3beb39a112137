/*
 * Int codes that choose which background corners MenuOptionButton rounds, if any.
 */
package com.dalletia.spiritconnect.ui.component.bottomOptionSheet;

public class MenuOptionRadiusMode {
    public static final int None = 0;
    public static final int Normal = 1;
    public static final int Top = 2;
    public static final int Bottom = 3;


}
