/*
 * Inflates the toolbar back-button layout into this LinearLayout and adds no fields, touch
 * handling or listeners of its own.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalletia.spiritconnect.R;

public class ToolBarBackButton extends LinearLayout {

    public ToolBarBackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.widget_button_toolbar_back, this);

    }


}
