/*
 * A toggle chip that shows an icon and a label and flips a checked flag each time a touch is
 * released. onTouch shows a pressed background on down. On up it inverts checked, redraws through
 * setDefaultView and then calls this class's own listener interface; on cancel it only redraws.
 * setEnabled adds or removes the chip as its own touch listener, so a disabled chip handles no
 * touches at all.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;

public class MultiSelButton extends LinearLayout implements View.OnTouchListener {

    private LinearLayout layout;
    private ImageView icon;
    private TextView txt;
    private String TAG = "btn_mutli_sel";

    private String btn_text = "";

    private boolean checked = false;
    private boolean enabled = true;

    /**
     * Colour and drawable fields hold resource ids, not resolved values; each is resolved through
     * getResources() every time a state is drawn.
     */
    private int text_color_off = R.color.Primary;
    private int text_color_on = R.color.White;

    private int bg_off_active = R.drawable.bg_r12_primary_dark20;
    private int bg_off_pressed = R.drawable.bg_r12_primary_dark10;
    private int bg_on_active = R.drawable.bg_r12_primary;
    private int bg_on_pressed = R.drawable.bg_r12_primary_dark60;
    private int bg_disabled = R.drawable.button_border_r12_primary_dark40;

    private int icon_off = R.drawable.ic_multi_sel_off;
    private int icon_on = R.drawable.ic_multi_sel_on;


    public MultiSelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = inflate(getContext(), R.layout.widget_button_multi_sel, this);

        // Index 2 of the commonCustomBtn styleable gives the label and index 0 the enabled flag,
        // which defaults to true; a missing or empty label falls back to a fixed text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.commonCustomBtn);

        btn_text = typedArray.getString(2);
        layout = v.findViewById(R.id.layout);
        icon = v.findViewById(R.id.icon);
        txt = v.findViewById(R.id.txt);

        if (btn_text != null && btn_text.length() > 0) {
            txt.setText(btn_text);
        } else {
            txt.setText("Multi-select Chips");
        }

        // setEnabled touches icon, so this call must come after the findViewById calls have bound
        // the views.
        setEnabled(typedArray.getBoolean(0, true));


    }


    @SuppressLint({"ClickableViewAccessibility", "UseCompatLoadingForColorStateLists", "UseCompatLoadingForDrawables"})
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The pressed drawable is chosen from the state before the toggle, because checked
                // only flips on release.
                if (checked) {
                    setBackground(bg_on_pressed);
                } else {
                    setBackground(bg_off_pressed);
                }
                break;

            case MotionEvent.ACTION_UP:
                // The flag flips before the listener runs, so onClick sees the new value through
                // isChecked().
                checked = !checked;
                setDefaultView();

                if (OnClickListener != null) {
                    OnClickListener.onClick(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel redraws the unchanged state; checked is not toggled.
                setDefaultView();
                break;

        }
        // Returning true for every action consumes ACTION_DOWN, which keeps the later UP and
        // CANCEL events of the same gesture coming to this listener.
        return true;
    }


    /**
     * Redraws background, text colour and icon from checked alone, so calling it again with the
     * same state gives the same look.
     */
    private void setDefaultView() {
        if (checked) {
            setBackground(bg_on_active);
            txt.setTextColor(getResources().getColor(text_color_on, null));
            icon.setImageResource(icon_on);
        } else {
            setBackground(bg_off_active);
            txt.setTextColor(getResources().getColor(text_color_off, null));
            icon.setImageResource(icon_off);

        }
    }

    private void setBackground(int res) {
        layout.setBackground(getResources().getDrawable(res, null));
    }

    /**
     * Shares its name with the nested interface; only one listener is kept, and a later set
     * replaces it.
     */
    private MultiSelButton.OnClickListener OnClickListener = null;

    public interface OnClickListener {
        void onClick(MultiSelButton button);

    }

    /**
     * Takes the chip's own interface, not View.OnClickListener; onTouch calls it only on
     * ACTION_UP.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.OnClickListener = onClickListener;
    }

    /**
     * Disabling sets alpha to 0.6, hides the icon and detaches the touch listener, so no press or
     * toggle can happen until the chip is enabled again.
     */
    @Override
    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
        if (enabled) {
            setAlpha(1f);
            icon.setVisibility(View.VISIBLE);
            setOnTouchListener(this);
        } else {
            setAlpha(0.6f);
            icon.setVisibility(View.GONE);
            setOnTouchListener(null);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Sets the state in code and redraws it without calling the listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setDefaultView();
    }
}
