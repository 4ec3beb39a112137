/*
 * Shows one class on a card: its name, its vacancy status, its machine count with a
 * ClassSizeGroup, and a submit button. Three modes, Enter, Select_Off and Select_On, set the
 * button text and icon and choose between the default and selected backgrounds. Only Enter mode
 * shows a pressed background while touched. setData picks one of eight drawable sets by matching
 * the class's background_color string against the palette colors, then redraws. Taps on the card
 * body and on the button go to separate listeners, and each receives this card.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgClassHeadInfoRes;
import com.dalletia.spiritconnect.ui.component.button.RasiedButton;
import com.dalletia.spiritconnect.utils.ConversionUtil;

public class ClassCard extends ConstraintLayout {
    private String TAG = "card_class";

    public static final int Mode_Enter = 0;
    public static final int Mode_Select_Off = 1;
    public static final int Mode_Select_On = 2;
    /**
     * Change the mode only through setMode, which reapplies the button and background.
     */
    private int mode = Mode_Enter;

    private ConstraintLayout layout_main;
    private TextView txt_class_name;
    private TextView txt_class_status;
    private ImageView img_class_status;
    private LinearLayout layout_class_size_map;
    private TextView txt_machine_amount;
    private TextView txt_machine_type;
    private RasiedButton btn_submit;

    private ClassSizeGroup group_classes_size;
    private ClassSizeGroup classSizeGroup;
    private OrgClassHeadInfoRes mData;

    /**
     * The 01 drawables are the starting set.
     */
    private int bg_default_resource = R.drawable.bg_class_01;
    private int bg_pressed_resource = R.drawable.bg_class_01_pressed;
    private int bg_selected_resource = R.drawable.bg_class_01_selected;
    private int submit_icon_resource = 0;
    private String submit_text = "";

    private ConversionUtil mConversionUtil;
    private Context mContext;
    public ClassCard(Context context) {
        super(context);
        mContext = context;
        mConversionUtil = new ConversionUtil(mContext);
        Log.d(TAG, "ClassCard()");
        initView();
        // This must run after initView, because setUpView uses layout_main and btn_submit. At
        // construction the mode is still Mode_Enter.
        intiGuildline();
    }

    public ClassCard(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
        mContext = pContext;
        mConversionUtil = new ConversionUtil(mContext);
        Log.d(TAG, "ClassCard()");
        initView();
        intiGuildline();
    }

    private void initView() {
        Log.d(TAG, "initView()");
        // Inflating attaches card_classes under this view, and the findViewById calls below depend
        // on it.
        inflate(getContext(), R.layout.card_classes, this);

        layout_main = findViewById(R.id.layout_main);
        txt_class_name = findViewById(R.id.txt_class_name);
        txt_class_status = findViewById(R.id.txt_class_status);
        img_class_status = findViewById(R.id.img_class_status);
        layout_class_size_map = findViewById(R.id.layout_class_size_map);
        txt_machine_amount = findViewById(R.id.txt_machine_amount);
        txt_machine_type = findViewById(R.id.txt_machine_type);
        btn_submit = findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new RasiedButton.OnClickListener() {
            @Override
            public void onClick(RasiedButton button) {
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(mInstance);
                }
            }
        });

        // Returning true consumes the whole gesture, which is what lets ACTION_UP arrive. The
        // click listener fires on every ACTION_UP, but not on ACTION_CANCEL.
        layout_main.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Select modes keep their default or selected background while pressed.
                        if (mode == Mode_Enter) {
                            layout_main.setBackground(mContext.getDrawable(bg_pressed_resource));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mode == Mode_Enter) {
                            layout_main.setBackground(mContext.getDrawable(bg_default_resource));
                        }
                        if (onCardClickListener != null) {
                            onCardClickListener.onClick(mInstance);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (mode == Mode_Enter) {
                            layout_main.setBackground(mContext.getDrawable(bg_default_resource));
                        }
                        break;
                }
                return true;
            }
        });

        // The map is cleared, then holds the single ClassSizeGroup that setData updates.
        layout_class_size_map.removeAllViews();
        classSizeGroup = new ClassSizeGroup(mContext);
        classSizeGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layout_class_size_map.addView(classSizeGroup);
    }

    /**
     * Derives the button text and icon from the mode, then applies them with the background
     * through setUpView. The icon resource is 0 in both Enter and Select_Off modes.
     */
    private void intiGuildline() {
        switch (mode) {
            case Mode_Enter:
                submit_icon_resource = 0;
                submit_text = mContext.getString(R.string.enter);
                break;
            case Mode_Select_Off:
                submit_icon_resource = 0;
                submit_text = mContext.getString(R.string.select);
                break;
            case Mode_Select_On:
                submit_icon_resource = R.drawable.ic_select;
                submit_text = mContext.getString(R.string.selected);
                break;
        }
        setUpView();
    }

    /**
     * Enter and Select_Off share the default drawable; only Select_On uses the selected one.
     */
    private void setUpView() {
        switch (mode) {
            case Mode_Enter:
            case Mode_Select_Off:
                layout_main.setBackground(mContext.getDrawable(bg_default_resource));
                break;
            case Mode_Select_On:
                layout_main.setBackground(mContext.getDrawable(bg_selected_resource));
                break;
        }
        btn_submit.setText(submit_text);
        btn_submit.setIconLeftResource(submit_icon_resource);
    }

    public String getColorHex(int colorId) {
        int color = getResources().getColor(colorId, null);
        // Drops alpha and gives six uppercase digits so the result compares equal to
        // background_color strings.
        String hex = String.format("%06X", color & 0xffffff);
        // Example: an opaque color 0xFF3366CC is masked to 0x3366CC and becomes "#3366CC".
        hex = "#" + hex;
        return hex;
    }

    public void setMode(int mode) {
        this.mode = mode;
        intiGuildline();
    }
    public int getMode() {
        return this.mode;
    }

    @Override
    public void setAlpha(float alphaValue) {
        layout_main.setAlpha(alphaValue);
    }

    /**
     * pData and its background_color must be non-null, because fields are read from it and equals
     * is called on background_color.
     */
    public void setData(OrgClassHeadInfoRes pData) {
        Log.d(TAG, "setData()");
        mData = pData;

        txt_class_name.setText(mData.class_name);
        // Status 0 shows vacant and 1 shows ongoing. Any other value leaves the previous image and
        // text, which matters when a recycled card is rebound.
        if (mData.classroom_use_status == 0) {
            img_class_status.setImageResource(R.drawable.ic_bullet);
            txt_class_status.setText(mContext.getString(R.string.classes_status_vacant));
        }
        else if (mData.classroom_use_status == 1) {
            img_class_status.setImageResource(R.drawable.ic_ongoing);
            txt_class_status.setText(mContext.getString(R.string.classes_status_ongoing));
        }

        classSizeGroup.setShowNum(mData.current_machine_amount);
        txt_machine_amount.setText(mData.current_machine_amount + "");

        // The match is an exact, case-sensitive string comparison against "#RRGGBB" in uppercase,
        // so "#3366cc" would not match "#3366CC". When nothing matches, the drawables from the
        // previous setData stay in place.
        if (mData.background_color.equals(getColorHex(R.color.Multi_01))) {
            bg_default_resource = R.drawable.bg_class_01;
            bg_pressed_resource = R.drawable.bg_class_01_pressed;
            bg_selected_resource = R.drawable.bg_class_01_selected;
        }
        else if (mData.background_color.equals(getColorHex(R.color.Multi_02))) {
            bg_default_resource = R.drawable.bg_class_02;
            bg_pressed_resource = R.drawable.bg_class_02_pressed;
            bg_selected_resource = R.drawable.bg_class_02_selected;
        }
        else if (mData.background_color.equals(getColorHex(R.color.Multi_03))) {
            bg_default_resource = R.drawable.bg_class_03;
            bg_pressed_resource = R.drawable.bg_class_03_pressed;
            bg_selected_resource = R.drawable.bg_class_03_selected;
        }
        else if (mData.background_color.equals(getColorHex(R.color.Multi_04))) {
            bg_default_resource = R.drawable.bg_class_04;
            bg_pressed_resource = R.drawable.bg_class_04_pressed;
            bg_selected_resource = R.drawable.bg_class_04_selected;
        }
        else if (mData.background_color.equals(getColorHex(R.color.Multi_05))) {
            bg_default_resource = R.drawable.bg_class_05;
            bg_pressed_resource = R.drawable.bg_class_05_pressed;
            bg_selected_resource = R.drawable.bg_class_05_selected;
        }
        else if (mData.background_color.equals(getColorHex(R.color.Multi_06))) {
            bg_default_resource = R.drawable.bg_class_06;
            bg_pressed_resource = R.drawable.bg_class_06_pressed;
            bg_selected_resource = R.drawable.bg_class_06_selected;
        }
        else if (mData.background_color.equals(getColorHex(R.color.Multi_07))) {
            bg_default_resource = R.drawable.bg_class_07;
            bg_pressed_resource = R.drawable.bg_class_07_pressed;
            bg_selected_resource = R.drawable.bg_class_07_selected;
        }
        else if (mData.background_color.equals(getColorHex(R.color.Multi_08))) {
            bg_default_resource = R.drawable.bg_class_08;
            bg_pressed_resource = R.drawable.bg_class_08_pressed;
            bg_selected_resource = R.drawable.bg_class_08_selected;
        }

        // The background is reapplied for the current mode with the newly chosen drawables; the
        // button text stays as the mode set it.
        setUpView();
    }
    public OrgClassHeadInfoRes getData() {
        return mData;
    }

    /**
     * Refers to this card from inside the anonymous listeners, where this would mean the listener.
     */
    private ClassCard mInstance = this;

    public interface OnSubmitListener {
        void onSubmit(ClassCard card);
    }
    public interface OnCardClickListener {
        void onClick(ClassCard card);
    }

    private OnSubmitListener onSubmitListener = null;
    private OnCardClickListener onCardClickListener = null;

    /**
     * Passing null stops tap callbacks, but Enter-mode press backgrounds still change.
     */
    public void setOnCardClickListener(OnCardClickListener listener) {
        onCardClickListener = listener;
    }
    public void setOnSubmitListener(OnSubmitListener listener) {
        onSubmitListener = listener;
    }
}
