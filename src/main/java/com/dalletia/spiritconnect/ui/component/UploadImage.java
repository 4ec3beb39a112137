/*
 * An image picker tile with three modes. Add shows a dashed placeholder, a cover and a plus badge.
 * Edit shows the default profile image with a pen badge. Display hides the badge and ignores taps.
 * setMode rebuilds the look fields in initGuidelines, and setUpView then applies them to the
 * inflated views. The only constructor needs XML attributes, so the view is meant to be inflated
 * from a layout.
 */
package com.dalletia.spiritconnect.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.values.LocalSetting;

public class UploadImage extends LinearLayout implements View.OnTouchListener {

    public final static int Mode_Add = 0;
    public final static int Mode_Edit = 1;
    public final static int Mode_Display = 2;
    private final static String TAG = "widget_img_edit";
    private Context mContext;
    // UI Component
    private ImageView img_cover;
    private MyCircleImageView img_avatar;
    private ConstraintLayout layout_state;
    private ImageView icon_state;

    // Guidelines
    private int state_default_bg = 0;
    private int state_icon_resource = 0;
    private int state_icon_color = 0;
    private int avatar_bg_default_resource = 0;

    private int mode = Mode_Add;

    private OnClickListener onClickListener = null;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // There is no pressed look. Returning true keeps the gesture so ACTION_UP reaches this
        // view, and release is the only event that acts.
        int motionEvenValue = motionEvent.getAction();
        switch (motionEvenValue) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // execute click listener.
                if (this.onClickListener != null && mode != Mode_Display) onClickListener.onClick(this);
                break;
        }

        return true;
    }

    /**
     * 建構子，讀取xml屬性設定模式
     */
    public UploadImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "StaffRoleButton");
        this.mContext = context;

        // 獲得我們所定義的帶值的屬性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.uploadImage);
        // Reads the first attribute of the uploadImage styleable by index, and defaults to Add
        // mode.
        mode = ta.getInt(0, Mode_Add);


        this.initView();
        this.initGuidelines();
        this.setOnTouchListener(this);
    }


    /**
     * 初始化畫面
     */
    private void initView() {

        View view = inflate(getContext(), R.layout.widget_upload_image, this);

        img_avatar = view.findViewById(R.id.img_avatar);
        layout_state = view.findViewById(R.id.layout_state);
        icon_state = view.findViewById(R.id.icon_state);
        img_cover = view.findViewById(R.id.img_cover);

    }

    /**
     * 依模式設定外觀參數
     */
    private void initGuidelines() {
        Log.d(TAG, "mode:" + mode);

        // Reset so that values from the previous mode never carry over, for example the dashed
        // background from Add.
        state_default_bg = 0;
        state_icon_resource = 0;
        state_icon_color = R.color.White;
        avatar_bg_default_resource = 0;

        switch (this.mode) {

            case Mode_Add:
                state_default_bg = R.drawable.bg_r12_primary;
                state_icon_resource = R.drawable.ic_add;
                state_icon_color = R.color.White;
                avatar_bg_default_resource = R.drawable.bg_r80_gray08_dashed;
                break;
            case Mode_Edit:
                state_default_bg = R.drawable.bg_r12_gray09;
                state_icon_resource = R.drawable.ic_pen;
                state_icon_color = R.color.Primary;
                avatar_bg_default_resource = 0;
                break;
            // Display leaves the background and icon at 0, so setUpView skips them, but the icon
            // color stays White.
            case Mode_Display:
                avatar_bg_default_resource = 0;
                break;
        }

        this.setUpView();
    }

    /**
     * 套用外觀參數
     */
    private void setUpView() {
        // The badge keeps its old background when this is 0, which only happens in Display mode
        // where the badge is hidden anyway.
        if (this.state_default_bg > 0) {
            layout_state.setBackground(this.getResources().getDrawable(this.state_default_bg, null));
        }

        if (this.state_icon_resource > 0) {
            icon_state.setImageResource(this.state_icon_resource);
        }
        // After initGuidelines this color is always White or Primary and never 0, so a color
        // filter is set in every mode.
        if (this.state_icon_color > 0) {
            icon_state.setColorFilter(this.getResources().getColor(this.state_icon_color, null));
        }
        layout_state.setVisibility(View.VISIBLE);
        switch (this.mode) {

            case Mode_Add:
                if (this.avatar_bg_default_resource > 0) {
                    img_avatar.setBackground(this.getResources().getDrawable(this.avatar_bg_default_resource, null));
                }
                img_avatar.setResource(0);
                img_cover.setVisibility(View.VISIBLE);
                break;
            case Mode_Edit:
                // Edit mode loads the local default profile image and clears the background, which
                // removes Add mode's dashed outline. It also hides the cover.
                img_avatar.setResource(LocalSetting.DefaultProfileImg);
                img_avatar.setBackground(null);
                img_cover.setVisibility(View.GONE);
                break;
            case Mode_Display:
                // Only Mode_Display hides the overlay; other modes show it again above.
                layout_state.setVisibility(View.GONE);
                break;
        }

    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * 點擊時候的動作
     */
    public interface OnClickListener {
        void onClick(UploadImage button);
    }

    /**
     * 設定我的模式
     */
    public void setMode(int mode) {
        this.mode = mode;

        this.initGuidelines();
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Passes the URL and the fallback photo name straight to the avatar view. The mode and badge
     * are not affected.
     */
    public void setImageResource(String photoUrl, String default_photo) {

        img_avatar.set(photoUrl, default_photo);
    }

    /**
     * 把圖貼上去
     */
    public void setUrl(String url) {
        Log.d(TAG, "setUrl:" + url);
        img_avatar.loadUrl(url);
    }
}
