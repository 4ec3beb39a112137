/*
 * Draws a bar of four rounded segments split by gaps, filled with the foreground color up to the
 * drawable's level and with the background color past it. The constructor takes colors and sizes
 * from a ProgressDrawableParam, falling back to app color resources and field defaults. When the
 * SeekBar's progress moves, the level changes, onLevelChange asks for a redraw and draw maps the
 * level onto the segments.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dalletia.spiritconnect.R;

class ProgressDrawable extends Drawable {
    private String TAG = "custom_progress";

    /**
     * The constructor reads no count from the params, so this stays 4 and draw always splits the
     * bar four ways.
     */
    private int segment_num = 4;
    private int segment_height = 15;
    private int divider_width = 10;
    private int segment_radius = 20;

    private int mForegroundColor, mBackgroundColor;


    public ProgressDrawable(Context context, ProgressDrawableParam params) {
        Log.d(TAG, "ProgressDrawable:");
        if (params.foregroundColor == 0)
            mForegroundColor = context.getResources().getColor(R.color.Primary, null);
        else
            mForegroundColor = params.foregroundColor;


        if (params.backgroundColor == 0)
            mBackgroundColor = context.getResources().getColor(R.color.Gray_09, null);
        else
            mBackgroundColor = params.backgroundColor;

        if (params.segment_height > 0)
            segment_height = params.segment_height;
        if (params.divider_width > 0)
            divider_width = params.divider_width;
        if (params.segment_radius > 0)
            segment_radius = params.segment_radius;
    }

    /**
     * Returning true reports that the level change affects drawing.
     */
    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        int width = bounds.width();
        // Segment width after removing the gaps, truncated: width 400 with 8 px dividers gives
        // (400 − 24) / 4 = 94.
        int cut_width = (width - divider_width * (segment_num - 1)) / segment_num;

        int centerY = bounds.height() / 2;
        int top = centerY - segment_height / 2;
        int bottom = centerY + segment_height / 2;

        // The level runs from 0 to 10000, so target is the filled fraction of the whole bar.
        float target = (float) getLevel() / 10000.0f;
        Paint paint = new Paint();

        RectF splitRect = new RectF();

        // 繪製第一個背景
        splitRect.set(0, top, cut_width, bottom);

        for (int i = 0; i < segment_num; i++) {
            float leftThreshold = (float) i / (float) segment_num;
            float rightThreshold = (float) (1 + i) / (float) segment_num;

            // The segment holding the fill edge is split, the fill covering 4 × cut_width ×
            // (target − leftThreshold): target 0.375 in segment 1 with cut_width 94 gives 4 × 94 ×
            // 0.125 = 47, half the segment. At an exact boundary like 0.25 both neighbours take
            // this branch, one filled fully and one not at all.
            if (leftThreshold <= target && target <= rightThreshold) {

                paint.setColor(mForegroundColor);
                float foreground_right = splitRect.left + segment_num * cut_width * (target - leftThreshold);
                canvas.drawRoundRect(splitRect.left, top, foreground_right, bottom, segment_radius, segment_radius, paint);
                paint.setColor(mBackgroundColor);
                canvas.drawRoundRect(foreground_right, top, splitRect.right, bottom, segment_radius, segment_radius, paint);

            } else if (target < leftThreshold) {
                paint.setColor(mBackgroundColor);
                canvas.drawRoundRect(splitRect, segment_radius, segment_radius, paint);
            } else if (target > rightThreshold) {
                paint.setColor(mForegroundColor);
                canvas.drawRoundRect(splitRect, segment_radius, segment_radius, paint);
            }
            splitRect.offset(divider_width + cut_width, 0);
        }
    }


    @Override
    public void setAlpha(int i) {
        // Has no effect
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Has no effect
    }

    /**
     * Gaps and rounded corners leave pixels uncovered.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
