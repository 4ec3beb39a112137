/*
 * A circular avatar button that flips between an unselected and a selected look each time a touch
 * is released, then reports the tap to its own listener. Touch events drive changeViewState for
 * the pressed look. A release calls setMode, which rebuilds the look fields in initGuidelines and
 * applies them through setUpView. Those fields are shared state in which zero means "not set", and
 * both appliers skip zero entries. initView must run before initGuidelines because setUpView
 * touches the inflated child views, and the image setters pass their sources straight to the inner
 * avatar view.
 */
package com.dalletia.spiritconnect.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class ProfileImgButton extends LinearLayout implements View.OnTouchListener {

    /**
     * Only these two values are toggled by onTouch. Any other mode gets the unselected look and
     * stays unchanged on release.
     */
    public final static int Mode_Select_off = 0;
    public final static int Mode_Select_on = 1;


    private final static String TAG = "widget_bt_profile";
    private Context mContext;

    private GeneralUtil mGeneralUtil;
    // UI Component
    private MyCircleImageView img_avatar;
    private ConstraintLayout layout_state;

    // Guidelines
    // *_state_*: layout_state
    // *_avatar_*: img_avatar
    private int state_default_bg = 0;
    private int state_pressed_bg = 0;
    private int state_icon_resource = 0;
    private int state_icon_color = 0;
    private int avatar_border_default_color = 0;
    private int avatar_border_pressed_color = 0;
    private int avatar_bg_default_resource = 0;
    private int avatar_bg_pressed_resource = 0;
    private float avatar_default_alph = 0.0f;
    private float avatar_pressed_alph = 0.0f;


    private int mode = Mode_Select_off;
    /**
     * Holds only the last name passed to setImgByPhotoName. The URL, Uri and Bitmap setters leave
     * it as it was.
     */
    private String mPhotoName = "";

    private OnClickListener onClickListener = null;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        int motionEvenValue = motionEvent.getAction();
        switch (motionEvenValue) {
            case MotionEvent.ACTION_DOWN:
                this.changeViewState(true);
                break;
            case MotionEvent.ACTION_UP:
                // The pressed look is cleared before the mode flips, so the new mode's default
                // look wins. The listener runs after the flip, so getMode() inside onClick already
                // gives the new value.
                this.changeViewState(false);
                // switch mode
                switch (this.mode) {
                    case Mode_Select_off:
                        this.setMode(Mode_Select_on);
                        break;
                    case Mode_Select_on:
                        this.setMode(Mode_Select_off);
                        break;
                }
                // execute click listener.
                if (this.onClickListener != null) onClickListener.onClick(this);
                break;
            // A cancelled gesture only restores the look, so the mode stays the same and no click
            // is reported.
            case MotionEvent.ACTION_CANCEL:
                this.changeViewState(false);
                break;
        }

        return true;
    }


    public ProfileImgButton(Context context) {
        super(context);
        Log.d(TAG, "ProfileImgButton");
        this.mContext = context;

        this.mGeneralUtil = new GeneralUtil(mContext);

        this.initView();
        this.initGuidelines();
        this.setOnTouchListener(this);
    }

    public ProfileImgButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "ProfileImgButton");
        this.mContext = context;

        this.mGeneralUtil = new GeneralUtil(mContext);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.profileImgBtn);
        // Reads the first attribute of the profileImgBtn styleable by index, and falls back to
        // unselected when it is absent.
        mode = ta.getInt(0, Mode_Select_off);

        this.initView();
        this.initGuidelines();
        this.setOnTouchListener(this);
    }

    private void initView() {

        View view = inflate(getContext(), R.layout.view_profile, this);

        img_avatar = view.findViewById(R.id.img_avatar);
        layout_state = view.findViewById(R.id.layout_state);

    }

    private void initGuidelines() {
        Log.d(TAG, "mode:" + mode);

        // Every field is reset first, so switching from selected to unselected clears the selected
        // resources instead of keeping them.
        state_default_bg = 0;
        state_pressed_bg = 0;
        state_icon_resource = 0;
        state_icon_color = R.color.White;
        avatar_border_default_color = 0;
        avatar_border_pressed_color = 0;
        avatar_bg_default_resource = 0;
        avatar_bg_pressed_resource = 0;
        avatar_default_alph = 0;
        avatar_pressed_alph = 0;

        // Only the selected mode sets an overlay and border. Both alpha fields stay 0 in every
        // mode, so alpha never changes on press.
        if (this.mode == Mode_Select_on) {
            state_default_bg = R.drawable.bg_r12_primary;
            state_pressed_bg = R.drawable.bg_r12_primary_bright;
            state_icon_resource = R.drawable.ic_select;
            avatar_border_default_color = R.color.Primary;
            avatar_border_pressed_color = R.color.Primary_Bright;
        }


        this.setUpView();
    }

    private void setUpView() {
        // A zero icon, as in the unselected mode, hides the state overlay completely.
        if (this.state_icon_resource == 0) {

            layout_state.setVisibility(View.GONE);
        } else {
            layout_state.setVisibility(View.VISIBLE);
            layout_state.setBackground(this.getResources().getDrawable(this.state_default_bg, null));
        }

        // An alpha of 0 is treated as "not set" and gives full opacity, never an invisible avatar.
        if (this.avatar_default_alph > 0.0f)
            img_avatar.setAlpha(this.avatar_default_alph);
        else img_avatar.setAlpha(1.0f);


        // Without a border color the border becomes fully transparent, so the selected border
        // disappears after switching back.
        if (this.avatar_border_default_color > 0)
            img_avatar.setBorderColor(this.getResources().getColor(this.avatar_border_default_color, null));
        else img_avatar.setBorderColor((int) 0x00000000);


    }

    /**
     * Only non-zero pressed or default fields are applied. In the unselected mode every such field
     * is 0, so pressing changes nothing. In the selected mode, pressing swaps the overlay to
     * bg_r12_primary_bright and the border to Primary_Bright, and releasing restores
     * bg_r12_primary and Primary.
     */
    private void changeViewState(boolean isPressed) {
        if (isPressed) {
            if (this.avatar_pressed_alph > 0.0f) this.img_avatar.setAlpha(this.avatar_pressed_alph);
            if (this.state_pressed_bg > 0) this.layout_state.setBackground(this.getResources().getDrawable(this.state_pressed_bg, null));
            if (this.avatar_border_pressed_color > 0) this.img_avatar.setBorderColor(this.getResources().getColor(this.avatar_border_pressed_color, null));
            if (this.avatar_bg_pressed_resource > 0) this.img_avatar.setBackground(this.getResources().getDrawable(this.avatar_bg_pressed_resource, null));

        } else {
            if (this.avatar_default_alph > 0.0f) this.img_avatar.setAlpha(this.avatar_default_alph);
            if (this.state_default_bg > 0) this.layout_state.setBackground(this.getResources().getDrawable(this.state_default_bg, null));
            if (this.avatar_border_default_color > 0)
                this.img_avatar.setBorderColor(this.getResources().getColor(this.avatar_border_default_color, null));
            if (this.avatar_bg_default_resource > 0)
                this.img_avatar.setBackground(this.getResources().getDrawable(this.avatar_bg_default_resource, null));
        }

    }


    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Click event
     */
    public interface OnClickListener {
        void onClick(ProfileImgButton button);
    }

    /**
     * No range check is made on the value. The look is rebuilt at once through initGuidelines.
     */
    public void setMode(int mode) {
        this.mode = mode;

        this.initGuidelines();
    }

    public int getMode() {
        return this.mode;
    }

    public String getPhotoName() {

        return this.mPhotoName;
    }

    public void setImgByPhotoName(String photoName) {


        Log.d(TAG, "photoName:" + photoName);
        this.mPhotoName = photoName;
        img_avatar.setResourceName(photoName);

    }

    public void setImgByUrl(String photoUrl, String default_photo) {

        Log.d(TAG, "photoUrl:" + photoUrl);
        Log.d(TAG, "default_photo:" + default_photo);

        img_avatar.set(photoUrl, default_photo);
    }

    public void setImgByUri(Uri uri) {


        img_avatar.setUri(uri);
    }

    public void setImgByBitmap(Bitmap bitmap) {


        img_avatar.setBitmap(bitmap);
    }

}
