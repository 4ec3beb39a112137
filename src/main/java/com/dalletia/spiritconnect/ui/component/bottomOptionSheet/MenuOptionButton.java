/*
 * A tappable option row built from the widget_button_menu_option layout: a separator, an icon and
 * a text inside a background container. Its look comes from two ints, btn_mode (a
 * MenuOptionBtnMode) and radius_mode (a MenuOptionRadiusMode). Each constructor and each state
 * change funnels into initModeResource, which picks text color, default and pressed backgrounds,
 * separator and icon visibility, and whether touches are handled; setUpView then applies them.
 * Only Normal and Close react to touch, showing the pressed background on down and calling the
 * OnClickListener on up. The bound MenuOptionInfo's isSelected flag is kept in step with the mode
 * by the changeTo methods.
 */
package com.dalletia.spiritconnect.ui.component.bottomOptionSheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;

public class MenuOptionButton extends LinearLayout implements View.OnTouchListener {
    private Context mContext;
    private static final String TAG = "widget_bt_menu_option";

    private ImageView img_separator;

    private LinearLayout layout_main;
    private ImageView img_icon;
    private TextView txtView;


    /**
     * Set by setOption; it stays null until then, which is why the changeTo methods check it
     * before writing isSelected.
     */
    private MenuOptionInfo optionInfo;
    /**
     * Text shown by setUpView; setOption replaces it with the option's text.
     */
    private String btn_text = "option";
    private int btn_mode = MenuOptionBtnMode.Normal;
    private int radius_mode = MenuOptionRadiusMode.None;
    private boolean isChecked = false;
    /**
     * These start as color ids; for the five known modes with a known radius mode,
     * initModeResource replaces them with drawable ids before setUpView reads them.
     */
    private int bg_default_resource = R.color.Gray_09;
    private int bg_pressed_resource = R.color.Gray_08;
    /**
     * This holds a color resource id, not a color value; setUpView resolves it through
     * getResources().getColor for both the text and the icon tint.
     */
    private int text_color = 0;

    /**
     * icon_resource is the resting icon; setLoadingAnim swaps in icon_loading_resource, and
     * stopLoading, changeToSelected and changeToSuccess put icon_resource back.
     */
    private int icon_resource = R.drawable.ic_select;
    private int icon_loading_resource = R.drawable.ic_loading;

    /**
     * This is the class's own listener type, so setOnClickListener below is an overload separate
     * from View's. It fires from onTouch on ACTION_UP, so it only fires in modes that install the
     * touch listener.
     */
    private OnClickListener onClickListener = null;
    public interface OnClickListener {
        public void onClick(MenuOptionButton view);
    }


    /**
     * Normal mode with square corners (radius None).
     */
    public MenuOptionButton(Context context) {
        super(context);
        mContext = context;

        btn_mode = MenuOptionBtnMode.Normal;
        radius_mode = MenuOptionRadiusMode.None;
        initView(mContext);
    }

    public MenuOptionButton(Context context, int rMode) {
        super(context);
        mContext = context;

        btn_mode = MenuOptionBtnMode.Normal;
        radius_mode = rMode;
        initView(mContext);
    }

    /**
     * The mode and radius codes are taken as given; a value outside the known codes leaves the
     * initial color-id backgrounds in place.
     */
    public MenuOptionButton(Context context, int mode, int rMode) {
        super(context);
        mContext = context;

        btn_mode = mode;
        radius_mode = rMode;
        initView(mContext);
    }

