/*
 * Paints one grid cell: a rounded shape filled with the background color, a translucent mask over
 * it, a faint white outline, and then four short white bars as child views. The constructors build
 * the bars once through initContent and createSubLayout. setRadius, setColor and setMask change
 * what draw paints and then invalidate, while hideContent makes the bars invisible. All painting
 * happens in draw before super.draw, so the children render on top of the painted shape.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class MachineMapUnit extends LinearLayout {
    private GeneralUtil mGeneralUtil;
    /**
     * Corner radii in dp, converted to pixels on each draw; all are 0 until setRadius is called,
     * which gives square corners.
     */
    private int topRightRadiusDp = 0;
    private int topLeftRadiusDp = 0;
    private int bottomRightRadiusDp = 0;
    private int bottomLeftRadiusDp = 0;


    private int bg_color_resource = R.color.Multi_01;
    private float bg_alpha = 0.4f;

    private boolean shoMask = false;
    private int mask_color_resource = R.color.Black;
    /**
     * Mask strength from 0 to 1; draw scales it to a paint alpha, so 0.4 gives 102 and 0.6 gives
     * 153 out of 255.
     */
    private float mask_alpha = 0.4f;

    /**
     * Read by createSubLayout when bars are built; clearing it later does not remove bars already
     * added.
     */
    private boolean showContent = true;


    public MachineMapUnit(Context context) {
        super(context);
        // A LinearLayout with this flag set skips its own draw pass, and the overridden draw below
        // would not run.
        setWillNotDraw(false);
        mGeneralUtil = new GeneralUtil(context);

        initContent();
    }


    public MachineMapUnit(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mGeneralUtil = new GeneralUtil(context);

        initContent();
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.Transparent, null));

        int top_left_radius = mGeneralUtil.convertDpToPixel(topLeftRadiusDp);
        int top_right_radius = mGeneralUtil.convertDpToPixel(topRightRadiusDp);
        int bottom_right_radius = mGeneralUtil.convertDpToPixel(bottomRightRadiusDp);
        int bottom_left_radius = mGeneralUtil.convertDpToPixel(bottomLeftRadiusDp);

        float[] mRadii = new float[]{
                top_left_radius, top_left_radius, // Top left radius in px
                top_right_radius, top_right_radius, // Top right radius in px
                bottom_right_radius, bottom_right_radius, // Bottom right radius in px
                bottom_left_radius, bottom_left_radius // Bottom left radius in px
        };

        int line_width_px = mGeneralUtil.convertDpToPixel(1);

        Path mBorderPath = new Path();
        int linePadding = 0;
        // With linePadding at 0, the path covers the whole view.
        RectF mBorderRect = new RectF(0 + linePadding, 0 + linePadding, getWidth() - linePadding, getHeight() - linePadding);

        mBorderPath.addRoundRect(mBorderRect, mRadii, Path.Direction.CW);


        Paint fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(bg_color_resource, null));
        // The default Paint style is FILL, so this fills the shape with the background color.
        canvas.drawPath(mBorderPath, fillPaint);

        //mask
        Paint maskPaint = new Paint();
        maskPaint.setStyle((Paint.Style.FILL));

        maskPaint.setColor(getResources().getColor(mask_color_resource, null));
        // Setting the alpha after setColor replaces the color's own alpha; for example, (int)(255
        // * 0.6) = 153.
        maskPaint.setAlpha((int) (255 * mask_alpha));
        canvas.drawPath(mBorderPath, maskPaint);

        Paint mBorderPaint = new Paint();
        mBorderPaint.setStrokeWidth(line_width_px);
        mBorderPaint.setStyle((Paint.Style.STROKE));
        mBorderPaint.setColor(getResources().getColor(R.color.White, null));

        // An alpha of 63 out of 255 makes the outline about one quarter opaque.
        mBorderPaint.setAlpha(63);
        canvas.drawPath(mBorderPath, mBorderPaint);


        super.draw(canvas);
    }

    private void initContent(){
        removeAllViews();
        int paddingPx = mGeneralUtil.convertDpToPixel(8);
        // Default params for a cell; MachineMapGrid replaces them with grid params before adding
        // the cell.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        setOrientation(VERTICAL);

        // Four bars, each 4 dp high. A bar's weight sets its length against a blank space of
        // weight 1, so weight 1 fills half the row and weight 2 fills two thirds.
        addView(createSubLayout(0, 1, 1.0f));
        addView(createSubLayout(4, 2, 0.6f));
        addView(createSubLayout(1, 1, 0.6f));
        addView(createSubLayout(1, 2, 0.6f));
    }



    @NonNull
    private LinearLayout createSubLayout(int topMarginDp, int weight, float _alpha) {
        int heightPx = mGeneralUtil.convertDpToPixel(4);
        int topPx = mGeneralUtil.convertDpToPixel(topMarginDp);

        LinearLayout mSubLayout = new LinearLayout(getContext());
        mSubLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx);
        layoutParams.setMargins(0,topPx,0,0);
        mSubLayout.setLayoutParams(layoutParams);

        // With showContent false the row holds only the blank space, so it keeps its height but
        // shows no bar.
        if(showContent) {
            View child = new View(getContext());
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, weight);
            child.setLayoutParams(layoutParams2);
            child.setBackgroundColor(getContext().getColor(R.color.White));
            child.setAlpha(_alpha);

            mSubLayout.addView(child);
        }


        Space space = new Space(getContext());
        LayoutParams spaceParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        space.setLayoutParams(spaceParams);

        mSubLayout.addView(space);
        return mSubLayout;
    }

    /**
     * Values are in dp and arrive as top-left, top-right, bottom-left, bottom-right; draw places
     * them in the path's clockwise order, which ends with bottom-right and then bottom-left.
     */
    public void setRadius(int _topLeftRadius, int _topRightRadius, int _bottomLeftRadius, int _bottomRightRadius){

        topLeftRadiusDp = _topLeftRadius;
        topRightRadiusDp = _topRightRadius;
        bottomLeftRadiusDp = _bottomLeftRadius;
        bottomRightRadiusDp = _bottomRightRadius;
        invalidate();
    }

    public void setColor(int in_color_resource) {
        bg_color_resource = in_color_resource;
        invalidate();
    }


    @Override
    public void setAlpha(float _alpha) {
        bg_alpha = _alpha;
        invalidate();
    }


    /**
     * INVISIBLE rather than GONE keeps the bar rows' space, so a hidden cell stays as tall as a
     * lit one.
     */
    public void hideContent(){
        showContent = false;

        for(int i = 0; i < getChildCount(); i++){
            getChildAt(i).setVisibility(INVISIBLE);
        }
    }

    /**
     * The color is a resource ID that draw resolves on each pass; both values apply from the next
     * draw.
     */
    public void setMask(int in_color_resource, float _alpha) {
        shoMask = true;
        mask_color_resource = in_color_resource;
        mask_alpha = _alpha;
        invalidate();
    }
}
