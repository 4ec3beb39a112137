/*
 * Optional ProgressDrawable styling; zero colors and non-positive sizes fall back to the
 * drawable's defaults.
 */
package com.dalletia.spiritconnect.ui.machine;

public class ProgressDrawableParam {
    public int segment_num = 4;
    public int segment_height = 15;
    public int segment_radius = 0;
    public int divider_width = 10;
    public int foregroundColor = 0;
    public int backgroundColor = 0;
}
