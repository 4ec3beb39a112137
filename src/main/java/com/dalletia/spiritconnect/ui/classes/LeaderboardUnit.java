/*
 * Shows one machine's live stats on a leaderboard tile and restyles the tile for four modes:
 * ready, active, paused and empty. setData writes the nickname and one stat for each row of
 * layout_states. It then picks a blue, yellow or red status by comparing a chosen stat against two
 * thresholds. setUpView runs on creation and from setMode and applies the mode, plus the status
 * when the tile is active, so setData must come before setMode for a new status to show.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;

public class LeaderboardUnit extends ConstraintLayout {
    private String TAG = "view_board_unit";
    private ConstraintLayout layout_main;
    private LinearLayout layout_machine;
    private LinearLayout layout_pause;


    public static final int Mode_Ready = 0;
    public static final int Mode_Active = 1;
    public static final int Mode_Pause = 2;
    public static final int Mode_Empty = 3;
    /**
     * One of the Mode_ constants; any other value leaves the tile with only the reset visibility
     * and alpha.
     */
    private int mode = 0;


    public static final int Active_Status_Blue = 0;
    public static final int Active_Status_Yellow = 1;
    public static final int Active_Status_Red = 2;
    /**
     * One of the Active_Status_ constants; setData sets it, and it is read only when the mode is
     * active.
     */
    private int active_status = 0;


    private TextView txt_machine_nick_name;
    private LinearLayout layout_states;
    private ClassBoardData mData;
    private Context mContext;

    public LeaderboardUnit(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public LeaderboardUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView();

    }


    private void initView() {
        // Attaches the tile layout to this view as its root, so the lookups below find its
        // children.
        View view=inflate(mContext, R.layout.view_board_unit, this);

        layout_main = view.findViewById(R.id.layout_main);
        layout_machine = view.findViewById(R.id.layout_machine);
        layout_pause = view.findViewById(R.id.layout_pause);
        txt_machine_nick_name = view.findViewById(R.id.txt_machine_nick_name);
        layout_states = view.findViewById(R.id.layout_states);

        setUpView();

    }

    private void setUpView() {


        // Each call first hides layout_machine and layout_pause so that a previous mode's layout
        // does not stay visible.
        layout_machine.setVisibility(View.GONE);
        layout_pause.setVisibility(View.GONE);
        layout_main.setAlpha(1f);
        // Alpha is reset to full here, and only pause fades the tile to 0.5.
        switch (mode) {
            case Mode_Ready:

                txt_machine_nick_name.setTextColor(getContext().getColor(R.color.White));

                // Each row under layout_states is a LinearLayout whose child 1 is the number text;
                // setData uses child 0 as the icon and child 2 as the unit.
                for (int i = 0; i < layout_states.getChildCount(); i++) {
                    LinearLayout tmpUnit = (LinearLayout) layout_states.getChildAt(i);
                    TextView num = (TextView) tmpUnit.getChildAt(1);
                    num.setTextColor(getContext().getColor(R.color.Gray_08));

                }
                layout_main.setBackground(getContext().getDrawable(R.drawable.bg_r12_gray10));

                layout_machine.setVisibility(View.VISIBLE);


                break;
            case Mode_Active:

                for (int i = 0; i < layout_states.getChildCount(); i++) {
                    LinearLayout tmpUnit = (LinearLayout) layout_states.getChildAt(i);
                    TextView num = (TextView) tmpUnit.getChildAt(1);
                    num.setTextColor(getContext().getColor(R.color.White));

                }

                // A status outside the three constants changes neither the background nor the
                // nickname color.
                switch (active_status) {
                    case Active_Status_Blue:
                        layout_main.setBackground(getContext().getDrawable(R.drawable.bg_r12_gray10));
                        txt_machine_nick_name.setTextColor(getContext().getColor(R.color.Primary));

                        break;
                    case Active_Status_Yellow:
                        layout_main.setBackground(getContext().getDrawable(R.drawable.bg_r12_gray09));
                        txt_machine_nick_name.setTextColor(getContext().getColor(R.color.Yellow));
                        break;
                    case Active_Status_Red:
                        layout_main.setBackground(getContext().getDrawable(R.drawable.bg_r12_gray08));
                        txt_machine_nick_name.setTextColor(getContext().getColor(R.color.Multi_06));
                        break;

                }

                layout_machine.setVisibility(View.VISIBLE);

                break;
            // Pause and Empty leave the text colors as the last Ready or Active pass set them.
            case Mode_Pause:
                layout_main.setBackground(getContext().getDrawable(R.drawable.bg_r12_gray10));
                layout_main.setAlpha(0.5f);

                layout_pause.setVisibility(View.VISIBLE);

                break;
            case Mode_Empty:

                layout_main.setBackground(getContext().getDrawable(R.drawable.border_r12_w1_gray09));

                break;
        }

    }


    public void setMode(int mode) {
        this.mode = mode;
        setUpView();
    }


    public int getMode() {
        return this.mode;
    }

    /**
     * Stores data so the code below reads it through mData; data must not be null, since its
     * fields are read at once.
     */
    public void setData(ClassBoardData data) {
        mData = data;

        txt_machine_nick_name.setText(data.machine_nickname);


        // Needs an entry in lst_leaderboard_content for every row, and each entry is a stat code
        // that chooses what that row shows.
        for (int i = 0; i < layout_states.getChildCount(); i++) {
            LinearLayout tmpUnit = (LinearLayout) layout_states.getChildAt(i);
            ImageView icon = (ImageView) tmpUnit.getChildAt(0);
            TextView num = (TextView) tmpUnit.getChildAt(1);
            TextView unit = (TextView) tmpUnit.getChildAt(2);

            int state_type = data.lst_leaderboard_content.get(i);

            // Codes outside 0 to 5 leave the row as it was. When specificData is null the number
            // keeps its old text.
            switch (state_type) {
                case 0:// heart rate
                    icon.setImageResource(R.drawable.ic_hr);
                    if (mData.specificData != null) {
                        num.setText("" + mData.specificData.hr);
                    }
                    unit.setText("");
                    break;
                // Unlike the other stats, the Kcal unit is written only when specificData is
                // present.
                case 2:// calories
                    icon.setImageResource(R.drawable.ic_calories);
                    if (mData.specificData != null) {
                        num.setText("" + mData.specificData.calorie);
                        unit.setText("Kcal");
                    }
                    break;
                case 1:// distance in km or mi
                    icon.setImageResource(R.drawable.ic_distance);
                    if (mData.specificData != null) {
                        // When is_metric is set, the distance is shown as given with km; otherwise
                        // it is converted and shown with mi.
                        if (mData.is_metric) {
                            num.setText("" + mData.specificData.distance);
                        } else {

                            // Divides by 1.6 and rounds to the nearest whole number, so a distance
                            // of 10 shows as 6.
                            num.setText("" + Math.round(new Double(mData.specificData.distance) / 1.6));

                        }

                        if (mData.is_metric) {
                            unit.setText("km");
                        } else {
                            unit.setText("mi");

                        }

                    }
                    break;

                case 3:// speed (rpm)
                    icon.setImageResource(R.drawable.ic_speed);
                    if (mData.specificData != null) {
                        num.setText("" + mData.specificData.rpm);
                    }
                    unit.setText("");
                    break;
                case 4:// power (watt)
                    icon.setImageResource(R.drawable.ic_power);
                    if (mData.specificData != null) {
                        num.setText("" + mData.specificData.watt);
                    }
                    unit.setText("");
                    break;
                // No icon is set here, so the row keeps whatever icon it showed before.
                case 5:// resistance level
                    if (mData.specificData != null) {
                        num.setText("" + mData.specificData.resistance_level);
                    }
                    unit.setText("");
                    break;


            }

        }


        // Without specificData the status keeps its earlier value.
        if (mData.specificData != null) {
            int tmpHighLightVal = 0;
            // Code 0 compares rpm, 1 compares watt and 2 compares heart rate; any other code
            // compares 0.
            switch (mData.board_highlight_code) {
                case 0:
                    tmpHighLightVal=mData.specificData.rpm;

                    break;
                case 1:
                    tmpHighLightVal=mData.specificData.watt;

                    break;
                case 2:
                    tmpHighLightVal=mData.specificData.hr;

                    break;
            }



            // A value below highlight_val_1 is blue, a value from val_1 to val_2 inclusive is
            // yellow, and a value above val_2 is red. With thresholds 100 and 150, 99 gives blue,
            // 120 and 150 give yellow, and 151 gives red.
            if(tmpHighLightVal<mData.highlight_val_1){
                active_status=LeaderboardUnit.Active_Status_Blue;

            }else if(tmpHighLightVal>=mData.highlight_val_1 && tmpHighLightVal<=mData.highlight_val_2){
                active_status=LeaderboardUnit.Active_Status_Yellow;

            }else if(tmpHighLightVal>mData.highlight_val_2){
                active_status=LeaderboardUnit.Active_Status_Red;
            }


        }



    }
}
