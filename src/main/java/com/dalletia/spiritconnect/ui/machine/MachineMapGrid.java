/*
 * Draws a 4 by 3 grid of MachineMapUnit cells inside a white rounded border, lighting the first
 * currentSize cells and dimming the rest. initSetting sets the column count and padding, then bind
 * rebuilds all twelve cells from the current color and lit count. onDraw strokes the border around
 * them. setUnitColor and setShowNum store new values that bind reads the next time it runs.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.GridLayout;

import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class MachineMapGrid extends GridLayout {
    private GeneralUtil mGeneralUtil;
    private Context mContext;
    /**
     * Border corner radius in dp; it is also passed to the four corner cells so their corners
     * follow the border.
     */
    private int coner_radius_dp = 4;
    /**
     * Border stroke width in dp; it is also used as the grid's padding so the cells sit inside the
     * line.
     */
    private int broder_width_dp = 1;

    private int unit_color_resource = R.color.Multi_01;

    private int columnCount = 4;
    private int rowCount = 3;
    /**
     * Number of cells, counted from index 0, drawn lit; 12 or more lights them all, and 0 or less
     * lights none.
     */
    private int currentSize = 1;

    public MachineMapGrid(Context context) {
        super(context);
        // GridLayout is a ViewGroup, which skips onDraw unless this flag is cleared, so without it
        // the border would not be drawn.
        setWillNotDraw(false);
        mGeneralUtil = new GeneralUtil(context);
        mContext = context;
        initSetting();
    }

    public MachineMapGrid(Context context, int in_color_resource, int in_currentSize) {
        super(context);
        setWillNotDraw(false);
        mGeneralUtil = new GeneralUtil(context);
        mContext = context;
        unit_color_resource = in_color_resource;
        // Set before initSetting so the first bind already uses the given color and lit count.
        currentSize = in_currentSize;
        initSetting();
    }

    public MachineMapGrid(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mGeneralUtil = new GeneralUtil(context);
        mContext = context;

        initSetting();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.Transparent, null));

        int coner_radius_px = mGeneralUtil.convertDpToPixel(coner_radius_dp);

        float[] mRadii = new float[]{
                coner_radius_px, coner_radius_px, // Top left radius in px
                coner_radius_px, coner_radius_px, // Top right radius in px
                coner_radius_px, coner_radius_px, // Bottom right radius in px
                coner_radius_px, coner_radius_px // Bottom left radius in px
        };

        int line_width_px = mGeneralUtil.convertDpToPixel(broder_width_dp);
        // A stroke is centered on its path, so half of this line lies outside the view's rectangle
        // and half inside.
        RectF mBorderRect = new RectF(0, 0, getWidth(), getHeight());
        Paint mBorderPaint = new Paint();
        mBorderPaint.setStrokeWidth(line_width_px);
        mBorderPaint.setStyle((Paint.Style.STROKE));
        mBorderPaint.setColor(getResources().getColor(R.color.White, null));

        Path mBorderPath = new Path();
        mBorderPath.addRoundRect(mBorderRect, mRadii, Path.Direction.CW);
        canvas.drawPath(mBorderPath, mBorderPaint);

        super.onDraw(canvas);
    }

    private void initSetting(){
        setColumnCount(columnCount);

        int paddingPx = mGeneralUtil.convertDpToPixel(broder_width_dp);
        setPadding(paddingPx,paddingPx,paddingPx, paddingPx);
        bind();
    }

    public void bind(){
        removeAllViews();
        int corner_radius = coner_radius_dp;

        // 4 columns by 3 rows gives 12 cells, filled row by row.
        int totalNum = columnCount * rowCount;


        for(int i = 0; i < totalNum; i++) {
            // With currentSize 5, cells 0 to 4 are lit and cells 5 to 11 are hidden and darker.
            Boolean isLight = currentSize > i;


            MachineMapUnit mUnitLayout = new MachineMapUnit(mContext);

            LayoutParams params = new LayoutParams();
            params.columnSpec = spec(GridLayout.UNDEFINED, 1f);
            // zero width so the column weight shares the row evenly
            params.width = 0;

            mUnitLayout.setLayoutParams(params);
            mUnitLayout.setColor(unit_color_resource);
            if(!isLight){
                mUnitLayout.hideContent();
                // Unlit cells hide their bars and get a 0.6 black mask, against 0.4 for lit ones.
                mUnitLayout.setMask(R.color.Black, 0.6f);
            }else{
                mUnitLayout.setMask(R.color.Black, 0.4f);
            }

            // In a 4 by 3 grid the corner cells are 0, 3, 8 and 11. setRadius takes top-left,
            // top-right, bottom-left and bottom-right in that order, so each corner cell rounds
            // only its outer corner.
            if(i == 0) {
                mUnitLayout.setRadius(corner_radius, 0, 0, 0);
            }else if(i == columnCount - 1) {
                mUnitLayout.setRadius(0, corner_radius, 0, 0);
            }else if(i == columnCount * (rowCount - 1)) {
                mUnitLayout.setRadius(0, 0, corner_radius, 0);
            }else if(i == (totalNum - 1)) {
                mUnitLayout.setRadius(0, 0, 0, corner_radius);
            }

            addView(mUnitLayout);
        }
    }

    public void setUnitColor(int in_color_resource) {
        // Only invalidates; cells already built keep their color until bind() creates them again.
        unit_color_resource = in_color_resource;
        invalidate();
    }

    public void setShowNum(int _currentSize) {
        // Only invalidates; the lit count reaches the cells when bind() next rebuilds them.
        currentSize = _currentSize;
        invalidate();
    }
}
