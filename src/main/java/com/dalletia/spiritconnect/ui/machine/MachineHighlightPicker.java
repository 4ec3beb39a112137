/*
 * A compound widget that splits the value range min_value..max_value into low, middle and high
 * bands, drawn as three weighted bars with a draggable thumb at each inner boundary.
 * middle_min_value and high_min_value are the first values of the middle and high bands.
 * initSlider turns them into bar weights and labels. Each thumb's touch listener moves its own
 * threshold by one value per qualifying drag event and shifts weight between the two bars next to
 * it. setValue and setRange replace state and redraw, getData turns the thresholds into inclusive
 * ranges, and releasing or cancelling a thumb calls onStopSliding.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;

public class MachineHighlightPicker extends LinearLayout {

    private String TAG = "picker_machine_hightlight";
    private LinearLayout layout_main, layout_header;
    private LinearLayout layout_slider, layout_thumb_left, layout_thumb_right;
    private TextView txt_middle, txt_high;
    private TextView txt_title, txt_unit;
    private View bar_low, bar_middle, bar_high;

    /**
     * Defaults split 0..100 into low below 30, middle 30..70 and high from 71.
     */
    private int min_value = 0, max_value = 100;
    private int middle_min_value = 30;
    private int high_min_value = 71;
    private int highlight_type = 0;

    /**
     * Pixels of finger travel per value step, for example a 505 px slider over 101 values gives 5
     * px.
     */
    private float MIN_DISTANCE = 100;
    /**
     * x1 is set only on ACTION_DOWN. Each move event whose total offset from the press point
     * reaches MIN_DISTANCE shifts the threshold by exactly one, however far past it the finger is.
     */
    private float x1, x2;

    private String mTitle = "Speed", mUnit = "rpm";
    private boolean isExpand = false;

    private OnSlideListener onSlideListener = null;

    /**
     * Lets the anonymous touch listeners hand the picker itself to the slide callbacks.
     */
    private MachineHighlightPicker mInstance = this;

    public MachineHighlightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.machinePicker);
        // Indexes 0 and 1 follow the attribute order in the machinePicker styleable. These reads
        // overwrite the "Speed"/"rpm" field defaults, and an attribute that is not set yields
        // null.
        mTitle = array.getString(0);
        mUnit = array.getString(1);

        View view = inflate(context, R.layout.widget_picker_highlight, this);

        layout_main = view.findViewById(R.id.layout_main);
        layout_header = view.findViewById(R.id.layout_header);
        txt_title = view.findViewById(R.id.txt_title);
        txt_unit = view.findViewById(R.id.txt_unit);
        layout_slider = view.findViewById(R.id.layout_slider);
        bar_low = view.findViewById(R.id.bar_low);
        bar_middle = view.findViewById(R.id.bar_middle);
        bar_high = view.findViewById(R.id.bar_high);
        layout_thumb_left = view.findViewById(R.id.layout_thumb_left);
        layout_thumb_right = view.findViewById(R.id.layout_thumb_right);
        txt_middle = view.findViewById(R.id.txt_middle);
        txt_high = view.findViewById(R.id.txt_high);

        txt_title.setText(mTitle);
        txt_unit.setText(mUnit);
        // isExpand is still false here, so the slider starts hidden with the collapsed background.
        setExpand(isExpand);

        initSlider();
        setSliderTouchEvent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    // Sizes the low / middle / high bars from the current thresholds
    private void initSlider() {
        txt_middle.setText(middle_min_value + "");
        txt_high.setText(high_min_value + "");

        LinearLayout.LayoutParams layoutLowParam = (LinearLayout.LayoutParams) bar_low.getLayoutParams();
        // The low weight is middle_min_value - 1, not an offset from min_value, so the three
        // weights always sum to max_value. The defaults give 29, 41 and 30.
        layoutLowParam.weight = middle_min_value - 1;
        bar_low.setLayoutParams(layoutLowParam);

        LinearLayout.LayoutParams layoutMidParam = (LinearLayout.LayoutParams) bar_middle.getLayoutParams();
        layoutMidParam.weight = high_min_value - middle_min_value;
        bar_middle.setLayoutParams(layoutMidParam);

        LinearLayout.LayoutParams layoutHighParam = (LinearLayout.LayoutParams) bar_high.getLayoutParams();
        layoutHighParam.weight = max_value - high_min_value + 1;
        bar_high.setLayoutParams(layoutHighParam);
    }

    private void setSliderTouchEvent() {

        // These widths are read in the constructor before layout, so they may be 0 and make
        // MIN_DISTANCE 0; each press sets it again from the laid-out width.
        int sliderWidth = layout_slider.getWidth();
        int thumbWidth = layout_thumb_left.getWidth();
        MIN_DISTANCE = sliderWidth / (max_value - min_value + 1);
        Log.d(TAG, "per value distance:" + MIN_DISTANCE);

        layout_thumb_left.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Float division here. For example, 303 px over 101 values gives exactly 3.0
                    // px per step.
                    MIN_DISTANCE = (float) layout_slider.getWidth() / (max_value - min_value + 1);
                    x1 = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    x2 = event.getX();
                    float deltaX = x2 - x1;
                    // Movements shorter than one step change nothing, so small jitters after the
                    // press are ignored.
                    if (Math.abs(deltaX) >= MIN_DISTANCE) {
                        LinearLayout.LayoutParams layoutLowParam = (LinearLayout.LayoutParams) bar_low.getLayoutParams();
                        LinearLayout.LayoutParams layoutMidParam = (LinearLayout.LayoutParams) bar_middle.getLayoutParams();

                        if (deltaX > 0) {
                            // Dragging right keeps at least one value in the middle band. With
                            // high at 71, the middle start stops at 70.
                            if (middle_min_value + 1 < high_min_value) {
                                layoutLowParam.weight += 1;
                                layoutMidParam.weight -= 1;
                                middle_min_value += 1;
                            }

                        } else if (deltaX < 0) {
                            // Dragging left stops the middle start at 1, whatever min_value is.
                            if (middle_min_value - 1 > 0) {
                                layoutLowParam.weight -= 1;
                                layoutMidParam.weight += 1;
                                middle_min_value -= 1;
                            }
                        }

                        // Clamps both weights into min_value..max_value before they are applied.
                        if (layoutLowParam.weight < min_value) {
                            layoutLowParam.weight = min_value;
                        }
                        if (layoutMidParam.weight < min_value) {
                            layoutMidParam.weight = min_value;
                        }
                        if (layoutLowParam.weight > max_value) {
                            layoutLowParam.weight = max_value;
                        }
                        if (layoutMidParam.weight > max_value) {
                            layoutMidParam.weight = max_value;
                        }

                        // Reassigning the params makes the parent LinearLayout remeasure with the
                        // new weights.
                        bar_low.setLayoutParams(layoutLowParam);
                        bar_middle.setLayoutParams(layoutMidParam);
                        txt_middle.setText(middle_min_value + "");

                    }
                } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    Log.d(TAG, "thumb_left ACTION_UP || ACTION_CANCEL");
                    // Release and cancel both count as the end of a slide; the listener can read
                    // the new bands via getData.
                    if (onSlideListener != null) {
                        onSlideListener.onStopSliding(mInstance);
                    }
                }
                // Consuming every event keeps the rest of the gesture (MOVE, UP) routed to this
                // thumb.
                return true;
            }
        });


        layout_thumb_right.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MIN_DISTANCE = (float) layout_slider.getWidth() / (max_value - min_value + 1);
                    x1 = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    x2 = event.getX();
                    float deltaX = x2 - x1;
                    if (Math.abs(deltaX) >= MIN_DISTANCE) {
                        LinearLayout.LayoutParams layoutMidParam = (LinearLayout.LayoutParams) bar_middle.getLayoutParams();
                        LinearLayout.LayoutParams layoutHighParam = (LinearLayout.LayoutParams) bar_high.getLayoutParams();

                        if (deltaX > 0) {
                            // The high start may reach max_value itself. For example, 99 to 100
                            // takes the high weight from 2 to 1, and the next check forces it to
                            // 0.
                            if (high_min_value + 1 <= max_value) {
                                layoutMidParam.weight += 1;
                                layoutHighParam.weight -= 1;
                                high_min_value += 1;
                                if (high_min_value == max_value) {
                                    layoutHighParam.weight = 0;
                                }
                            }
                        } else if (deltaX < 0) {
                            // Dragging left keeps the high start above the middle start, so the
                            // middle band never becomes empty.
                            if (high_min_value - 1 > middle_min_value) {
                                layoutMidParam.weight -= 1;
                                layoutHighParam.weight += 1;
                                high_min_value -= 1;
                            }

                        }

                        if (layoutMidParam.weight < min_value) {
                            layoutMidParam.weight = min_value;
                        }
                        if (layoutHighParam.weight < min_value) {
                            layoutHighParam.weight = min_value;
                        }
                        if (layoutMidParam.weight > max_value) {
                            layoutMidParam.weight = max_value;
                        }
                        if (layoutHighParam.weight > max_value) {
                            layoutHighParam.weight = max_value;
                        }

                        bar_middle.setLayoutParams(layoutMidParam);
                        bar_high.setLayoutParams(layoutHighParam);
                        txt_high.setText(high_min_value + "");
                    }
                } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    Log.d(TAG, "thumb_right ACTION_UP || ACTION_CANCEL");
                    if (onSlideListener != null) {
                        onSlideListener.onStopSliding(mInstance);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Switches slider visibility and the matching background and records the state for isExpand;
     * nothing in this class calls it after construction.
     */
    public void setExpand(boolean isSelect) {
        isExpand = isSelect;
        if (isSelect) {
            layout_slider.setVisibility(VISIBLE);
            layout_main.setBackground(getContext().getDrawable(R.drawable.bg_r16_b_primary_dark10));
        } else {
            layout_slider.setVisibility(GONE);
            layout_main.setBackground(getContext().getDrawable(R.drawable.bg_r12_gray09));
        }
    }

    public boolean isExpand() {
        return isExpand;
    }


    public void setValue(int min, int max) {
        // The first argument becomes the middle band's start and the second the high band's start.
        // Both are stored as given, then the bars are redrawn.
        middle_min_value = min;
        high_min_value = max;
        initSlider();
    }

    public void setRange(int min, int max) {
        // Keeps the current thresholds and redraws the bars against the new bounds.
        min_value = min;
        max_value = max;
        initSlider();
    }

    public void setHighlightType(int type) {
        // Only stored and returned; nothing in this widget reads it.
        highlight_type = type;
    }
    public int getHighlightType(){
        return highlight_type;
    }

    public MachineHighlighData getData(){
        // With the defaults this yields low 0..29, middle 30..70 and high 71..100.
        MachineHighlighData data = new MachineHighlighData();
        data.low_min = min_value;
        data.low_max = middle_min_value-1;
        data.middle_min = middle_min_value;
        data.middle_max = high_min_value-1;
        data.high_min = high_min_value;
        data.high_max = max_value;
        return data;
    }

    public interface OnSlideListener {
        void onSliding(MachineHighlightPicker p);
        void onStartSliding(MachineHighlightPicker p);
        void onStopSliding(MachineHighlightPicker p);
    }

    public void setOnSlideListener(OnSlideListener slideListener){
        // A single listener is held; setting a new one replaces the old.
        this.onSlideListener = slideListener;
    }



}
