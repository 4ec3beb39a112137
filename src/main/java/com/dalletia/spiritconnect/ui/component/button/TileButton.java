/*
 * A tile showing an icon, a label and an indicator image that is hidden at start; press feedback
 * comes from swapping the background of its main ConstraintLayout. The constructor reads the icon
 * and label from XML and registers the tile as its own touch listener. onTouch shows the pressed
 * background on down, restores it on up or cancel, and calls the listener on up. startLoading
 * spins a loading image and detaches the touch listener until stopLoading puts back the icon, the
 * background and the listener.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;

public class TileButton extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = "widget_bt_tile";

    private ConstraintLayout layout_main;
    private ImageView img_icon;
    private ImageView img_indicator;
    private TextView txtView;
    private Context mContext;


    /**
     * These are drawable ids, resolved on each state change. icon_resource keeps the configured
     * icon so that stopLoading can restore it after the loading image has replaced it.
     */
    private int bg_default_resource = R.drawable.bg_r16_gray10;
    private int bg_pressed_resource = R.drawable.bg_r16_gray09;
    private int icon_loading_resource = R.drawable.ic_loading;
    private int icon_resource;

    /**
     * Overwritten in the constructor with index 2 of commonCustomBtn if that is non-empty,
     * otherwise with "Tile".
     */
    private String btn_text = "tile";

    public TileButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View v = inflate(getContext(), R.layout.widget_button_tile, this);

        layout_main = v.findViewById(R.id.layout_main);
        img_icon = v.findViewById(R.id.img_icon);
        img_indicator = v.findViewById(R.id.img_indicator);

        img_indicator.setVisibility(GONE);
        txtView = v.findViewById(R.id.txt);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.commonCustomBtn);
        // Index 1 gives the icon, falling back to the default tile icon when the attribute is
        // absent.
        icon_resource = typedArray.getResourceId(1, R.drawable.ic_btn_tile_default);
        String tmp = typedArray.getString(2);
        if (tmp != null && !tmp.isEmpty()) {
            btn_text = tmp;
        } else {
            btn_text = "Tile";
        }

        img_icon.setImageResource(icon_resource);
        txtView.setText(btn_text);

        this.setOnTouchListener(this);


    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                layout_main.setBackground(getResources().getDrawable(bg_pressed_resource, null));
                break;
            case MotionEvent.ACTION_UP:

                layout_main.setBackground(getResources().getDrawable(bg_default_resource, null));

                if (onClickListener != null) {
                    onClickListener.onClick(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                layout_main.setBackground(getResources().getDrawable(bg_default_resource, null));

                break;
        }
        // Returning true claims the gesture at ACTION_DOWN, so UP and CANCEL also arrive here.
        return true;
    }


    public interface OnClickListener {
        void onClick(TileButton widget);
    }

    private OnClickListener onClickListener = null;


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    public void startLoading() {

        // A pivot at 50% of the view's own width and height spins the icon about its centre. One
        // full turn takes 1100 ms and repeats without end at a constant speed, and fillAfter keeps
        // the last angle.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1100);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        img_icon.setImageResource(icon_loading_resource);
        img_icon.startAnimation(rotateAnimation);

        layout_main.setBackground(getResources().getDrawable(bg_pressed_resource, null));

        // Without a touch listener the tile ignores taps, so no click fires while it is loading.
        this.setOnTouchListener(null);

    }

    /**
     * clearAnimation stops the endless rotation before the original icon is put back.
     */
    public void stopLoading() {
        img_icon.clearAnimation();
        img_icon.setImageResource(icon_resource);
        layout_main.setBackground(getResources().getDrawable(bg_default_resource, null));
        this.setOnTouchListener(this);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (enable) {
            layout_main.setAlpha(1f);
            img_icon.setColorFilter(getResources().getColor(R.color.White, null));
            txtView.setTextColor(getResources().getColor(R.color.White, null));
        } else {
            layout_main.setAlpha(0.7f);
            img_icon.setColorFilter(getResources().getColor(R.color.Gray_07, null));
            txtView.setTextColor(getResources().getColor(R.color.Gray_07, null));
        }
    }

    /**
     * true shows the indicator; false removes it from the layout with GONE.
     */
    public void showIndicator(boolean visibility) {
        if (visibility) {
            img_indicator.setVisibility(VISIBLE);
        } else {
            img_indicator.setVisibility(GONE);
        }
    }

}