    // 建構子 用在建立預設的 button style 或 xml 中宣告時 使用
    public MenuOptionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Reads two styleable groups: index 2 of commonCustomBtn as the text, and indices 0 and 1
        // of menuOptionBtn as the mode and radius codes, each falling back to Normal and None.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.commonCustomBtn);
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.menuOptionBtn);

        String text = a.getString(2);
        btn_text = text;
        // Null or empty text falls back to "Option", capitalised unlike the field's initial
        // "option".
        if (btn_text == null || btn_text.isEmpty()) {
            btn_text = "Option";
        }

        btn_mode = b.getInt(0, MenuOptionBtnMode.Normal);
        radius_mode = b.getInt(1, MenuOptionRadiusMode.None);
        initView(context);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * LinearLayout. It must run before initModeResource, which dereferences the four views found
     * here.
     */
    private void initView(Context context) {
        View view = inflate(getContext(), R.layout.widget_button_menu_option, this);
        img_separator = view.findViewById(R.id.img_separator);
        layout_main = view.findViewById(R.id.layout_main);
        img_icon = view.findViewById(R.id.img_icon);
        txtView = view.findViewById(R.id.txt);

        img_icon.setImageResource(icon_resource);

        // The separator starts hidden; only the None and Bottom radius modes make it visible in
        // initModeResource.
        img_separator.setVisibility(GONE);
        initModeResource();
    }

    /**
     * Maps the pair (btn_mode, radius_mode) to resources. For example, Close with radius Top gives
     * Negative text on bg_r16_top_gray10, pressing to bg_r16_top_gray09, with the icon hidden and
     * touch on. Every call ends in setUpView, so each state change repaints at once.
     */
    private void initModeResource() {
        switch (btn_mode) {
            case MenuOptionBtnMode.Normal:
                text_color = R.color.Primary;
                if (radius_mode == MenuOptionRadiusMode.None) {
                    bg_default_resource = R.drawable.bg_gray09;
                    bg_pressed_resource = R.drawable.bg_gray08;
                    img_separator.setVisibility(VISIBLE);
                } else if (radius_mode == MenuOptionRadiusMode.Normal) {
                    bg_default_resource = R.drawable.bg_r16_gray09;
                    bg_pressed_resource = R.drawable.bg_r16_gray08;
                } else if (radius_mode == MenuOptionRadiusMode.Top) {
                    bg_default_resource = R.drawable.bg_r16_top_gray09;
                    bg_pressed_resource = R.drawable.bg_r16_top_gray08;
                } else if (radius_mode == MenuOptionRadiusMode.Bottom) {
                    bg_default_resource = R.drawable.bg_r16_bottom_gray09;
                    bg_pressed_resource = R.drawable.bg_r16_bottom_gray08;
                    img_separator.setVisibility(VISIBLE);
                }
                // Normal and Close are the only interactive modes. Registering this as the touch
                // listener again also restores touch handling after leaving Success, Selected or
                // Loading.
                img_icon.setVisibility(GONE);
                setOnTouchListener(this);
                break;

            case MenuOptionBtnMode.Close:
                text_color = R.color.Negative;
                if (radius_mode == MenuOptionRadiusMode.None) {
                    bg_default_resource = R.drawable.bg_gray10;
                    bg_pressed_resource = R.drawable.bg_gray09;
                    img_separator.setVisibility(VISIBLE);
                } else if (radius_mode == MenuOptionRadiusMode.Normal) {
                    bg_default_resource = R.drawable.bg_r16_gray10;
                    bg_pressed_resource = R.drawable.bg_r16_gray09;
                } else if (radius_mode == MenuOptionRadiusMode.Top) {
                    bg_default_resource = R.drawable.bg_r16_top_gray10;
                    bg_pressed_resource = R.drawable.bg_r16_top_gray09;
                } else if (radius_mode == MenuOptionRadiusMode.Bottom) {
                    bg_default_resource = R.drawable.bg_r16_bottom_gray10;
                    bg_pressed_resource = R.drawable.bg_r16_bottom_gray09;
                    img_separator.setVisibility(VISIBLE);
                }
                img_icon.setVisibility(GONE);
                setOnTouchListener(this);
                break;

            case MenuOptionBtnMode.Success:
                text_color = R.color.Positive_Bright;
                // A color id used as a drawable fallback, kept only when radius_mode matches none
                // of the four values below.
                bg_default_resource = R.color.Positive_Dark;
                // No pressed look is needed: this mode removes the touch listener below, so
                // onTouch never reads this zero.
                bg_pressed_resource = 0;

                if (radius_mode == MenuOptionRadiusMode.None) {
                    bg_default_resource = R.drawable.bg_postive_dark;
                    img_separator.setVisibility(VISIBLE);
                } else if (radius_mode == MenuOptionRadiusMode.Normal) {
                    bg_default_resource = R.drawable.bg_r16_postive_dark;
                } else if (radius_mode == MenuOptionRadiusMode.Top) {
                    bg_default_resource = R.drawable.bg_r16_top_postive_dark;
                } else if (radius_mode == MenuOptionRadiusMode.Bottom) {
                    bg_default_resource = R.drawable.bg_r16_bottom_postive_dark;
                    img_separator.setVisibility(VISIBLE);
                }
                img_icon.setVisibility(VISIBLE);

                // A display-only state: without the touch listener, taps neither change the
                // background nor call onClickListener.
                setOnTouchListener(null);
                break;
            case MenuOptionBtnMode.Selected:
                text_color = R.color.Gray_06;
                bg_pressed_resource = 0;

                if (radius_mode == MenuOptionRadiusMode.None) {
                    bg_default_resource = R.drawable.bg_gray09;
                    img_separator.setVisibility(VISIBLE);
                } else if (radius_mode == MenuOptionRadiusMode.Normal) {
                    bg_default_resource = R.drawable.bg_r16_gray09;
                } else if (radius_mode == MenuOptionRadiusMode.Top) {
                    bg_default_resource = R.drawable.bg_r16_top_gray09;
                } else if (radius_mode == MenuOptionRadiusMode.Bottom) {
                    bg_default_resource = R.drawable.bg_r16_bottom_gray09;
                    img_separator.setVisibility(VISIBLE);
                }
                // The icon shows icon_resource, tinted by setUpView with the same Gray_06 as the
                // text.
                img_icon.setVisibility(VISIBLE);

                setOnTouchListener(null);
                break;
            case MenuOptionBtnMode.Loading:
                text_color = R.color.White;
                bg_pressed_resource = 0;

                if (radius_mode == MenuOptionRadiusMode.None) {
                    bg_default_resource = R.drawable.bg_gray08;
                    img_separator.setVisibility(VISIBLE);
                } else if (radius_mode == MenuOptionRadiusMode.Normal) {
                    bg_default_resource = R.drawable.bg_r16_gray08;
                } else if (radius_mode == MenuOptionRadiusMode.Top) {
                    bg_default_resource = R.drawable.bg_r16_top_gray08;
                } else if (radius_mode == MenuOptionRadiusMode.Bottom) {
                    bg_default_resource = R.drawable.bg_r16_bottom_gray08;
                    img_separator.setVisibility(VISIBLE);
                }
                // Loading swaps the icon to icon_loading_resource and starts it spinning.
                setLoadingAnim();
                img_icon.setVisibility(VISIBLE);

                setOnTouchListener(null);
                break;
        }

        setUpView();

    }

    /**
     * Applies the chosen resources: the icon is tinted with the text color and the default
     * background is set. The getColor and getDrawable overloads that take a theme need API 23 or
     * newer.
     */
    private void setUpView() {
        Log.d(TAG, "btn_mode:" + btn_mode);
        img_icon.setColorFilter(getResources().getColor(text_color, null));
        txtView.setTextColor(getResources().getColor(text_color, null));
        txtView.setText(btn_text);
        layout_main.setBackground(getResources().getDrawable(bg_default_resource, null));

    }

    /**
     * Spins the icon about its own centre (pivot 0.5, 0.5 relative to itself), one full turn every
     * 1100 ms, repeating forever at constant speed. It keeps spinning until stopLoading,
     * changeToSelected or changeToSuccess clear the animation.
     */
    private void setLoadingAnim() {

        RotateAnimation an = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        an.setDuration(1100);               // 設置動畫的持續時間
        an.setRepeatCount(Animation.INFINITE);                  // 設置動畫的重複次數
        an.setFillAfter(true);               // 設置動畫結束之後的狀態是否是動畫的最終狀態，true，表示是保持動畫結束時的最後一幀的狀態
        an.setInterpolator(new LinearInterpolator()); // 不停顿匀速旋转


        img_icon.setImageResource(icon_loading_resource);

        img_icon.startAnimation(an);        // 開始動畫
    }

    /**
     * Provides its own press feedback: down shows the pressed background, up restores the default
     * and fires the click, and cancel restores without clicking. Returning true consumes every
     * event, so the View's own click handling never sees them. ACTION_UP makes no bounds check, so
     * any lift after a down counts as a click.
     */
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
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

        return true;
    }

    public void setOnClickListener(OnClickListener listener){
        onClickListener = listener;
    }


    /**
     * setLoadingAnim swaps in the spinner first, then the Loading branch of initModeResource
     * applies the gray background, shows the icon and removes the touch listener.
     */
    public void startLoading() {
        setLoadingAnim();
        btn_mode = MenuOptionBtnMode.Loading;
        initModeResource();
    }

    /**
     * Always returns to Normal, whatever the mode was before startLoading.
     */
    public void stopLoading() {
        img_icon.clearAnimation();  //把动画停止掉，已经执行完的不会停止
        // Puts back the resting icon replaced by setLoadingAnim; Normal mode then hides it anyway.
        img_icon.setImageResource(icon_resource);
        btn_mode = MenuOptionBtnMode.Normal;

        initModeResource();
    }
    /**
     * Clears the bound option's isSelected and restores Normal styling and touch handling; the
     * icon is only hidden, not reset.
     */
    public void changeToNormal() {
        btn_mode = MenuOptionBtnMode.Normal;

        if(optionInfo != null) {
            optionInfo.isSelected = false;
        }

        initModeResource();
    }
    /**
     * Stops any spinner and restores icon_resource before switching, so going from Loading to
     * Selected shows the resting icon. Selected removes touch handling, so the row ignores taps
     * until it is reset.
     */
    public void changeToSelected() {
        img_icon.clearAnimation();
        img_icon.setImageResource(icon_resource);
        btn_mode = MenuOptionBtnMode.Selected;
        if(optionInfo != null) {
            optionInfo.isSelected = true;
        }
        initModeResource();
    }
    /**
     * Marks the option as selected just like changeToSelected, but getMode then reports Success,
     * which OptionSheetDialog.getSelected does not match.
     */
    public void changeToSuccess() {
        img_icon.clearAnimation();
        img_icon.setImageResource(icon_resource);
        btn_mode = MenuOptionBtnMode.Success;
        if(optionInfo != null) {
            optionInfo.isSelected = true;
        }
        initModeResource();
    }

    /**
     * Binds the option and repaints with its text. The mode is not read from the option, so a true
     * isSelected does not restyle the button by itself. A null option throws when its text is
     * read. Returns this so calls can be chained.
     */
    public MenuOptionButton setOption(MenuOptionInfo option) {
        optionInfo = option;
        btn_text = optionInfo.text;
        initModeResource();
        return this;
    }

    public MenuOptionInfo getOption() {
        return optionInfo;
    }


    // 取得現在的幾種模式
    public int getMode() {
        return btn_mode;
    }
}
