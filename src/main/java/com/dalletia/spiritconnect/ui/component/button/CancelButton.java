/*
 * LinearLayout that only inflates widget_button_cancel into itself; it reads no attributes and
 * adds no touch handling of its own.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalletia.spiritconnect.R;

public class CancelButton extends LinearLayout {
    private static final String TAG = "widget_bt_cancel";

    private Context mContext;

    public CancelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        inflate(getContext(), R.layout.widget_button_cancel, this);
    }
}
