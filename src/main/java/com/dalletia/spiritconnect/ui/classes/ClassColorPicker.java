/*
 * Shows a horizontally scrolling strip of eight ClassColorUnit swatches, one per palette color
 * from Multi_01 to Multi_08, with the selected swatch drawn wider. Multi_01 starts selected.
 * Lifting a touch on an unselected swatch resets every swatch to normal width and unselected, then
 * widens and selects the touched one, with a delayed transition animating the change.
 * selectedColorHex reads the selected swatch back as hex. setDefaultColor selects swatches by
 * color resource id and scrolls when a selected swatch lies past the visible width.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class ClassColorPicker extends HorizontalScrollView {
    private String TAG = "picker_class_color";

    private LinearLayout layout;
    /**
     * The sizes are set in initSetting: 72dp by 72dp for a normal swatch and 104dp wide for the
     * selected one.
     */
    private int unit_w = 0;
    private int unit_h = 0;
    private int unit_selected_w = 0;

    private Context mContext;
    private GeneralUtil mGeneralUtil;
    public ClassColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mGeneralUtil = new GeneralUtil(mContext);
        initSetting();
    }

    private void initSetting() {
        layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        unit_w = mGeneralUtil.convertDpToPixel(72);
        unit_h = mGeneralUtil.convertDpToPixel(72);
        unit_selected_w = mGeneralUtil.convertDpToPixel(104);
        bindColorUnit();
    }

    private void bindColorUnit() {
        layout.removeAllViews();
        int[] clolrs = new int[] { R.color.Multi_01, R.color.Multi_02, R.color.Multi_03, R.color.Multi_04, R.color.Multi_05,
                R.color.Multi_06, R.color.Multi_07, R.color.Multi_08 };
        // Each swatch gets a 5dp right margin.
        int margin_with_right = mGeneralUtil.convertDpToPixel(5);
        for (int color : clolrs) {
            int unit_width = unit_w;
            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(unit_width, unit_h);
            // Only Multi_01 starts at the selected width, to match its selected state below.
            if (color == R.color.Multi_01) {
                unit_width = unit_selected_w;
                params = new LinearLayout.LayoutParams(unit_width, unit_h);
            }
            params.setMargins(0, 0, margin_with_right, 0);

            ClassColorUnit unit = new ClassColorUnit(mContext);
            unit.setLayoutParams(params);
            unit.setColor(color);

            if (color == R.color.Multi_01) {
                unit.setSelected(true);
            }

            unit.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ClassColorUnit mUnit = (ClassColorUnit) v;
                    // Touches on the already selected swatch do nothing. Every event is still
                    // consumed, so ACTION_UP arrives.
                    if (!mUnit.isSelected()) {
                        // The transition starts on any event on an unselected swatch, so the width
                        // changes made on ACTION_UP are animated.
                        TransitionManager.beginDelayedTransition(layout);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                ClassColorUnit mClassColorUnit = (ClassColorUnit) layout.getChildAt(i);
                                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mClassColorUnit.getLayoutParams();
                                mLayoutParams.width = unit_w;
                                mClassColorUnit.setLayoutParams(mLayoutParams);
                                mClassColorUnit.setSelected(false);
                            }
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mUnit.getLayoutParams();
                            layoutParams.width = unit_selected_w;
                            mUnit.setLayoutParams(layoutParams);
                            mUnit.setSelected(true);
                        }
                    }
                    return true;
                }
            });
            layout.addView(unit);
        }

        // A HorizontalScrollView accepts only one direct child, so bindColorUnit must run only
        // once; the constructor runs it once.
        addView(layout);
    }

    public String selectedColorHex() {
        // Returns an empty string when no swatch is selected.
        String selectedColorHex = "";
        for (int i = 0; i < layout.getChildCount(); i++) {
            ClassColorUnit mClassColorUnit = (ClassColorUnit) layout.getChildAt(i);
            if (mClassColorUnit.isSelected()) {
                selectedColorHex = mClassColorUnit.getColorHex();
                break;
            }
        }
        return selectedColorHex;
    }

    /**
     * colorId is a color resource such as R.color.Multi_03. Swatches that don't match it are
     * deselected, so an id outside the palette leaves none selected.
     */
    public void setDefaultColor(int colorId) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            ClassColorUnit mClassColorUnit = (ClassColorUnit) layout.getChildAt(i);
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mClassColorUnit.getLayoutParams();
            if (mClassColorUnit.getColorRsource() == colorId) {
                mClassColorUnit.setSelected(true);
                mLayoutParams.width = unit_selected_w;

                View scrollView =  this;

                // These sizes are zero before layout. Then 0 + 0 > 0 is false, so no scroll
                // happens. The child's width is its width before the new layout params take
                // effect.
                int viewWidth = scrollView.getWidth();
                int childWidth = mClassColorUnit.getWidth();
                int childLeft =  (int) mClassColorUnit.getX();

                // Scroll the selected unit into view when it lies beyond the visible width
                if (childLeft + childWidth > viewWidth) {
                    // This animates scrollX to the swatch's centre x over one second. Example:
                    // left 400px and width 200px give scrollX 500.
                    ObjectAnimator animator = ObjectAnimator.ofInt(ClassColorPicker.this, "scrollX", (childLeft + (childWidth / 2)));
                    animator.setDuration(1000);
                    animator.start();
                }
            }
            else {
                mClassColorUnit.setSelected(false);
                mLayoutParams.width = unit_w;
            }
            mClassColorUnit.setLayoutParams(mLayoutParams);
        }
    }
}
