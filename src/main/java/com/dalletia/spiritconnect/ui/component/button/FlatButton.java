/*
 * Text button with optional left and right icons, whose colour, not background, shows the press
 * state. The constructor reads the icons and label from commonCustomBtn and a colour mode from
 * flatBtn. initColor resolves the mode to a default and a pressed colour, and initView applies the
 * default to the icons and text. onTouch switches all three views to the pressed colour on press
 * and back on release or cancel, calling the custom listener on release, and the public
 * changModeTo methods swap the mode at run time.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;

public class FlatButton extends LinearLayout implements View.OnTouchListener {
    private String TAG = "btn_flat";
    private TextView txt;
    private ImageView icon_left, icon_right;
    private String btn_text = "";

    /**
     * Values read from flatBtn index 0; initColor matches them as the literals 0 to 3.
     */
    private static final int MODE_WHITE = 0;
    private static final int MODE_GRAY = 1;
    private static final int MODE_BLUE = 2;
    private static final int MODE_RED = 3;

    private int mode = MODE_WHITE;
    private int icon_left_resource = 0;
    private int icon_right_resource = 0;
    /**
     * These hold resolved ARGB colours, not resource ids, because initColor calls getColor.
     */
    private int color_default = 0;

    private int color_pressed = 0;

    private FlatButton.OnClickListener OnClickListener = null;

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "FlatButton init");
        // 取得自定義參數
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.commonCustomBtn);
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.flatBtn);
        icon_left_resource = a.getResourceId(3, 0);
        icon_right_resource = a.getResourceId(4, 0);
        // Defaults to white when the attribute is absent; an out-of-range int leaves both colours
        // at their previous values, 0 on the first run.
        mode = b.getInt(0, MODE_WHITE);
        btn_text = a.getString(2);

        View rootView = inflate(getContext(), R.layout.widget_button_flat, this);
        icon_left = rootView.findViewById(R.id.icon_left);
        icon_right = rootView.findViewById(R.id.icon_right);
        txt = rootView.findViewById(R.id.txt);

        initColor();
        initView();
        this.setOnTouchListener(this);
    }

    private void initColor() {
        switch (mode) {
            case 0:
                color_default = getResources().getColor(R.color.White, null);
                color_pressed = getResources().getColor(R.color.Gray_05, null);
                break;
            case 1:
                color_default = getResources().getColor(R.color.Gray_05, null);
                color_pressed = getResources().getColor(R.color.Gray_07, null);
                break;
            case 2:
                color_default = getResources().getColor(R.color.Primary, null);
                color_pressed = getResources().getColor(R.color.Primary_Dark40, null);
                break;
            case 3:
                color_default = getResources().getColor(R.color.Negative, null);
                // Pressed and released use the same colour, so this mode shows no press feedback.
                color_pressed = getResources().getColor(R.color.Negative, null);
                break;
        }
    }

    private void initView() {
        // A zero id hides the icon; changeMode never changes the icon resources, so a hidden icon
        // stays hidden.
        if (icon_left_resource == 0) {
            icon_left.setVisibility(GONE);
        } else {
            icon_left.setImageResource(icon_left_resource);
            icon_left.setColorFilter(color_default);
        }

        if (icon_right_resource == 0) {
            icon_right.setVisibility(GONE);
        } else {
            icon_right.setImageResource(icon_right_resource);
            icon_right.setColorFilter(color_default);
        }

        // A null or empty label falls back to the placeholder text.
        if (btn_text == null || btn_text.isEmpty()) {
            txt.setText("Flat Button");
        } else {
            txt.setText(btn_text);
        }
        txt.setTextColor(color_default);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changeViewColor(color_pressed);
                break;
            case MotionEvent.ACTION_UP:
                changeViewColor(color_default);
                if (OnClickListener != null) {
                    OnClickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                changeViewColor(color_default);
                break;
        }
        // Returning true consumes every event, so View's own click handling never runs and clicks
        // arrive only through FlatButton.OnClickListener; release fires it even if the finger left
        // the button.
        return true;
    }

    /**
     * Hidden icons are tinted too, which has no visible effect since GONE views do not draw.
     */
    private void changeViewColor(int color) {
        icon_left.setColorFilter(color);
        icon_right.setColorFilter(color);
        txt.setTextColor(color);
    }

    public void setOnClickListener(FlatButton.OnClickListener listener) {
        this.OnClickListener = listener;
    }

    public interface OnClickListener {
        void onClick(FlatButton view);
    }

    private void changeMode(int new_mode) {
        // Re-applying the same mode resets the text, which requests a layout; CompanyFragment's
        // app-bar listener calls this on every layout of the bar, so the screen never settled.
        if (mode == new_mode) return;
        mode = new_mode;
        initColor();
        initView();
    }

    public void changModeToGray() {
        changeMode(MODE_GRAY);
    }

    public void changModeToBlue() {
        changeMode(MODE_BLUE);
    }

    public void changModeToWhite() {
        changeMode(MODE_WHITE);
    }

    /**
     * btn_text is stored as well, so a later mode change through initView keeps this text; an
     * empty string shows empty here, though initView would replace it with the placeholder.
     */
    public void setText(String text) {
        btn_text = text;
        txt.setText(btn_text);
    }
}
