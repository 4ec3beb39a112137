/*
 * Call-to-action button that combines a colour scheme (btn_mode), a choice of text, icon or icon
 * plus text (display_mode), and a normal or small size. The constructor reads these from the
 * commonCustomBtn and ctaBtn attributes into fields. setUpView then turns the fields into colours,
 * visibilities, padding and backgrounds by running the three init methods in order. The fluent
 * setters only change fields, so a caller must follow them with resetLayout or a stop-loading call
 * before anything shows. onTouch drives the pressed backgrounds and the custom click listener, and
 * the loading methods detach it so taps are ignored until loading stops.
 */
package com.dalletia.spiritconnect.ui.component.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

public class CTAButton extends BaseButton implements View.OnTouchListener {
    private static final String TAG = "widget_primary_bt";

    /**
     * Colour schemes matched by initBtnMode; index 1 of the ctaBtn attributes supplies one of
     * these ints.
     */
    public static final int MODE_Primary = 0;
    public static final int MODE_Dark = 1;
    public static final int MODE_Positive = 2;
    public static final int MODE_Negative = 3;
    public static final int MODE_Icon_Dark = 4;

    /**
     * These choose which of txt, img and img_icon_left initDisplayModel shows.
     */
    public static final int MODE_Display_Text = 0;
    public static final int MODE_Display_Icon = 1;
    public static final int MODE_Display_Icon_Text = 2;

    /**
     * Normal gives 20 dp of top and bottom padding with the txt_h1 style, and Small gives 10 dp
     * with txt_h2.
     */
    private static final int MODE_Size_Normal = 0;
    private static final int MODE_Size_Small = 1;

    private CTAButton.OnClickListener OnClickListener = null;

    private ImageView img, img_icon_left;
    private TextView txt;

    private String btn_text = "";
    private int btn_mode = MODE_Primary;
    private int display_mode = MODE_Display_Text;
    private int size_mode = MODE_Size_Normal;
    private int icon_resource = 0;
    private int icon_left_resource = 0;
    private int icon_loading_resource = R.drawable.ic_loading;

    /**
     * text_color holds a colour resource id, not a colour, and setUpView resolves it on every run;
     * a zero in either background field means no drawable.
     */
    private int text_color = 0;
    private int bg_default_resource = 0;
    private int bg_pressed_resource = 0;

    private ConstraintLayout layout_main;
    private View rootView;
    private Context mContext;
    private GeneralUtil mGeneralUtil;

    public CTAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mGeneralUtil = new GeneralUtil(mContext);

