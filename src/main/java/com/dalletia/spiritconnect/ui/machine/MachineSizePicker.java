/*
 * Lets the user pick a machine size on a segmented slider and mirrors the pick in a stack of four
 * offset grid views. Every accepted progress goes through updCurrentValue, which moves the number
 * hint to the thumb, stores the value for getSize and derives a segment position. changeMachineMap
 * then fades grids in or out by that position, and setMachineMapConstraintSet shifts them
 * diagonally. An intro sweep runs first, and a touch or setSize cancels it; releasing a touch
 * below 48 rounds the bar up to the next multiple of 12.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class MachineSizePicker extends LinearLayout {
    private String TAG = "slider_machine_size";
    private GeneralUtil mGeneralUtil;
    private ConstraintLayout layout_main, layout_machine_map;
    private LinearLayout layout_hint, layout_seek_bar;
    private TextView txt_num;
    private SeekBar seekbar;
    /**
     * Last value accepted by updCurrentValue and returned by getSize.
     */
    private int mCurrentVal = 12;
    /**
     * targetSegmentPosition is progress divided by 12, raised to at least 1, so 36 gives 3 and 5
     * gives 1.
     */
    private int targetSegmentPosition = 0, lastSegmentPosition = 0;
    private ObjectAnimator animation;

    public MachineSizePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGeneralUtil = new GeneralUtil(context);

        View view = inflate(context, R.layout.widget_picker_machine_size, this);

        layout_main = view.findViewById(R.id.layout_main);
        layout_machine_map = view.findViewById(R.id.layout_machine_map);
        // The grids are created in code, and changeMachineMap reads them by child index 0 to 3, so
        // the container must hold nothing else.
        layout_machine_map.removeAllViews();
        createMachineMap();

        layout_hint = view.findViewById(R.id.layout_hint);
        txt_num = view.findViewById(R.id.txt_num);
        layout_seek_bar = view.findViewById(R.id.layout_seek_bar);
        seekbar = view.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(addOnSeekBarChangeListener());

        // Sweeps the progress from 0 to the bar's max over ten seconds without changing the current
        // value, then returns to 12. A touch or setSize stops the sweep.
        animation = ObjectAnimator.ofFloat(seekbar, "progress", 0, seekbar.getMax());
        animation.setDuration(10000);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                seekbar.setProgress(12);
                updCurrentValue(seekbar);
            }
        });
        animation.start();

        ProgressDrawableParam params = new ProgressDrawableParam();

        params.segment_height = (int) mGeneralUtil.convertDpToPixel(8);
        params.divider_width = (int) mGeneralUtil.convertDpToPixel(8);
        params.segment_radius = (int) mGeneralUtil.convertDpToPixel(12);


        seekbar.setProgressDrawable(new ProgressDrawable(context, params));
        seekbar.setProgress(12);
        // Called directly as well, because the change listener ignores progress changes while the
        // sweep is running.
        updCurrentValue(seekbar);
    }

    private SeekBar.OnSeekBarChangeListener addOnSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only exact multiples of 12 are accepted; while dragging between them the thumb
                // moves but the number text, stored value and map keep the last multiple.
                if (progress % 12 == 0 && !animation.isRunning()) {
                    updCurrentValue(seekBar);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStartTrackingTouch");
                // Listeners go first because cancel also fires onAnimationEnd, which would
                // otherwise throw the bar back to 12 under the user's finger.
                animation.removeAllListeners();
                animation.cancel();
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStopTrackingTouch");

                // Rounds a released position up, e.g. 13 to 24 and 5 to 12, and the setProgress
                // call reaches updCurrentValue through onProgressChanged; exact multiples and
                // anything above 48 take the else branch and are applied as they are.
                int progress = seekBar.getProgress();
                if (progress < 12) {
                    seekBar.setProgress(12);
                } else if (progress > 12 && progress < 24) {
                    seekBar.setProgress(24);
                } else if (progress > 24 && progress < 36) {
                    seekBar.setProgress(36);
                } else if (progress > 36 && progress < 48) {
                    seekBar.setProgress(48);
                } else {
                    updCurrentValue(seekBar);
                }

            }
        };
    }

    private int updCurrentValue(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // because SeekBar thumb isn't center aligned relative to its progress, we call thumb.centerX
        int thumbCenterX = seekBar.getLeft() + seekBar.getThumb().getBounds().centerX();
        txt_num.setText("" + progress);
        layout_hint.setX(thumbCenterX);
        mCurrentVal = progress;
        targetSegmentPosition = seekbar.getProgress() / 12;
        if (targetSegmentPosition == 0)
            targetSegmentPosition = 1;

        changeMachineMap();
        return progress;
    }

    /**
     * Adds four 200 dp wide grids, each pinned to the container's top-left corner; only the last
     * one, child 3, starts opaque, and being added last it is drawn on top. The set is re-cloned
     * after each addView so it knows the new child's generated id.
     */
    private void createMachineMap() {
        int maxSize = 4;
        int linePadding = 12;


        int width = mGeneralUtil.convertDpToPixel(200);
        for (int i = 0; i < maxSize; i++) {
            MachineMapGrid machineMapGrid = new MachineMapGrid(getContext(), R.color.Gray_07, linePadding);
            machineMapGrid.setId(View.generateViewId());
            machineMapGrid.setTag(i);
            LayoutParams params = new LayoutParams(
                    width,
                    LayoutParams.WRAP_CONTENT
            );
            machineMapGrid.setLayoutParams(params);
            if (i < maxSize - 1) {
                machineMapGrid.setAlpha(0f);
            }
            layout_machine_map.addView(machineMapGrid);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layout_machine_map);

            constraintSet.connect(machineMapGrid.getId(), ConstraintSet.LEFT, layout_machine_map.getId(), ConstraintSet.LEFT);
            constraintSet.connect(machineMapGrid.getId(), ConstraintSet.TOP, layout_machine_map.getId(), ConstraintSet.TOP);
            constraintSet.applyTo(layout_machine_map);
        }
    }

    /**
     * Walks from child 3 down to child 1 with an index that starts at targetSegmentPosition − 1
     * and drops by one per child, giving margins of index × 24 dp left and index × 8 dp top,
     * clamped at 0. For position 3, child 3 lands at 48/16 dp, child 2 at 24/8 dp and child 1 at
     * 0; child 0 is not moved here.
     */
    private void setMachineMapConstraintSet() {
        // Has to precede applyTo so the margin change is animated rather than applied at once.
        TransitionManager.beginDelayedTransition(layout_main);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout_machine_map);

        int distanceY = 8;
        int distanceX = 24;

        distanceY = mGeneralUtil.convertDpToPixel(distanceY);
        distanceX = mGeneralUtil.convertDpToPixel(distanceX);

        int index = targetSegmentPosition - 1;
        for (int i = layout_machine_map.getChildCount() - 1; i > 0; i--) {
            MachineMapGrid machineMapGrid = ((MachineMapGrid) layout_machine_map.getChildAt(i));

            int x = index * distanceX;
            int y = index * distanceY;

            if (x < 0)
                x = 0;
            if (y < 0)
                y = 0;

            constraintSet.setMargin(machineMapGrid.getId(), ConstraintSet.LEFT, x);
            constraintSet.setMargin(machineMapGrid.getId(), ConstraintSet.TOP, y);
            index--;

        }

        constraintSet.applyTo(layout_machine_map);
    }

    /**
     * Child 3 stays opaque from creation and is not animated here; children 2, 1 and 0 fade in one
     * per step above position 1, over one second each. Positions above 4 match no case and keep
     * the current alphas, while the margins are still recomputed.
     */
    private void changeMachineMap() {
        MachineMapGrid grid1 = ((MachineMapGrid) layout_machine_map.getChildAt(3));
        MachineMapGrid grid2 = ((MachineMapGrid) layout_machine_map.getChildAt(2));
        MachineMapGrid grid3 = ((MachineMapGrid) layout_machine_map.getChildAt(1));
        MachineMapGrid grid4 = ((MachineMapGrid) layout_machine_map.getChildAt(0));


        switch (targetSegmentPosition) {
            case 4:
                grid2.animate().alpha(1f).setDuration(1000);
                grid3.animate().alpha(1f).setDuration(1000);
                grid4.animate().alpha(1f).setDuration(1000);
                break;
            case 3:
                grid2.animate().alpha(1f).setDuration(1000);
                grid3.animate().alpha(1f).setDuration(1000);
                grid4.animate().alpha(0f).setDuration(1000);
                break;
            case 2:
                grid2.animate().alpha(1f).setDuration(1000);
                grid3.animate().alpha(0f).setDuration(1000);
                grid4.animate().alpha(0f).setDuration(1000);
                break;
            case 1:
                grid2.animate().alpha(0f).setDuration(1000);
                grid3.animate().alpha(0f).setDuration(1000);
                grid4.animate().alpha(0f).setDuration(1000);
                break;
        }

        setMachineMapConstraintSet();
    }

    /**
     * Stops the sweep without its snap-back listener, then moves the bar; the stored value follows
     * only through onProgressChanged, so setSize(30) moves the thumb while getSize keeps the
     * previous multiple of 12.
     */
    public void setSize(int size) {
        animation.removeAllListeners();
        animation.cancel();
        seekbar.setProgress(size);
    }

    public int getSize() {
        return mCurrentVal;
    }
}
