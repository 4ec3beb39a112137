/*
 * A touch-driven tile that shows a character's avatar, name and an optional corner state icon,
 * styled by one of six modes. The current mode picks a set of resource IDs (backgrounds, icon,
 * colors, alpha) in initGuidelines, and setUpView applies their default values; a value of 0 means
 * the mode does not use that property. On touch down the pressed values are applied. On release
 * the default values return, the mode toggles between Edit and Remove or between Select_off and
 * Select_on, and then the click listener is called. setData supplies the character and sets the
 * self and admin flags that a parent can read.
 */
package com.dalletia.spiritconnect.ui.character;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.MyCircleImageView;

//*********************************************************************
// Single Button
//*********************************************************************
public class CharacterButton extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = "widget_character_bt";

    // view elements
    private ConstraintLayout layout_state;
    private ImageView icon_state;
    private MyCircleImageView img_avatar;
    private TextView txt_name;
    private ImageView img_add;

    // context
    private Context mContext;

    // focus guidelines for selected effect
    private int state_default_bg = 0;
    /**
     * Each field here holds a drawable or color resource ID chosen per mode; 0 means the mode
     * leaves that property unset, and every check below tests for a value above 0.
     */
    private int state_pressed_bg = 0;
    private int state_icon_resource = 0;
    private int state_icon_color = 0;
    private int avatar_border_default_color = 0;
    private int avatar_border_pressed_color = 0;
    private int avatar_bg_default_resource = 0;
    private int avatar_bg_pressed_resource = 0;
    /**
     * Alpha values follow the same rule: 0 means unset, which setUpView turns into full opacity
     * 1f.
     */
    private float avatar_default_alph = 0;
    private float avatar_pressed_alph = 0;
    private int text_default_color = 0;
    private int text_pressed_color = 0;

    // status
    public static final int Mode_None = 0;          //  no function
    public static final int Mode_Edit = 1;          //  Edit
    public static final int Mode_Remove = 2;        //  Remove
    public static final int Mode_Add = 3;           //  Add
    public static final int Mode_Select_off = 4;    //  Select (off)
    public static final int Mode_Select_on = 5;     //  Select (on)

    /**
     * The XML constructor reads this from the roleBtn attributes; otherwise it starts as
     * Mode_None. Change it only through setMode so the look is rebuilt.
     */
    private int mode = Mode_None;

    /**
     * Label shown by setUpView; setData stores the character's name here and Mode_Add replaces it
     * with name_for_add_mode.
     */
    private String name = "name";
    /**
     * Filled from a string resource in initView and replaceable through setNameForAddMode.
     */
    private String name_for_add_mode = "";

    // data
    private CharacterData mCharacterInfo = null;

    /**
     * Set by setData from is_self and user_role; CharacterGroup reads both to keep such tiles out
     * of Mode_Edit.
     */
    public boolean isAuthSelf = false;
    public boolean isAdmin = false;

    private OnClickListener onClickListener = null;

    // Defines callbacks for button click events
    public interface OnClickListener {
        void onClick(CharacterButton btn);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the whole gesture, so ACTION_UP still arrives after ACTION_DOWN.
        // The release restores and toggles the mode before the listener runs, so the listener sees
        // the new mode: an Edit tile is already Mode_Remove when onClick is called.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changeViewStateOnTouch(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture rebuilds the current mode's default look without toggling or
                // calling the listener.
                initGuidelines();
                break;
            case MotionEvent.ACTION_UP:
                changeViewStateOnTouch(false);
                if (onClickListener != null) {
                    onClickListener.onClick(this);
                }
                break;
        }
        return true;
    }

    public CharacterButton(Context context) {
        super(context);

        Log.d(TAG, "StaffRoleButton");

        this.mContext = context;

        // init view
        initView();

        // init guildelines
        initGuidelines();

        // init events
        setOnTouchListener(this);
    }

    public CharacterButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.d(TAG, "StaffRoleButton AttributeSet");

        this.mContext = context;

        //  get attributes
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.roleBtn);
        // Reads the first attribute of the roleBtn styleable as the mode, defaulting to Mode_None;
        // it must be read before initView and initGuidelines so the first styling uses it.
        mode = ta.getInt(0, 0);

        // init view
        initView();

        // init guildelines
        initGuidelines();

        // init events
        setOnTouchListener(this);
    }

    /**
     * init view elements
     */
    private void initView() {
        // Inflates the item layout into this LinearLayout; every later method uses these view
        // fields, so this must run before initGuidelines.
        View v = inflate(getContext(), R.layout.view_character_item, this);

        img_avatar = v.findViewById(R.id.img_avatar);
        txt_name = v.findViewById(R.id.txt_name);
        layout_state = v.findViewById(R.id.layout_state);

        icon_state = v.findViewById(R.id.icon_state);

        img_add = v.findViewById(R.id.img_add);

        name_for_add_mode = getResources().getString(R.string.assign___);
    }

    /**
     * init focus guidelines for selected
     */
    private void initGuidelines() {
        Log.d(TAG, "===== initGuidelines =====");
        Log.d(TAG, "mode:" + mode);
        Log.d(TAG, "mCharacterInfo:" + mCharacterInfo);


        // Every field is reset first so no value from the previous mode carries into the new one;
        // the state icon tint defaults to white and only Remove overrides it.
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
        text_default_color = 0;
        text_pressed_color = 0;

        // Each mode from 0 to 5 assigns text_default_color, which setUpView passes to getColor
        // without a zero check.
        switch (mode) {
            case Mode_Edit: {
                // state
                state_default_bg = R.drawable.bg_r12_negative;
                state_pressed_bg = R.drawable.bg_r12_negative_bright;
                state_icon_resource = R.drawable.ic_minus;

                // text
                text_default_color = R.color.Gray_05;
            }
            break;
            case Mode_Remove: {
                // state
                state_default_bg = R.drawable.bg_r12_gray09;
                state_pressed_bg = R.drawable.bg_r12_gray08;
                state_icon_resource = R.drawable.ic_re;
                state_icon_color = R.color.Primary;

                // text
                text_default_color = R.color.Gray_07;
                // Remove dims the avatar to 40% and shows it fully while pressed.
                avatar_default_alph = 0.4f;
                avatar_pressed_alph = 1.0f;
            }
            break;
            case Mode_Add: {
                // avatar
                avatar_bg_default_resource = R.drawable.bg_r40_gray10_dash;
                avatar_bg_pressed_resource = R.drawable.bg_r40_gray09_dash;

                text_default_color = R.color.Gray_05;

                // text
                name = name_for_add_mode;
            }
            break;
            case Mode_Select_off: {
                // avatar
                avatar_default_alph = 0.4f;
                avatar_pressed_alph = 1.0f;

                // text
                text_default_color = R.color.Gray_07;
                text_pressed_color = R.color.Gray_05;
            }
            break;
            case Mode_Select_on: {
                // bg
                state_default_bg = R.drawable.bg_r12_primary;
                state_pressed_bg = R.drawable.bg_r12_primary_bright;
                state_icon_resource = R.drawable.ic_select;

                // border
                avatar_border_default_color = R.color.Primary;
                avatar_border_pressed_color = R.color.Primary_Bright;

                // text
                text_default_color = R.color.White;
                text_pressed_color = R.color.White;
            }
            break;
            case Mode_None:
                // text
                text_default_color = R.color.Gray_05;
                break;
        }


        // Applies the default values at once; the pressed values are used only by
        // changeViewStateOnTouch.
        setUpView();
    }


    private void setUpView() {
        //------------------------------------------------
        // state
        //------------------------------------------------
        if (state_icon_resource == 0) {
            // state
            layout_state.setVisibility(GONE);
        } else {
            // state
            layout_state.setVisibility(VISIBLE);
            // The state badge appears only in modes with an icon (Edit, Remove, Select_on); all
            // other modes hide it with GONE.
            layout_state.setBackground(getResources().getDrawable(state_default_bg, null));
            icon_state.setImageResource(state_icon_resource);
            icon_state.setColorFilter(getResources().getColor(state_icon_color, null));
        }

        //------------------------------------------------
        // avatar
        //------------------------------------------------
        if (mode == Mode_Add) {
            // Add mode shows the dashed background and the img_add overlay; other modes clear the
            // background and hide the overlay.
            if (avatar_bg_default_resource > 0) {
                img_avatar.setBackground(getResources().getDrawable(avatar_bg_default_resource, null));
            }

            img_avatar.setResource(0);
            img_add.setVisibility(VISIBLE);
        } else {
            img_avatar.setBackground(null);
            img_add.setVisibility(GONE);
        }
        // An unset alpha becomes full opacity, so going from Remove (0.4) to Edit brightens the
        // avatar again.
        if (avatar_default_alph > 0) {
            img_avatar.setAlpha(avatar_default_alph);
        } else {
            img_avatar.setAlpha(1f);
        }
        if (avatar_border_default_color > 0) {
            img_avatar.setBorderColor(getResources().getColor(avatar_border_default_color, null));
        } else {
            // Modes without a border color pass 0 here.
            img_avatar.setBorderColor(0);
        }


        //------------------------------------------------
        // text
        //------------------------------------------------
        txt_name.setText(name);
        txt_name.setTextColor(getResources().getColor(text_default_color, null));
    }

    /**
     * If user press event
     *
     * @param isPressed press or unpress
     **/
    private void changeViewStateOnTouch(boolean isPressed) {
        // A press changes only properties whose pressed value is above 0: in Mode_Edit only the
        // state background brightens, and Mode_None shows no press effect.
        if (isPressed) {
            //------------------------------------------------
            // avatar
            //------------------------------------------------
            if (avatar_pressed_alph > 0) {
                img_avatar.setAlpha(avatar_pressed_alph);
            }

            //------------------------------------------------
            // state
            //------------------------------------------------
            if (state_pressed_bg > 0) {
                layout_state.setBackground(getResources().getDrawable(state_pressed_bg, null));
            }

            //------------------------------------------------
            // avatar border
            //------------------------------------------------
            if (avatar_border_pressed_color > 0) {
                img_avatar.setBorderColor(getResources().getColor(avatar_border_pressed_color, null));
            }

            //------------------------------------------------
            // avatar background
            //------------------------------------------------
            if (avatar_bg_pressed_resource > 0) {
                img_avatar.setBackground(getResources().getDrawable(avatar_bg_pressed_resource, null));
            }


            //------------------------------------------------
            // name
            //------------------------------------------------
            if (text_pressed_color > 0) {
                txt_name.setTextColor(getResources().getColor(text_pressed_color, null));
            }
        } else {
            //------------------------------------------------
            // avatar
            //------------------------------------------------
            if (avatar_default_alph > 0) {
                // The release restores the default values, again skipping zeros, before the toggle
                // below rebuilds the whole look for the four toggling modes.
                img_avatar.setAlpha(avatar_default_alph);
            }

            //------------------------------------------------
            // state
            //------------------------------------------------
            if (state_default_bg > 0) {
                layout_state.setBackground(getResources().getDrawable(state_default_bg, null));
            }

            //------------------------------------------------
            // avatar border
            //------------------------------------------------
            if (avatar_border_default_color > 0) {
                img_avatar.setBorderColor(getResources().getColor(avatar_border_default_color, null));
            }

            //------------------------------------------------
            // avatar background
            //------------------------------------------------
            if (avatar_bg_default_resource > 0) {
                img_avatar.setBackground(getResources().getDrawable(avatar_bg_default_resource, null));
            }

            //------------------------------------------------
            // name
            //------------------------------------------------
            if (text_default_color > 0) {
                txt_name.setTextColor(getResources().getColor(text_default_color, null));
            }

            //------------------------------------------------
            // toggle edit/remove and select on/off
            //------------------------------------------------
            switch (mode) {
                // Edit and Remove swap, and Select_off and Select_on swap; Mode_None and Mode_Add
                // keep their mode. setMode reruns initGuidelines, which reapplies every default.
                case Mode_Edit:
                    setMode(Mode_Remove);
                    break;
                case Mode_Remove:
                    setMode(Mode_Edit);
                    break;
                case Mode_Select_off:
                    setMode(Mode_Select_on);
                    break;
                case Mode_Select_on:
                    setMode(Mode_Select_off);
                    break;
                default:
                    break;
            }
        }
    }

    public void setData(CharacterData characterInfo) {
        // characterInfo must not be null, since its fields are read directly. Only the name and
        // avatar are refreshed here, not the mode styling.
        Log.d(TAG, "setData user_role:" + characterInfo.user_role);

        mCharacterInfo = characterInfo;

        // These flags are what CharacterGroup checks to put a tile in Mode_None instead of
        // Mode_Edit while editing.
        isAuthSelf = characterInfo.is_self;
        // user_role 2 is admin
        isAdmin = characterInfo.user_role == 2;


        // Kept in name so a later restyle through setUpView shows it again.
        name = characterInfo.full_name;
        // name
        txt_name.setText(name);

        img_avatar.set(characterInfo.photo_url, characterInfo.default_photo_name);
    }

    public CharacterData getData() {
        Log.d(TAG, "getData:" + mCharacterInfo);
        // Null for a tile never given data, such as the group's add tile.
        return mCharacterInfo;
    }

    //add listener
    public void setOnClickListener(OnClickListener listener) {
        // Replaces any previous listener; with null, onTouch skips the callback.
        this.onClickListener = listener;
    }

    public void setNameForAddMode(String name) {
        this.name_for_add_mode = name;
        // Restyling right away updates the label if the tile is already in Mode_Add; otherwise the
        // text is used when that mode is set.
        initGuidelines();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Every mode change rebuilds the default look through initGuidelines.
        initGuidelines();
    }

    public int getMode() {
        return mode;
    }
}
