/*
 * Image view used as a checkbox: it starts unchecked, flips its state on each finger release, and
 * swaps between the ic_cb_on and ic_cb_off drawables to match. The optional listener hears only
 * changes made by touch, while setChecked updates the image without notifying it.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalletia.spiritconnect.R;

public class CheckButton extends AppCompatImageView {

    private boolean isChecked = false;

    private OnCbCheckChangedListener onCbCheckChangeListener = null;

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(R.drawable.ic_cb_off);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggling only on release, wherever the finger ends, gives one toggle per tap; returning
        // true below keeps the view receiving the up event after the down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isChecked = !isChecked;
            if (isChecked) {
                setImageResource(R.drawable.ic_cb_on);
            } else {
                setImageResource(R.drawable.ic_cb_off);
            }

            if (onCbCheckChangeListener != null) {
                onCbCheckChangeListener.onCheckChanged(this);
            }
        }
        return true;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Does not call the listener, so code can set the state without triggering change handling.
     */
    public void setChecked(boolean flag) {
        isChecked = flag;
        if (isChecked) {
            setImageResource(R.drawable.ic_cb_on);
        } else {
            setImageResource(R.drawable.ic_cb_off);
        }
    }

    public void setOnCbCheckChangedListener(OnCbCheckChangedListener listener) {
        this.onCbCheckChangeListener = listener;
    }

    public interface OnCbCheckChangedListener {
        void onCheckChanged(CheckButton view);
    }
}
