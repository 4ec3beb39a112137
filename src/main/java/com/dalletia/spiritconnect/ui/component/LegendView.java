/*
 * Composite legend item that inflates view_legend and fills its image, number, unit and type views
 * from setter calls. It handles its own touches: a press dims the whole view to half alpha, and a
 * release restores full alpha and then reports a click to the single OnLegendClickListener, if one
 * is set. Both constructors run initView, so the child views exist before any setter is called.
 */
package com.dalletia.spiritconnect.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;

public class LegendView extends LinearLayout implements View.OnTouchListener {
    private ImageView img_legend;
    private TextView txt_num;
    private TextView txt_unit;
    private TextView txt_type;

    /**
     * Holds the one legend listener. Setting a new one replaces the old, and with null a release
     * only restores the alpha.
     */
    private OnLegendClickListener OnClickListener = null;

    public LegendView(Context context) {
        super(context);
        initView();
    }

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Returning true claims every event, so ACTION_UP and ACTION_CANCEL always arrive here. A
        // cancel (e.g. a parent scroll taking the gesture) only restores the alpha.
        switch(e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setAlpha(0.5f);
                break;

            case MotionEvent.ACTION_CANCEL:
                this.setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_UP:
                this.setAlpha(1.0f);
                // No hit test is made, so the listener fires on ACTION_UP even if the finger was
                // lifted outside the view's bounds.
                if(OnClickListener!=null) {
                    OnClickListener.onClick(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void initView() {
        // Passing this as root attaches the inflated children directly to this LinearLayout, so
        // the lookups below search this view's own tree.
        View layout = inflate(getContext(), R.layout.view_legend, this);
        img_legend = layout.findViewById(R.id.img_legend);
        txt_num = layout.findViewById(R.id.txt_num);
        txt_unit = layout.findViewById(R.id.txt_unit);
        txt_type = layout.findViewById(R.id.txt_type);
        // Registering itself as touch listener sends every touch event through onTouch instead of
        // the normal View click handling.
        this.setOnTouchListener(this);
    }

    public void setColorDrawable(Drawable d) {
        img_legend.setBackground(d);
    }
    public void setNum(int p) {
        // Concatenating with an empty string gives the decimal text of the value, e.g. 7 becomes
        // "7" and, in the float overload, 7.5f becomes "7.5".
        txt_num.setText(""+p);
    }
    public void setNum(float p) {
        txt_num.setText(""+p);
    }
    public void setUnit(String unit) {
        txt_unit.setText(unit);
    }
    public void setSmallUnitText() {
        txt_unit.setTextAppearance(R.style.txt_h3);
    }
    public void setMormalUnitText() {
        txt_unit.setTextAppearance(R.style.txt_h1);
    }
    public void setType(String type) {
        txt_type.setText(type);
    }

    /**
     * This overload takes an OnLegendClickListener, so it fills the field read by onTouch, not the
     * View's own click listener.
     */
    public void setOnClickListener(OnLegendClickListener listener) {
        this.OnClickListener = listener;
    }

    public interface OnLegendClickListener {
        void onClick(LegendView view);
    }
}
