/*
 * Builds a column-by-row block of ClassSizeUnit boxes that acts as a fill gauge: the first
 * currentSize boxes are solid white and the rest are drawn at 40% alpha. Callers change the shape
 * and count with set and the box size with setUnitLayout. They then call bind, which discards and
 * rebuilds every child. A count of zero switches to a framed background with fully transparent
 * boxes.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.GridLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class ClassSizeGrid extends GridLayout {

    private String TAG = "grid_class_size";
    private int columnCount = 4;
    private int rowCount = 3;
    private int currentSize = 1;
    /**
     * Used as raw pixel values in the layout params; callers that work in dp convert before
     * calling setUnitLayout.
     */
    private int heightPixel = 40;
    private int marginPixel = 2;
    private Context mContext;
    private GeneralUtil mGeneralUtil;

    public ClassSizeGrid(Context context) {
        super(context);
        this.mContext = context;
        mGeneralUtil = new GeneralUtil(context);
        initSetting();
    }

    public ClassSizeGrid(Context context, AttributeSet attrs) {
        super(context);
        this.mContext = context;
        mGeneralUtil = new GeneralUtil(context);
        initSetting();
    }

    private void initSetting() {
        setColumnCount(columnCount);
        bind();
    }

    public void bind() {
        // Clears the previous boxes so that repeated bind calls, including the one from the
        // constructor, never stack extra children.
        this.removeAllViews();
        int tmpUnitHeight = heightPixel;
        int tmpUnitMargin = marginPixel;

        if (currentSize == 0) {
            this.setBackground(mContext.getResources().getDrawable(R.drawable.bg_r4_white_a01, null));

        } else {
            this.setBackgroundColor(mContext.getResources().getColor(R.color.Transparent, null));
        }

        int totalSize = columnCount * rowCount;
        Log.d(TAG, "totalSize:" + totalSize);
        for (int i = 0; i < totalSize; i++) {
            ClassSizeUnit box = new ClassSizeUnit(mContext);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A zero width with column weight 1 makes the boxes share each row's width equally.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            params.height = tmpUnitHeight;
            params.bottomMargin = tmpUnitMargin;
            params.leftMargin = tmpUnitMargin;
            params.rightMargin = tmpUnitMargin;
            params.topMargin = tmpUnitMargin;


            box.setLayoutParams(params);


            // With currentSize 5 in a 4 by 3 grid, boxes 0 to 4 are opaque and boxes 5 to 11 are
            // drawn at 0.4 alpha.
            if(currentSize==0){
                box.setColor(R.color.White,0);
            }else if (i < currentSize) {
                box.setColor(R.color.White);

            } else {
                box.setColor(R.color.White, 0.4f);
            }


            // Rounds the grid's four outer corners at 4 dp and the other corners of those boxes at
            // 2 dp; for a 4 by 3 grid these are indexes 0, 3, 8 and 11. Other boxes keep the 4 dp
            // default on every corner.
            if (i == 0) {
                box.setRadius(4, 2, 2, 2);
            } else if (i == columnCount - 1) {
                box.setRadius(2, 4, 2, 2);
            } else if (i == columnCount * (rowCount - 1)) {
                box.setRadius(2, 2, 4, 2);
            } else if (i == totalSize - 1) {
                box.setRadius(2, 2, 2, 4);
            }
            this.addView(box);
        }

    }


    /**
     * Only stores the values and updates GridLayout's counts; the boxes change when bind runs.
     */
    public ClassSizeGrid set(int column, int row, int showNum) {
        this.columnCount = column;
        this.rowCount = row;
        this.currentSize = showNum;
        this.setRowCount(rowCount);
        this.setColumnCount(columnCount);

        return this;
    }

    public ClassSizeGrid setUnitLayout(int height, int margin) {
        this.heightPixel = height;
        this.marginPixel = margin;

        return this;
    }
}
