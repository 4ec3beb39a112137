/*
 * Login-style button that shows an icon and a label from widget_button_account and reports taps
 * through its own listener interface. The constructor reads the icon and the label from the
 * commonCustomBtn attributes. onTouch swaps the rounded background between the default and pressed
 * drawables and fires the listener on release. startLoading and stopLoading swap the icon for a
 * spinning loading image and back again, using the icon chosen at construction.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class AccountButton extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = "widget_btn_account";

    private LinearLayout layout;
    private ImageView img;

    private int bg_default_resource = R.drawable.bg_r16_gray10;
    private int bg_pressed_resource = R.drawable.bg_r16_gray09;
    private int img_resource;
    private int img_loading_resource = R.drawable.ic_loading;

    private AccountButton.OnClickListener OnClickListener = null;

    private Context mContext;
    private AttributeSet mAttrs;
    private GeneralUtil mGeneralUtil;

    public AccountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mAttrs = attrs;
        mGeneralUtil = new GeneralUtil(mContext);
        // 取得自定義參數
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.commonCustomBtn);
        // Index 1 of commonCustomBtn supplies the icon, and the google_login mipmap is used when
        // it is absent; stopLoading restores whatever this resolves to.
        img_resource = a.getResourceId(1, R.mipmap.google_login);

        View rootView = inflate(getContext(), R.layout.widget_button_account, this);
        layout = rootView.findViewById(R.id.layout);
        img = rootView.findViewById(R.id.img);
        layout.setBackground(getResources().getDrawable(bg_default_resource, null));
        img.setImageResource(img_resource);
        // Index 2 is btn_text, the word the layout gives the button beside its icon.
        ((TextView) rootView.findViewById(R.id.txt)).setText(a.getString(2));
        // The view is its own touch listener, so every tap goes through onTouch.
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "onTouch:" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                layout.setBackground(getResources().getDrawable(bg_pressed_resource, null));
                break;
            // The listener fires on any release, even if the finger slid off the button first;
            // only ACTION_CANCEL skips it.
            case MotionEvent.ACTION_UP:
                layout.setBackground(getResources().getDrawable(bg_default_resource, null));
                if (OnClickListener != null) {
                    OnClickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                layout.setBackground(getResources().getDrawable(bg_default_resource, null));
                break;
        }
        // Returning true consumes every event, so the platform's own click handling never runs,
        // and callers must register an AccountButton.OnClickListener through the overload below
        // rather than View's.
        return true;
    }

    public void setOnClickListener(AccountButton.OnClickListener listener) {
        this.OnClickListener = listener;
    }

    public interface OnClickListener {
        void onClick(AccountButton view);
    }

    public void startLoading() {
        img.setImageResource(img_loading_resource);
        // The animation comes from GeneralUtil and keeps running until stopLoading clears it.
        img.startAnimation(mGeneralUtil.getLoadingAnim());
    }

    public void stopLoading() {
        img.clearAnimation();
        img.setImageResource(img_resource);
    }
}
