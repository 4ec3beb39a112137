/*
 * A push button with optional left and right icons and a label, styled by one of two modes. The
 * constructor reads the icons, mode and label from XML attributes and inflates the layout.
 * initResource then resolves the mode's text colour and background ids, and initView applies them.
 * onTouch shows the pressed background on down, restores it on up or cancel, and calls the
 * registered listener on up. startLoading and stopLoading swap the icons for a loading image and
 * detach or reattach the touch listener.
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

public class RasiedButton extends BaseButton implements View.OnTouchListener {
    /**
     * Mode values are read from index 0 of the rasiedBtn styleable; initResource maps each one to
     * a text colour and two backgrounds.
     */
    private static final int MODE_Primary = 0;
    private static final int MODE_Dark = 1;

    private LinearLayout layout;
    private ImageView icon_left;
    private ImageView icon_right;
    private TextView txt;

    private String TAG = "btn_flat";

    private String btn_text = "";

    private int mode = MODE_Primary;

    /**
     * Zero means no icon: initView hides the matching ImageView and the loading methods skip it.
     */
    private int icon_left_resource = 0;
    private int icon_right_resource = 0;
    private int icon_loading_resource = R.drawable.ic_loading;

    /**
     * These stay zero until initResource runs; text_color holds a resolved colour, while the two
     * bg fields hold drawable ids.
     */
    private int text_color = 0;
    private int bg_default = 0;
    private int bg_pressed = 0;


    public RasiedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "RasiedButton init");

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.commonCustomBtn);
        final TypedArray raisedBtn = context.obtainStyledAttributes(attrs, R.styleable.rasiedBtn);

        // Attributes are read before inflating because initResource, called once the views are
        // bound, already needs them. Indices 3 and 4 give the left and right icons.
        icon_left_resource = typedArray.getResourceId(3, 0);
        icon_right_resource = typedArray.getResourceId(4, 0);
        mode = raisedBtn.getInt(0, MODE_Primary);
        btn_text = typedArray.getString(2);



        View v = inflate(getContext(), R.layout.widget_button_raised, this);

        layout = v.findViewById(R.id.layout);
        icon_left = v.findViewById(R.id.icon_left);
        icon_right = v.findViewById(R.id.icon_right);
        txt = v.findViewById(R.id.txt);


        initResource();

        this.setOnTouchListener(this);
    }

    private void initResource() {
        // Any mode other than these two leaves the previous colour and backgrounds in place.
        switch (mode) {
            case MODE_Primary:
                text_color = getResources().getColor(R.color.White, null);
                bg_default = R.drawable.bg_r12_primary;
                bg_pressed = R.drawable.bg_r12_primary_dark60;
                break;
            case MODE_Dark:
                text_color = getResources().getColor(R.color.Primary, null);
                bg_default = R.drawable.bg_r12_gray09;
                bg_pressed = R.drawable.bg_r12_gray10;
                break;
        }

        initView();
    }

    /**
     * Rebuilds the whole look from the fields, so each setter below can change one field and call
     * initResource to refresh everything. Icons are tinted with the text colour; for example, in
     * MODE_Dark both icons and the label take the Primary colour.
     */
    private void initView() {

        layout.setBackground(getResources().getDrawable(bg_default, null));


        if (icon_left_resource == 0) {
            icon_left.setVisibility(GONE);
        } else {
            icon_left.setVisibility(VISIBLE);
            icon_left.setImageResource(icon_left_resource);
            icon_left.setColorFilter(text_color);
        }

        if (icon_right_resource == 0) {
            icon_right.setVisibility(GONE);
        } else {
            icon_right.setVisibility(VISIBLE);
            icon_right.setImageResource(icon_right_resource);
            icon_right.setColorFilter(text_color);
        }

        // A null or empty label falls back to a fixed placeholder text.
        if (btn_text != null && !btn_text.isEmpty()) {
            txt.setText(btn_text);
        } else {
            txt.setText("Rasied Button");
        }
        txt.setTextColor(text_color);

    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                layout.setBackground(getResources().getDrawable(bg_pressed, null));
                break;

            case MotionEvent.ACTION_UP:
                layout.setBackground(getResources().getDrawable(bg_default, null));

                if (OnClickListener != null) {
                    OnClickListener.onClick(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                layout.setBackground(getResources().getDrawable(bg_default, null));

                break;

        }


        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture routed to
        // this listener.
        return true;
    }

    private RasiedButton.OnClickListener OnClickListener = null;

    public interface OnClickListener {
        void onClick(RasiedButton button);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.OnClickListener = onClickListener;
    }


    /**
     * Shows the pressed background and replaces only icons that exist with the loading image; with
     * no icons, only the background changes. Removing the touch listener blocks clicks until
     * stopLoading.
     */
    public void startLoading() {
        layout.setBackground(getResources().getDrawable(bg_pressed, null));

        if (icon_left_resource != 0) {
            icon_left.setImageResource(icon_loading_resource);
            icon_left.setAnimation(mGeneralUtil.getLoadingAnim());
        }

        if (icon_right_resource != 0) {
            icon_right.setImageResource(icon_loading_resource);
            icon_right.setAnimation(mGeneralUtil.getLoadingAnim());
        }


        this.setOnTouchListener(null);
    }

    /**
     * Puts back the stored icon ids instead of rerunning initView, so text and mode are left as
     * they are.
     */
    public void stopLoading() {
        layout.setBackground(getResources().getDrawable(bg_default, null));
        if (icon_left_resource != 0) {
            icon_left.setImageResource(icon_left_resource);
            icon_left.clearAnimation();
        }
        if (icon_right_resource != 0) {
            icon_right.setImageResource(icon_right_resource);
            icon_right.clearAnimation();
        }
        this.setOnTouchListener(this);
    }


    /**
     * Each setter reruns initResource, which redraws every view, including the default background.
     */
    public void setMode(int mode) {
        this.mode = mode;
        initResource();
    }

    public void setIconLeftResource(int res) {
        this.icon_left_resource = res;
        initResource();
    }

    public void setText(String text) {
        btn_text = text;
        initResource();
    }


}
