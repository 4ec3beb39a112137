/*
 * Radio button that uses the choice_button drawable as both button and background, and shows the
 * ic_choice_sel mark to the left of its text only while checked. The constructor sizes the mark
 * and the padding in dp and applies the mark once for an initial checked state. It then registers
 * itself, so onCheckedChanged adds or removes the mark on every later change.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class ChoiceButton extends AppCompatRadioButton implements CompoundButton.OnCheckedChangeListener {
    private Drawable checkedDrawable;

    public ChoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 設置自定義大小
        GeneralUtil mGeneralUtil = new GeneralUtil(context);
        int padding_hr = mGeneralUtil.convertDpToPixel(20);
        int padding_vt = mGeneralUtil.convertDpToPixel(13);
        int icon_margin = mGeneralUtil.convertDpToPixel(12);
        int icon_height = mGeneralUtil.convertDpToPixel(10);

        checkedDrawable = getResources().getDrawable(R.drawable.ic_choice_sel, null);
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws with the bounds
        // already set, so they are fixed here at 13 dp wide by 10 dp high.
        checkedDrawable.setBounds(0, 0, padding_vt, icon_height);

        setCompoundDrawablePadding(icon_margin);

        // The superclass constructor applies the checked attribute before this listener is
        // registered, so that initial state is handled here.
        if (isChecked()) {
            setCompoundDrawables(checkedDrawable, null, null, null);
        }

        setButtonDrawable(getResources().getDrawable(R.drawable.choice_button, null));
        setBackground(getResources().getDrawable(R.drawable.choice_button, null));
        setPadding(padding_hr, padding_vt, padding_hr, padding_vt);

        setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same drawable instance is reused on every check, so the bounds set in the
        // constructor stay in effect.
        if (isChecked) {
            setCompoundDrawables(checkedDrawable, null, null, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
    }
}
