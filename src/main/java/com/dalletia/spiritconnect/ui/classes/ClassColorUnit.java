/*
 * Draws one selectable color swatch: a rounded rectangle filled with the color resource set
 * through setColor and, when the selected flag is on, a rounded outline around it. setSelected
 * stores the flag and invalidates, so onDraw repaints with or without the outline. getColorHex
 * reads the same resource and formats it as an RGB hex string.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class ClassColorUnit extends View {

    private String TAG = "classColorUnit";
    /**
     * Holds a color resource id, not a color value; onDraw and getColorHex resolve it through
     * getResources().getColor.
     */
    private int color_resource = R.color.Multi_01;
    private Context mContext;
    private GeneralUtil mGeneralUtil;
private boolean isSelected = false;

    public ClassColorUnit(Context context) {
        super(context);

        this.mContext = context;
        mGeneralUtil = new GeneralUtil(mContext);
    }

    public ClassColorUnit(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        mGeneralUtil = new GeneralUtil(mContext);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // These sizes are in dp and pass through convertDpToPixel before use. tmpRangesBorderWidth
        // is the gap between the outline and the fill on each side.
        int tmpBorderMargin = 4;
        int tmpRangesRight = 0;
        int tmpRangesBottom = 0;
        int tmpRangesBorderWidth = 8;
        float tmpRadiaBorder = 24;
        int tmpBorderColor = R.color.Primary;

        tmpRangesRight = getWidth() - mGeneralUtil.convertDpToPixel(tmpBorderMargin);
        tmpRangesBottom = getHeight() - mGeneralUtil.convertDpToPixel(tmpBorderMargin);

        //draw border
        if (isSelected) {
            RectF rect = new RectF(mGeneralUtil.convertDpToPixel(tmpBorderMargin), mGeneralUtil.convertDpToPixel(tmpBorderMargin), tmpRangesRight, tmpRangesBottom);
            tmpRadiaBorder = mGeneralUtil.convertDpToPixel(24);
            Paint paintBorder = new Paint();
            // The stroke width reuses the 4 dp margin, and because a stroke is centred on the
            // path, half of it spreads outward into that margin.
            paintBorder.setStrokeWidth(mGeneralUtil.convertDpToPixel(tmpBorderMargin));
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setColor(getResources().getColor(tmpBorderColor, null));
            Path border = new Path();
            border.addRoundRect(rect, tmpRadiaBorder, tmpRadiaBorder, Path.Direction.CW);
            canvas.drawPath(border, paintBorder);
        }

        // Shrinks the fill inward by a further 8 dp on each side. At density 1 with a 100 px wide
        // view, the outline rect runs from 4 to 96 and the fill from 12 to 88.
        tmpRangesRight = tmpRangesRight - mGeneralUtil.convertDpToPixel(tmpRangesBorderWidth);
        tmpRangesBottom = tmpRangesBottom - mGeneralUtil.convertDpToPixel(tmpRangesBorderWidth);

        //draw color unit
        RectF rectUnit = new RectF(mGeneralUtil.convertDpToPixel(tmpRangesBorderWidth) + mGeneralUtil.convertDpToPixel(tmpBorderMargin), mGeneralUtil.convertDpToPixel(tmpRangesBorderWidth) + mGeneralUtil.convertDpToPixel(tmpBorderMargin), tmpRangesRight, tmpRangesBottom);
        float tmpRadiaUnit = mGeneralUtil.convertDpToPixel(16);
        Paint paintUnit = new Paint();
        paintUnit.setColor(getResources().getColor(color_resource, null));
        Path unit = new Path();
        unit.addRoundRect(rectUnit, tmpRadiaUnit, tmpRadiaUnit, Path.Direction.CW);

        canvas.drawPath(unit,paintUnit);



        super.onDraw(canvas);
    }



    /**
     * The new resource is read on the next onDraw; this method does not request a redraw itself.
     */
    public void setColor(int color_resource) {
        this.color_resource = color_resource;

    }

    public int getColorRsource() {
        return this.color_resource;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * The mask drops the alpha byte. The value is padded to six digits, so 0x0000FF gives
     * "#0000FF".
     */
    public String getColorHex() {
        return String.format("#%06X", getResources().getColor(this.color_resource, null) & 0x00ffffff);
    }

}