        rootView = inflate(getContext(), R.layout.widget_button_cta, this);
        layout_main = rootView.findViewById(R.id.layout_main);
        txt = rootView.findViewById(R.id.txt);
        img = rootView.findViewById(R.id.img);
        img_icon_left = rootView.findViewById(R.id.img_icon_left);
        // 取得自定義參數
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.commonCustomBtn);
        // Index 2 is the label, index 1 the main icon and index 3 the left icon; a missing icon
        // reads as 0 and leaves the layout's own image in place.
        btn_text = a.getString(2);
        icon_resource = a.getResourceId(1, 0);
        icon_left_resource = a.getResourceId(3, 0);

        // Index 1 is the colour scheme, 0 the display mode and 2 the size, each defaulting to the
        // first constant of its group.
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.ctaBtn);
        btn_mode = b.getInt(1, MODE_Primary);
        display_mode = b.getInt(0, MODE_Display_Text);
        size_mode = b.getInt(2, MODE_Size_Normal);

        setUpView();
        this.setOnTouchListener(this);
    }

    /**
     * Only sets fields; an int outside 0 to 4 matches no case and leaves them unchanged.
     */
    private void initBtnMode() {
        switch (btn_mode) {
            case MODE_Primary:
                text_color = R.color.White;
                bg_default_resource = R.drawable.bg_r12_primary;
                bg_pressed_resource = R.drawable.bg_r12_primary_dark60;
                break;

            case MODE_Dark:
                text_color = R.color.Primary;
                bg_default_resource = R.drawable.bg_r12_gray09;
                bg_pressed_resource = R.drawable.bg_r12_gray10;
                break;

            case MODE_Positive:
                text_color = R.color.Positive_Bright;
                bg_default_resource = R.drawable.bg_r12_positive_dark;
                // Zero makes onTouch keep the default background while pressed, so this scheme
                // shows no press feedback.
                bg_pressed_resource = 0;
                break;

            case MODE_Negative:
                text_color = R.color.Negative_Bright;
                bg_default_resource = R.drawable.bg_r12_negative_dark;
                bg_pressed_resource = 0;
                break;

            case MODE_Icon_Dark:
                text_color = R.color.Gray_08;
                // With no background, setUpView clears it and onTouch's greater-than-zero checks
                // skip every background change.
                bg_default_resource = 0;
                bg_pressed_resource = 0;
                break;
        }
    }

    private void initDisplayModel() {
        switch (display_mode) {
            case MODE_Display_Icon:
                txt.setVisibility(View.GONE);
                img_icon_left.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                break;

            case MODE_Display_Text:
                txt.setVisibility(View.VISIBLE);
                img_icon_left.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                break;

            case MODE_Display_Icon_Text:
                txt.setVisibility(View.VISIBLE);
                img_icon_left.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                break;
        }
    }

    private void initSizeModel() {
        switch (size_mode) {
            case MODE_Size_Normal:
                txt.setTextAppearance(R.style.txt_h1);

                int btn_padding_bt = mGeneralUtil.convertDpToPixel(20);
                // Only top and bottom are padded; left and right are set to 0 in both sizes.
                layout_main.setPadding(0, btn_padding_bt, 0, btn_padding_bt);
                break;
            case MODE_Size_Small:
                txt.setTextAppearance(R.style.txt_h2);

                btn_padding_bt = mGeneralUtil.convertDpToPixel(10);
                layout_main.setPadding(0, btn_padding_bt, 0, btn_padding_bt);
                break;
        }
    }

    /**
     * Order matters: initBtnMode must run before the colour and background lines below, which read
     * text_color and bg_default_resource.
     */
    private void setUpView() {
        initBtnMode();
        initDisplayModel();
        initSizeModel();

        // A zero id leaves the image the view already shows untouched.
        if (icon_resource != 0) {
            img.setImageResource(icon_resource);
        }
        if (icon_left_resource != 0) {
            img_icon_left.setImageResource(icon_left_resource);
        }
        txt.setText(btn_text);

        // Both icons are tinted with the text colour so every part of the button follows the
        // scheme.
        img.setColorFilter(getResources().getColor(text_color, null));
        img_icon_left.setColorFilter(getResources().getColor(text_color, null));
        txt.setTextColor(getResources().getColor(text_color, null));
        if (bg_default_resource == 0) {
            layout_main.setBackground(null);
        } else {
            layout_main.setBackground(getResources().getDrawable(bg_default_resource, null));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "onTouch:" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bg_pressed_resource > 0) {
                    layout_main.setBackground(getResources().getDrawable(bg_pressed_resource, null));
                }
                break;
            // The default background is restored before the listener is called, so the listener
            // sees the button at rest; it fires on any release, even after the finger slides off.
            case MotionEvent.ACTION_UP:
                if (bg_default_resource > 0) {
                    layout_main.setBackground(getResources().getDrawable(bg_default_resource, null));
                }
                Log.d(TAG, "OnClickListener=>" + OnClickListener);
                if (OnClickListener != null) {
                    OnClickListener.OnClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (bg_default_resource > 0) {
                    layout_main.setBackground(getResources().getDrawable(bg_default_resource, null));
                }
                break;
        }
        // Consuming every event keeps this view receiving the rest of the gesture and stops View's
        // own click handling, so clicks arrive only through CTAButton.OnClickListener.
        return true;
    }

    /**
     * This overload takes the custom interface; a View.OnClickListener set through the inherited
     * method is never reached, because onTouch consumes the events.
     */
    public void setOnClickListener(CTAButton.OnClickListener listener) {
        Log.d(TAG, "setOnClickListener=>" + listener);
        this.OnClickListener = listener;
    }

    public interface OnClickListener {
        void OnClick(CTAButton view);
    }

    public void startLoading() {
        // Calling stopLoading first clears any running animation and reapplies setUpView, so a
        // second call starts from a clean state; the lines after it override its visibilities.
        stopLoading();
        img.setImageResource(icon_loading_resource);
        img.startAnimation(mGeneralUtil.getLoadingAnim());
        img.setVisibility(View.VISIBLE);
        txt.setVisibility(View.GONE);
        img_icon_left.setVisibility(View.GONE);

        // With the touch listener detached, taps during loading do nothing until stopLoading
        // reattaches it.
        this.setOnTouchListener(null);
    }

    public void stopLoading() {
        img.clearAnimation();
        this.setOnTouchListener(this);
        // setUpView restores the icons, visibilities and colours from the current fields, so any
        // setter called during loading takes effect here.
        setUpView();
    }

    /**
     * Unlike startLoading, this leaves the label and the main image as they are and spins only the
     * left icon.
     */
    public void startLoadingByLeft() {
        img_icon_left.setImageResource(icon_loading_resource);
        img_icon_left.startAnimation(mGeneralUtil.getLoadingAnim());
        img_icon_left.setVisibility(View.VISIBLE);

        this.setOnTouchListener(null);
    }

    public void stopLoadingByLeft() {
        img_icon_left.clearAnimation();
        this.setOnTouchListener(this);
        setUpView();
    }

    @Override
    public void setEnabled(boolean isEnable) {
        // The platform passes touches to an OnTouchListener only while the view is enabled, so
        // disabling also stops onTouch; the 0.6 alpha is the only visual cue.
        super.setEnabled(isEnable);
        if (isEnable) {
            layout_main.setAlpha(1f);
        } else {
            layout_main.setAlpha(0.6f);
        }
    }

    /**
     * The setters store a value and return this for chaining, and none of them redraws, so end a
     * chain with resetLayout.
     */
    public CTAButton setBtnText(String text) {
        btn_text = text;
        return this;
    }

    public CTAButton setBtnMode(int mode) {
        btn_mode = mode;
        return this;
    }

    public CTAButton setDisplayMode(int mode) {
        display_mode = mode;
        return this;
    }

    public CTAButton setIconLfet(int resource) {
        icon_left_resource = resource;
        return this;
    }

    public CTAButton setMainIcon(int resource) {
        icon_resource = resource;
        return this;
    }

    /**
     * Detaches or reattaches onTouch without changing the look; a later stopLoading call
     * reattaches it regardless.
     */
    public CTAButton enabledClick(boolean enable) {
        if (enable) {
            this.setOnTouchListener(this);
        } else {
            this.setOnTouchListener(null);
        }
        return this;
    }

    public int getBtnMode() {
        return btn_mode;
    }

    public void resetLayout() {
        setUpView();
    }

    /**
     * Animates this view's weight in its parent over 500 ms. inflate with this as the root returns
     * this button, so rootView's params come from the parent and must be
     * LinearLayout.LayoutParams. For example, start 1 and end 0 give a weight of 0.5 at 250 ms,
     * and requestLayout on each frame makes the parent re-measure.
     */
    public void changeWeightByAnim(float start, float end) {
        ValueAnimator valueAnim = ValueAnimator.ofFloat(start, end);
        valueAnim.setDuration(500);
        valueAnim.setInterpolator(new LinearInterpolator());
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.d(TAG, "onAnimationUpdate:" + animation.getAnimatedValue());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                params.weight = (float) animation.getAnimatedValue();
                rootView.requestLayout();
            }
        });
        valueAnim.start();
    }

    /**
     * Shows a completed state for 1.1 seconds, with positive colours, a check icon on the left and
     * the action_completed text. It then restores the label, scheme and display mode captured
     * below.
     */
    public void chageToCommonPositive() {
        final String orginalBtnText = btn_text;
        final int orginalBtnMode = btn_mode;
        final int orginalDisplayMode = display_mode;

        btn_mode = CTAButton.MODE_Positive;
        display_mode = CTAButton.MODE_Display_Icon_Text;
        btn_text = mContext.getString(R.string.action_completed);
        icon_left_resource = R.drawable.ic_select;

        resetLayout();

        // 1.1秒後恢復原樣
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_mode = orginalBtnMode;
                display_mode = orginalDisplayMode;
                btn_text = orginalBtnText;
                resetLayout();
            }
        }, 1100);
    }
}
