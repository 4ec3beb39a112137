/*
 * Plain holder for the inclusive low, middle and high ranges built by
 * MachineHighlightPicker.getData.
 */
package com.dalletia.spiritconnect.ui.machine;

public class MachineHighlighData {

    public int low_min, low_max;
    public int middle_min, middle_max;
    public int high_min, high_max;

    public MachineHighlighData() {
    }
}
