/*
 * Renders one machine as a tile whose look depends on a mode: plain, edit, remove, add, or
 * selectable off or on. initGuidelines resets a set of style fields (resource ids and alphas),
 * fills only those that apply to the current mode, then calls setUpView to apply them;
 * changeViewStateOnTouch swaps between the default and pressed sets. A release toggles edit and
 * remove, and select off and on, into each other before the custom OnClickListener is told, so
 * getMode inside the listener already returns the new mode. setData fills in the nickname and
 * model text.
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

public class MachineButton extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = "widget_bt_machine";
    private Context mContext;


    /**
     * Mode values come from the machineBtn attribute or from setMode; initGuidelines has a case
     * for each of the six.
     */
    public static final int Mode_None = 0;
    public static final int Mode_Edit = 1;
    public static final int Mode_Remove = 2;
    public static final int Mode_Add = 3;
    public static final int Mode_Select_off = 4;
    public static final int Mode_Select_on = 5;
    private int mode = Mode_None;

    /**
     * Style fields hold resource ids where 0 means not used in this mode; every apply step checks
     * > 0 before using one, since valid resource ids are positive.
     */
    private int state_default_bg = 0;
    private int state_pressed_bg = 0;
    private int state_icon_resource = 0;
    private int state_icon_color = 0;

    private int img_bg_default_resource = 0;
    private int img_bg_pressed_resource = 0;

    /**
     * Alpha for the machine image; -1 means leave the current alpha as it is.
     */
    private float img_default_alph = 0;
    private float img_pressed_alph = 0;

    private int text_name_default_color = 0;
    private int text_name_pressed_color = 0;
    private int text_model_default_color = 0;
    private int text_model_pressed_color = 0;


    private ImageView img_machine;
    private TextView txt_name, txt_model, txt_for_add;
    private ConstraintLayout layout_state;
    private ImageView img_state, img_add;

    private MachineData mData = null;
    private OnClickListener onClickListener = null;

    /**
     * Index 0 of machineBtn gives the starting mode, defaulting to Mode_None; initView must run
     * first because initGuidelines ends in setUpView, which writes into the inflated views.
     */
    public MachineButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.machineBtn);
        mode = typedArray.getInt(0, Mode_None);
        initView();
        initGuidelines();
        this.setOnTouchListener(this);
    }

    public MachineButton(@NonNull Context context) {
        super(context);
        Log.d(TAG, "StaffRoleButton");
        mContext = context;
        initView();
        initGuidelines();
        this.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                // Cancel rebuilds the whole style from the current mode instead of only reverting
                // the pressed look, and neither toggles the mode nor notifies.
                initGuidelines();
                break;
            case MotionEvent.ACTION_DOWN:
                changeViewStateOnTouch(true);
                break;
            case MotionEvent.ACTION_UP:
                changeViewStateOnTouch(false);
                // By now the mode may have toggled, e.g. a tap in Mode_Select_off reaches the
                // listener with getMode() returning Mode_Select_on.
                if (onClickListener != null) onClickListener.onClick(this);
                break;
        }
        return true;
    }


    private void initView() {
        inflate(getContext(), R.layout.widget_button_machine, this);

        img_machine = findViewById(R.id.img_machine);
        txt_name = findViewById(R.id.txt_name);
        txt_model = findViewById(R.id.txt_model);
        txt_for_add = findViewById(R.id.txt_for_add);
        layout_state = findViewById(R.id.layout_state);
        img_state = findViewById(R.id.img_state);
        img_add = findViewById(R.id.img_add);

    }

    private void initGuidelines() {
        // Every field is reset before the switch so values from a previous mode cannot leak into
        // the new one; state_icon_color defaults to White and is only used when the state badge is
        // shown.
        state_default_bg = 0;
        state_pressed_bg = 0;
        state_icon_resource = 0;
        state_icon_color = R.color.White;

        img_bg_default_resource = 0;
        img_bg_pressed_resource = 0;

        img_default_alph = -1;
        img_pressed_alph = -1;

        text_name_default_color = 0;
        text_name_pressed_color = 0;
        text_model_default_color = 0;
        text_model_pressed_color = 0;

        // Mode_None sets only default text colors, so pressing it changes nothing visible;
        // Mode_Add sets only the dashed image backgrounds.
        switch (mode) {
            case Mode_None:
                text_name_default_color = R.color.White;
                text_model_default_color = R.color.Gray_07;

                break;
            case Mode_Add:
                img_bg_default_resource = R.drawable.bg_r40_gray10_dash;
                img_bg_pressed_resource = R.drawable.bg_r40_gray09_dash;
                break;
            case Mode_Remove:
                text_name_default_color = R.color.Gray_06;
                text_name_pressed_color = R.color.White;
                text_model_default_color = R.color.Gray_07;
                text_model_pressed_color = R.color.Gray_07;

                state_default_bg = R.drawable.bg_r12_gray09;
                state_pressed_bg = R.drawable.bg_r12_gray08;
                state_icon_resource = R.drawable.ic_re;
                state_icon_color = R.color.Primary;
                break;
            case Mode_Edit:

                text_name_default_color = R.color.White;
                text_name_pressed_color = R.color.White;
                text_model_default_color = R.color.Gray_07;
                text_model_pressed_color = R.color.Gray_07;

                state_default_bg = R.drawable.bg_r12_negative;
                state_pressed_bg = R.drawable.bg_r12_negative_bright;
                state_icon_resource = R.drawable.ic_minus;
                state_icon_color = R.color.White;
                img_default_alph = 0.6f;
                img_pressed_alph = 1f;
                break;
            case Mode_Select_off:
                text_name_default_color = R.color.White;
                text_name_pressed_color = R.color.White;
                text_model_default_color = R.color.Gray_07;
                text_model_pressed_color = R.color.Gray_07;

                img_default_alph = 0.6f;
                img_pressed_alph = 1f;
                break;
            case Mode_Select_on:
                text_name_default_color = R.color.Primary;
                text_name_pressed_color = R.color.Primary_Bright;
                text_model_default_color = R.color.Primary_Dark40;
                text_model_pressed_color = R.color.Primary_Dark40;

                state_default_bg = R.drawable.bg_r12_primary;
                state_pressed_bg = R.drawable.bg_r12_primary_bright;
                state_icon_resource = R.drawable.ic_select;
                state_icon_color = R.color.White;
                img_bg_default_resource = R.drawable.border_r16_primary;
                img_bg_pressed_resource = R.drawable.border_r16_primary_bright;

                break;
        }

        setUpView();
    }

    private void setUpView() {

        // Text colors left at 0 keep whatever color the text view already had.
        if (text_name_default_color > 0)
            txt_name.setTextColor(getContext().getColor(text_name_default_color));
        if (text_model_default_color > 0)
            txt_model.setTextColor(getContext().getColor(text_model_default_color));


        // The state badge is shown only when the mode defines a default background, which here
        // means Mode_Remove, Mode_Edit and Mode_Select_on.
        if (state_default_bg > 0) {
            img_state.setImageResource(state_icon_resource);
            img_state.setColorFilter(getContext().getColor(state_icon_color));

            layout_state.setBackground(getResources().getDrawable(state_default_bg, null));
            layout_state.setVisibility(VISIBLE);
        } else {
            layout_state.setVisibility(GONE);
        }

        if (img_bg_default_resource > 0) {
            img_machine.setBackground(getResources().getDrawable(img_bg_default_resource, null));
        } else {
            // Clearing the background removes a dashed or bordered frame left over from Mode_Add
            // or Mode_Select_on.
            img_machine.setBackground(null);
        }

        // Modes with alpha -1 keep the previous alpha, e.g. after Edit toggles to Remove the image
        // stays at 0.6.
        if (img_default_alph > 0) img_machine.setAlpha(img_default_alph);

        // Add mode hides the name and model and clears the machine picture, showing the add icon
        // and its own text instead; every other mode shows name and model again.
        if (mode == Mode_Add) {
            img_machine.setImageResource(0);
            img_add.setVisibility(VISIBLE);
            txt_name.setVisibility(GONE);
            txt_model.setVisibility(GONE);
            txt_for_add.setVisibility(VISIBLE);
        } else {
            img_add.setVisibility(GONE);
            txt_name.setVisibility(VISIBLE);
            txt_model.setVisibility(VISIBLE);
            txt_for_add.setVisibility(GONE);
        }
    }

    /**
     * Applies only the pressed or default values the current mode defines; the release branch then
     * toggles between paired modes, which reruns initGuidelines and redraws the whole tile.
     */
    private void changeViewStateOnTouch(boolean isPressed) {
        if (isPressed) {
            if (state_pressed_bg > 0)
                layout_state.setBackground(getResources().getDrawable(state_pressed_bg, null));

            if (img_bg_pressed_resource > 0)
                img_machine.setBackground(getResources().getDrawable(img_bg_pressed_resource, null));

            if (img_pressed_alph > 0) img_machine.setAlpha(img_pressed_alph);

            if (text_name_pressed_color > 0)
                txt_name.setTextColor(getResources().getColor(text_name_pressed_color, null));
            if (text_model_pressed_color > 0)
                txt_model.setTextColor(getResources().getColor(text_model_pressed_color, null));

        } else {
            if (state_default_bg > 0)
                layout_state.setBackground(getResources().getDrawable(state_default_bg, null));

            if (img_bg_default_resource > 0)
                img_machine.setBackground(getResources().getDrawable(img_bg_default_resource, null));

            if (img_default_alph > 0) img_machine.setAlpha(img_default_alph);

            if (text_name_default_color > 0)
                txt_name.setTextColor(getResources().getColor(text_name_default_color, null));
            if (text_model_default_color > 0)
                txt_model.setTextColor(getResources().getColor(text_model_default_color, null));


            // Trace for Mode_Edit: a press shows the bright negative badge and full alpha; the
            // release restores the negative badge at 0.6, then setMode(Mode_Remove) swaps in the
            // ic_re icon tinted Primary on the gray badge with a Gray_06 name. Mode_None and
            // Mode_Add stay unchanged.
            switch (mode) {
                case Mode_Edit:
                    setMode(Mode_Remove);
                    break;
                case Mode_Remove:
                    setMode(Mode_Edit);
                    break;
                case Mode_Select_off:
                    setMode(Mode_Select_on);
                    break;
                case Mode_Select_on:
                    setMode(Mode_Select_off);
                    break;
            }
        }
    }

    /**
     * data must not be null; only nickname and model are shown, and in Mode_Add both text views
     * are hidden.
     */
    public void setData(MachineData data) {
        mData = data;
        txt_name.setText(mData.nickname);
        txt_model.setText(mData.model);
    }

    public MachineData getData() {
        return mData;
    }

    /**
     * Overloads View.setOnClickListener with this class's listener type, which is only called from
     * onTouch.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public interface OnClickListener {
        void onClick(MachineButton view);
    }

    /**
     * Rebuilds the full style at once, so it can be called at any time after construction.
     */
    public void setMode(int m) {
        mode = m;
        initGuidelines();
    }

    public int getMode() {
        return mode;
    }


}
