/*
 * One bar: its label, the value that sets its height, and its color.
 */
package com.dalletia.spiritconnect.ui.machine;

public class MachineBarChartData {
  public String barName;
  public int barNum;
  public int color;
}
