/*
 * Shows one board statistic as a tappable tile: an icon and a label picked from six modes, tinted
 * with a default color that switches to a pressed color while touched. The mode comes from the
 * first boardStateBtn attribute when inflated from XML, or from setMode later, and setUpView maps
 * it to resources and resets the tint. Touches are handled entirely in onTouch, which reports
 * releases to this class's own OnClickListener rather than through the View click mechanism.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;

public class BoardStateButton extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = "widget_bt_machine";
    private Context mContext;

    /**
     * These are color and drawable resource ids, not resolved colors; each is passed through
     * getColor or getDrawable every time it is applied.
     */
    private int defautl_color = R.color.White;
    private int pressed_color = R.color.Gray_06;

    private int defaul_tool_bg = R.drawable.bg_r12_gray09;
    private int pressed_tool_bg = R.drawable.bg_r12_gray08;

    /**
     * Allowed mode values; setUpView only recognises these six, and any other value leaves both
     * the icon id and the label id at 0.
     */
    public static final int Mode_Heart = 0;
    public static final int Mode_Distance = 1;
    public static final int Mode_Calories = 2;
    public static final int Mode_Speed = 3;
    public static final int Mode_Power = 4;
    public static final int Mode_Level = 5;
    private int mode = Mode_Heart;

    private ImageView img_state;
    private TextView txt_name;
    private ConstraintLayout layout_tool;
    private ImageView img_tool;

    private OnClickListener onClickListener = null;

    /**
     * Reads the mode from index 0 of the boardStateBtn attributes, defaulting to Mode_Heart;
     * initView must run before setUpView, which writes into the inflated views.
     */
    public BoardStateButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.boardStateBtn);
        mode = typedArray.getInt(0, Mode_Heart);
        initView();
        setUpView();
        this.setOnTouchListener(this);
    }

    public BoardStateButton(@NonNull Context context) {
        super(context);
        Log.d(TAG, "StaffRoleButton");
        mContext = context;
        initView();
        setUpView();
        this.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A cancelled gesture, for example one taken over by a scrolling parent, restores the
            // default look without notifying the listener.
            case MotionEvent.ACTION_CANCEL:
                changeViewStateOnTouch(false);
                break;
            case MotionEvent.ACTION_DOWN:
                changeViewStateOnTouch(true);
                break;
            case MotionEvent.ACTION_UP:
                changeViewStateOnTouch(false);
                if (onClickListener != null) onClickListener.onClick(this);
                break;
        }
        return true;
    }


    private void initView() {
        inflate(getContext(), R.layout.widget_button_board_state, this);

        img_state = findViewById(R.id.img_state);
        txt_name = findViewById(R.id.txt_name);
        layout_tool = findViewById(R.id.layout_tool);
        img_tool = findViewById(R.id.img_tool);
    }

    /**
     * Maps the mode to icon and label resources, e.g. Mode_Speed gives ic_speed with the rpm label
     * and Mode_Power gives ic_power with the watts label, then reapplies the default tint and tool
     * background, so calling it mid-press also clears the pressed look.
     */
    private void setUpView() {
        int status_img = 0;
        int name = 0;
        switch (mode) {
            case Mode_Heart:
                status_img = R.drawable.ic_hr;
                name = R.string.board_state_heart;
                break;
            case Mode_Distance:
                status_img = R.drawable.ic_distance;
                name = R.string.board_state_distance;

                break;
            case Mode_Calories:
                status_img = R.drawable.ic_calories;
                name = R.string.board_state_calories;
                break;
            case Mode_Speed:
                status_img = R.drawable.ic_speed;
                name = R.string.board_state_rpm;
                break;
            case Mode_Power:
                status_img = R.drawable.ic_power;
                name = R.string.board_state_watts;

                break;
            case Mode_Level:
                status_img = R.drawable.ic_level;
                name = R.string.board_state_level;
                break;
        }

        img_state.setImageResource(status_img);
        txt_name.setText(name);


        img_state.setColorFilter(getContext().getColor(defautl_color));
        txt_name.setTextColor(getContext().getColor(defautl_color));
        layout_tool.setBackground(getContext().getDrawable(defaul_tool_bg));

    }

    /**
     * Swaps icon tint, label color and tool background together between the pressed and default
     * resources; the default branch matches the last three steps of setUpView.
     */
    private void changeViewStateOnTouch(boolean isPressed) {
        if (isPressed) {


            img_state.setColorFilter(getContext().getColor(pressed_color));
            txt_name.setTextColor(getContext().getColor(pressed_color));
            layout_tool.setBackground(getContext().getDrawable(pressed_tool_bg));
        } else {
            img_state.setColorFilter(getContext().getColor(defautl_color));
            txt_name.setTextColor(getContext().getColor(defautl_color));
            layout_tool.setBackground(getContext().getDrawable(defaul_tool_bg));
        }
    }


    /**
     * Overloads View.setOnClickListener with this class's own listener type; the stored listener
     * is only called from onTouch on ACTION_UP.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public interface OnClickListener {
        void onClick(BoardStateButton view);
    }

    /**
     * There is no range check; the value is stored and the tile redrawn at once, so it works after
     * either constructor.
     */
    public void setMode(int state) {
        this.mode = state;
        setUpView();
    }

    public int getMode() {
        return this.mode;
    }
}
