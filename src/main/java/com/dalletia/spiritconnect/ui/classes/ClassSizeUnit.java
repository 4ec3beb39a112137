/*
 * Paints a single gauge box as a rounded rectangle in a color resource with a chosen alpha, and
 * each corner can have its own radius in dp. onSizeChanged records the view's size so that draw
 * can fill the whole bounds. Each setter invalidates, so the change is repainted.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class ClassSizeUnit extends View {

    private String TAG = "unit_class_size";

    private int bg_color_resource = R.color.White;
    /**
     * Opacity from 0 to 1; draw scales it to the 0–255 range, so 0.4 becomes 102.
     */
    private float alpha = 1;
    private int topRightRadiusDp = 4;
    private int topLeftRadiusDp = 4;
    private int bottomRightRadiusDp = 4;
    private int bottomLeftRadiusDp = 4;

    private GeneralUtil mGeneralUtil;

    public ClassSizeUnit(Context context) {
        super(context);
        mGeneralUtil = new GeneralUtil(context);
    }

    public ClassSizeUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGeneralUtil = new GeneralUtil(context);

    }


    @Override
    public void draw(Canvas canvas) {
        // Clears the canvas to the Transparent color resource before the shape is painted.
        canvas.drawColor(getResources().getColor(R.color.Transparent, null));


        int right = mWidth;
        int bottom = mHeight;

        int radiusTopLeft = mGeneralUtil.convertDpToPixel(topLeftRadiusDp);
        int radiusTopRight = mGeneralUtil.convertDpToPixel(topRightRadiusDp);
        int radiusBottomLeft = mGeneralUtil.convertDpToPixel(bottomLeftRadiusDp);
        int radiusBottomRight = mGeneralUtil.convertDpToPixel(bottomRightRadiusDp);

        // Path expects an x and a y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left, so each radius appears twice.
        float[] radii = new float[]{
                radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft
        };
        RectF rectF = new RectF(0, 0, right, bottom);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(bg_color_resource, null));
        // Calling setAlpha after setColor replaces the alpha from the color resource with this
        // box's own value.
        paint.setAlpha((int) (alpha * 255));

        Path path = new Path();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);

        super.draw(canvas);
    }

    /**
     * Zero until the first layout; before then draw paints an empty rect.
     */
    private int mWidth;
    private int mHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "onSizeChanged=> w:" + w + ",h:" + h);
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setRadius(int radius) {
        this.topLeftRadiusDp = radius;
        this.topRightRadiusDp = radius;
        this.bottomRightRadiusDp = radius;
        this.bottomLeftRadiusDp = radius;
        this.invalidate();
    }

    /**
     * The argument order is top-left, top-right, bottom-left, bottom-right, which differs from the
     * radii array order used in draw.
     */
    public void setRadius(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        this.topLeftRadiusDp = topLeft;
        this.topRightRadiusDp = topRight;
        this.bottomLeftRadiusDp = bottomLeft;
        this.bottomRightRadiusDp = bottomRight;
        this.invalidate();
    }

    public void setColor(int color) {
        this.bg_color_resource = color;
        this.invalidate();
    }

    public void setColor(int color, float alpha) {
        this.bg_color_resource = color;
        this.alpha = alpha;
        this.invalidate();
    }
}
