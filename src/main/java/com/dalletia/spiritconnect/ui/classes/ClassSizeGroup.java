/*
 * Shows a count as a horizontal row of four 4 by 3 ClassSizeGrid blocks of twelve boxes each,
 * filled in order. bind rebuilds every grid from currentSize, and setShowNum stores a new count
 * and then rebuilds.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.dalletia.spiritconnect.utils.GeneralUtil;

public class ClassSizeGroup extends LinearLayout {

    private String TAG = "class_size_group";
    private int groupCount = 4;
    private int currentSize = 27;

    private Context mContext;
    private GeneralUtil mGeneralUtil;

    public ClassSizeGroup(Context context) {
        super(context);
        this.mContext = context;
        mGeneralUtil = new GeneralUtil(context);

        initSetting();
    }

    public ClassSizeGroup(Context context, AttributeSet attrs) {
        super(context);
        Log.d(TAG,"ClassSizeGroup");
        this.mContext = context;
        mGeneralUtil = new GeneralUtil(context);

        initSetting();
    }

    private void initSetting() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        bind();
    }

    private void bind() {
        this.removeAllViews();

        int tmpUnitHeight = mGeneralUtil.convertDpToPixel(13);
        int tmpUnitMargin = mGeneralUtil.convertDpToPixel(1);

        for (int i = 0; i < groupCount; i++) {

            int tmpGroupSize = 12;
            // Each grid takes up to twelve of what remains after the earlier grids. With 27 the
            // grids get 12, 12, 3 and then 0, which the last grid shows in its empty style.
            int tmpGroupSizeForSetting = currentSize-i*12;
            if(tmpGroupSizeForSetting>tmpGroupSize){
                tmpGroupSizeForSetting=tmpGroupSize;
            }
            if(tmpGroupSizeForSetting<=0){
                tmpGroupSizeForSetting=0;
            }

            ClassSizeGrid grid = new ClassSizeGrid(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;


            // These margins are raw pixels, while the box height and margin above were converted
            // from dp.
            params.setMargins(10, 10, 10, 10);
            grid.setLayoutParams(params);

            ClassSizeGrid sizeGrid = grid.setUnitLayout(tmpUnitHeight, tmpUnitMargin);
            // The grid's constructor already bound it with defaults; this bind redraws it with the
            // dp-based unit size and this grid's share of the count.
            sizeGrid.set(4, 3, tmpGroupSizeForSetting).bind();
            this.addView(grid);
        }
    }


    public void setShowNum(int showNum) {
        currentSize = showNum;
        bind();
    }
}
