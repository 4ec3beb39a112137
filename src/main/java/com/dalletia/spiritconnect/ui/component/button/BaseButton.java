/*
 * Shared base for LinearLayout buttons that keeps the construction context, the XML attribute set
 * and a GeneralUtil helper in public fields for subclasses.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalletia.spiritconnect.utils.GeneralUtil;

public class BaseButton extends LinearLayout {
    public String TAG = "widget_btn_base";

    public Context mContext;
    public AttributeSet mAttrs;
    public GeneralUtil mGeneralUtil;

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mAttrs = attrs;
        mGeneralUtil = new GeneralUtil(mContext);
    }
}
