/*
 * Shows one class's profile and lets the user edit it in place. It loads the class detail from the
 * API into a header with a stack of machine-map cards, a row of leaderboard-state buttons, three
 * highlight-range pickers and a grid of machine buttons. Each edit posts an update built from the
 * current widget state and then reloads the detail, so the server stays the source of truth. The
 * machine grid is rebuilt only after a machine edit is saved, because isReBindMachine gates it.
 * Results from the class-edit and add-machine pages come back through the back-stack saved state
 * and are read in onStart.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.MutableLiveData;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MachineInfoHead;
import com.dalletia.spiritconnect.data.apiModels.OrgClassDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgClassIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateClassInfoReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.machine.BoardStateButton;
import com.dalletia.spiritconnect.ui.machine.MachineButton;
import com.dalletia.spiritconnect.ui.machine.MachineData;
import com.dalletia.spiritconnect.ui.machine.MachineHighlighData;
import com.dalletia.spiritconnect.ui.machine.MachineHighlightPicker;
import com.dalletia.spiritconnect.ui.machine.MachineMapGrid;
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ClassesProfileFragment extends BaseFragment {
    /**
     * Keys that other pages write into this entry's saved-state handle; onStart reads each one and
     * removes it once handled.
     */
    public static String LiveDataKey_Back_From_Edit = "from_edit_machine";
    public static String LiveDataKey_Back_From_Add_Machine = "from_add_machine";

    private String TAG = "f_class_profile";

    private AppBarLayout appbar;
    private FlatButton btn_back;
    private ImageButton btn_class_edit, btn_del_class;
    private CTAButton btn_enter_class;

    private ConstraintLayout layout_header, layout_machine_map;
    private TextView txt_class_name, txt_class_status, txt_machine_amount, txt_method;
    private ImageView img_class_status;

    private LinearLayout layout_board_content;

    private OptionSheetDialog boardStateOptionDialog;
    /**
     * The leaderboard button that was last tapped; the option sheet's selection is applied to this
     * button.
     */
    private BoardStateButton selecteBoardStateBtn = null;

    private LinearLayout layout_highlight_picker;
    private MachineHighlightPicker picker_highlight_speed;
    private MachineHighlightPicker picker_highlight_power;
    private MachineHighlightPicker picker_highlight_heart;
    private ImageButton btn_edit_machine;
    private FlatButton btn_edit_machine_done;
    private GridLayout grid_machine;

    /**
     * Starts empty and is replaced in onCreate by the "class_id" argument; it is used for
     * navigation and the detail request.
     */
    private String mClass_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle that holds "class_id".
        mClass_id = getArguments().getString("class_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The inflated view is cached, so when the user comes back to this fragment the same
        // views, listeners and edit state are reused rather than built again.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_classes_profile, container, false);

        appbar = mRootView.findViewById(R.id.appbar);

        btn_back = mRootView.findViewById(R.id.btn_back);
        btn_class_edit = mRootView.findViewById(R.id.btn_class_edit);
        btn_class_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(ClassesEditFragment.Bundle_Class_ID, mClass_id);

                navController.navigate(R.id.nav_classes_edit, bundle);
            }
        });

        btn_del_class = mRootView.findViewById(R.id.btn_del_class);
        btn_del_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs only after the user confirms in the dialog.
                mMessageDialog.confirm(getString(R.string.classes_del_msg_title), getString(R.string.classes_del_msg_desc), new MessageDialog.OnOkClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        callDel();
                    }
                });
            }
        });
        initAppBar();


        btn_enter_class = mRootView.findViewById(R.id.btn_enter_class);
        btn_enter_class.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                Bundle bundle = new Bundle();
                bundle.putString("class_id", mClass_id);
                navController.navigate(R.id.nav_class_board, bundle);
            }
        });

        layout_header = mRootView.findViewById(R.id.layout_header);
        // The header background is cleared here and set later by initMachineMap once the class
        // colour is known.
        layout_header.setBackgroundResource(0);
        layout_machine_map = mRootView.findViewById(R.id.layout_machine_map);
        // Any placeholder children from the layout are dropped; the map cards are added only from
        // detail data.
        layout_machine_map.removeAllViews();
        txt_class_name = mRootView.findViewById(R.id.txt_class_name);
        img_class_status = mRootView.findViewById(R.id.img_class_status);
        txt_class_status = mRootView.findViewById(R.id.txt_class_status);
        txt_machine_amount = mRootView.findViewById(R.id.txt_machine_amount);
        txt_method = mRootView.findViewById(R.id.txt_method);

        // A single option sheet is shared by all leaderboard buttons; its options and listener are
        // reset each time it opens.
        boardStateOptionDialog = new OptionSheetDialog(mContext);

        layout_board_content = mRootView.findViewById(R.id.layout_board_content);
        // Every child of layout_board_content must be a BoardStateButton, or the cast throws.
        for (int i = 0; i < layout_board_content.getChildCount(); i++) {
            BoardStateButton btn = (BoardStateButton) layout_board_content.getChildAt(i);
            btn.setOnClickListener(new BoardStateButton.OnClickListener() {
                @Override
                public void onClick(BoardStateButton btn) {
                    // The tapped button is remembered before the sheet opens, because the sheet's
                    // callback has no other link to which button asked.
                    selecteBoardStateBtn = btn;
                    openBoardStateDialog();
                }
            });
        }

        layout_highlight_picker = mRootView.findViewById(R.id.layout_highlight_picker);
        picker_highlight_speed = mRootView.findViewById(R.id.picker_highlight_speed);
        picker_highlight_power = mRootView.findViewById(R.id.picker_highlight_power);
        picker_highlight_heart = mRootView.findViewById(R.id.picker_highlight_heart);
        initHighlightPicker();


        btn_edit_machine = mRootView.findViewById(R.id.btn_edit_machine);
        btn_edit_machine_done = mRootView.findViewById(R.id.btn_edit_machine_done);

        grid_machine = mRootView.findViewById(R.id.grid_machine);
        // Only listeners are wired here; the machine buttons are created later by bindMachines
        // once the detail arrives.
        initMachineGrid();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every time a view is created the detail is fetched again. The spinner started here is
        // stopped in the callDeatil callbacks.
        mMessageDialog.startLoading();
        callDeatil();
    }

    @Override
    public void onStart() {
        super.onStart();

        hideBottomMenu();

        // Results handed back from the edit and add-machine pages
        MutableLiveData<Boolean> _liveData_edit = navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData(LiveDataKey_Back_From_Edit);
        // getLiveData creates an empty entry when the key is absent, so a null value, not a null
        // LiveData, is what marks "no result".
        MutableLiveData<ArrayList<MachineData>> _liveData_add_machine = navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData(LiveDataKey_Back_From_Add_Machine);
        if (_liveData_add_machine != null && _liveData_add_machine.getValue() != null) {
            if (_liveData_add_machine.getValue().size() > 0) {
                addMoreMachines(_liveData_add_machine.getValue());
            }
            // The key is removed after it is handled so that a later onStart does not add the same
            // machines twice.
            navController.getCurrentBackStackEntry().getSavedStateHandle().remove(LiveDataKey_Back_From_Add_Machine);
        }
        Log.d(TAG, "liveData_edit:" + _liveData_edit);
        // A true flag means the class was edited elsewhere, so the detail is reloaded. The flag is
        // removed first so that the reload happens once.
        if (_liveData_edit != null && _liveData_edit.getValue() != null &&_liveData_edit.getValue() == true) {
            navController.getCurrentBackStackEntry().getSavedStateHandle().remove(LiveDataKey_Back_From_Edit);

            mMessageDialog.startLoading();
            callDeatil();
        }

    }


    /**
     * Switches the header buttons between a light look and a dark look depending on whether the
     * app bar is fully collapsed.
     */
    private void initAppBar() {
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapsed means the offset has used up the whole scroll range. For example, with
                // a range of 300 and an offset of -300 the edit button hides and the icons turn
                // gray; any other offset restores the white style.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    btn_class_edit.setVisibility(View.GONE);
                    btn_del_class.setColorFilter(getContext().getColor(R.color.Gray_05));
                    btn_back.changModeToGray();
                } else {
                    btn_class_edit.setVisibility(View.VISIBLE);
                    btn_del_class.setColorFilter(getContext().getColor(R.color.White));
                    btn_back.changModeToWhite();
                }
            }
        });
    }

    /**
     * Removes all map cards and adds them again on each call, so repeated detail loads do not pile
     * up cards.
     */
    private void initMachineMap(int machine_amount, String background_color) {
        layout_machine_map.removeAllViews();

        // The card colour and the header drawable both come from the class's hex colour; the
        // header drawable also depends on whether the device is a tablet.
        int backgroundColor = mConversionUtil.getClassColorResourceByHex(background_color);
        int backgroundDrawable = mConversionUtil.getClassBgDrawableResourceByHex(background_color, mGeneralUtil.isTablet());
        layout_header.setBackground(getResources().getDrawable(backgroundDrawable, null));

        int width = mGeneralUtil.convertDpToPixel(200);
        int marginY = mGeneralUtil.convertDpToPixel(8);
        int marginX = mGeneralUtil.convertDpToPixel(24);

        // Each map grid shows up to 12 machines
        int map_num = machine_amount / 12;
        int last_map_num = machine_amount % 12;
        // Rounds up to whole cards, with at least one card. For example, 30 machines gives 2 full
        // cards plus a remainder of 6, so 3 cards; 24 gives exactly 2 cards; 0 gives one card that
        // shows 0 machines.
        if (last_map_num > 0) {
            map_num++;
        } else {
            if (map_num == 0) {
                map_num = 1;
            }
        }

        Log.d(TAG, "map_num:" + map_num);
        Log.d(TAG, "last_map_num:" + last_map_num);

        for (int i = 0; i < map_num; i++) {
            int num = 0;
            if (machine_amount == 0) {
                num = 0;
            } else {
                // Only the last card holds the remainder, and only when the remainder is non-zero;
                // every other card is full at 12.
                if (last_map_num > 0 && i == map_num - 1) {
                    num = last_map_num;
                } else {
                    num = 12;
                }
            }
            MachineMapGrid grid = new MachineMapGrid(getContext(), backgroundColor, num);
            grid.setId(View.generateViewId());
            grid.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout_machine_map.addView(grid);


            // The set is cloned after addView so that it includes the new card; applying it
            // without the card would drop the card's constraints.
            ConstraintSet set = new ConstraintSet();
            set.clone(layout_machine_map);
            set.connect(grid.getId(), ConstraintSet.LEFT, layout_machine_map.getId(), ConstraintSet.LEFT);
            set.connect(grid.getId(), ConstraintSet.TOP, layout_machine_map.getId(), ConstraintSet.TOP);
            // Each card is pinned to the top-left corner and moved by its index, giving a cascade:
            // card i sits 24dp×i to the right and 8dp×i down.
            set.setMargin(grid.getId(), ConstraintSet.LEFT, marginX * i);
            set.setMargin(grid.getId(), ConstraintSet.TOP, marginY * i);
            set.applyTo(layout_machine_map);
        }
    }

    /**
     * Offers only the modes that no leaderboard button shows yet, including the tapped button's
     * own mode, so picking an option never produces a duplicate mode.
     */
    private void openBoardStateDialog() {
        ArrayList<Integer> current_modes = getCurrentBoardStates();

        List<MenuOptionInfo> items = new ArrayList<>();

        // The mode codes 0 to 5 are paired with their labels here; the option value carries the
        // code as a string, which onSelected parses back.
        if (current_modes.indexOf(0) == -1) {
            items.add(new MenuOptionInfo(getString(R.string.board_state_heart), "0"));
        }
        if (current_modes.indexOf(4) == -1) {
            items.add(new MenuOptionInfo(getString(R.string.board_state_power), "4"));
        }
        if (current_modes.indexOf(2) == -1) {
            items.add(new MenuOptionInfo(getString(R.string.board_state_calories), "2"));
        }
        if (current_modes.indexOf(1) == -1) {
            items.add(new MenuOptionInfo(getString(R.string.board_state_distance), "1"));
        }
        if (current_modes.indexOf(3) == -1) {
            items.add(new MenuOptionInfo(getString(R.string.board_state_speed), "3"));
        }
        if (current_modes.indexOf(5) == -1) {
            items.add(new MenuOptionInfo(getString(R.string.board_state_level), "5"));
        }

        boardStateOptionDialog.setOptions(items);
        boardStateOptionDialog.setDefault("");
        boardStateOptionDialog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton btn, MenuOptionInfo option) {
                // The mode is set on the button before callUpd so that getCurrentBoardStates, and
                // so the request, already includes the new choice.
                if (selecteBoardStateBtn != null) {
                    selecteBoardStateBtn.setMode(Integer.parseInt(option.value));
                }

                callUpd(false);
            }
        });
        boardStateOptionDialog.show();
    }

    /**
     * Collects the mode of each button in child order; this order is the order sent as
     * lst_leaderboard_content.
     */
    private ArrayList<Integer> getCurrentBoardStates() {
        ArrayList<Integer> current_modes = new ArrayList<>();
        for (int i = 0; i < layout_board_content.getChildCount(); i++) {
            BoardStateButton btn = (BoardStateButton) layout_board_content.getChildAt(i);
            current_modes.add(btn.getMode());
        }
        return current_modes;
    }

    /**
     * Applies modes by position. The list must hold at least as many entries as there are buttons,
     * or get(i) throws.
     */
    private void setBoardState(ArrayList<Integer> modes) {
        for (int i = 0; i < layout_board_content.getChildCount(); i++) {
            BoardStateButton btn = (BoardStateButton) layout_board_content.getChildAt(i);
            btn.setMode(modes.get(i));
        }
    }

    /**
     * Starts with all three pickers collapsed; after this, one picker at most is expanded, and it
     * decides the colour mapping that getUpdParam sends.
     */
    private void initHighlightPicker() {
        picker_highlight_speed.setExpand(false);
        picker_highlight_power.setExpand(false);
        picker_highlight_heart.setExpand(false);

        for (int i = 0; i < layout_highlight_picker.getChildCount(); i++) {
            MachineHighlightPicker picker = (MachineHighlightPicker) layout_highlight_picker.getChildAt(i);
            picker.setOnSlideListener(new MachineHighlightPicker.OnSlideListener() {
                @Override
                public void onStartSliding(MachineHighlightPicker picker) {

                }

                @Override
                public void onSliding(MachineHighlightPicker picker) {

                }

                @Override
                public void onStopSliding(MachineHighlightPicker picker) {
                    callUpd(false);
                }
            });
            picker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "");
                    MachineHighlightPicker select_picker = (MachineHighlightPicker) view;
                    // Tapping the picker that is already expanded does nothing, so no update is
                    // sent.
                    if (select_picker.isExpand() == true) {
                        return;
                    }

                    // Called before the visibility changes so that the collapse of the others and
                    // the expansion of the tapped picker are animated together.
                    TransitionManager.beginDelayedTransition(layout_highlight_picker);

                    picker_highlight_speed.setExpand(false);
                    picker_highlight_power.setExpand(false);
                    picker_highlight_heart.setExpand(false);

                    select_picker.setExpand(true);

                    // Saves at once, because the newly expanded picker changes color_mapping and
                    // which range set is sent.
                    callUpd(false);
                }
            });
        }
    }

    /**
     * Edit mode is entered on the client only. Pressing Done sends the machine diff through
     * callUpd(true), and bindMachines later restores the buttons when the reload rebuilds the
     * grid.
     */
    private void initMachineGrid() {
        Log.d(TAG, "initMachineGrid");

        btn_edit_machine_done.setVisibility(View.GONE);
        btn_edit_machine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "edit machine");

                btn_edit_machine.setVisibility(View.GONE);
                btn_edit_machine_done.setVisibility(View.VISIBLE);
                changeMachineToEditMode();
            }
        });

        btn_edit_machine_done.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                Log.d(TAG, "edit machine done");

                callUpd(true);
            }
        });


    }

    /**
     * Shows the add button that bindMachines left invisible and puts every other machine button
     * into edit mode. Edit mode is what getUpdParam counts as an active machine.
     */
    private void changeMachineToEditMode() {
        for (int i = 0; i < grid_machine.getChildCount(); i++) {
            View child = grid_machine.getChildAt(i);
            if (child instanceof MachineButton) {
                MachineButton btn = (MachineButton) child;
                // Mode 3 is the add-machine button
                if (btn.getMode() == MachineButton.Mode_Add) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setMode(MachineButton.Mode_Edit);
                }
            }
        }
    }

    /**
     * The reverse of changeMachineToEditMode: it hides the add button and clears the mode of the
     * machine buttons.
     */
    private void changeMachineToNormalMode() {
        for (int i = 0; i < grid_machine.getChildCount(); i++) {
            View child = grid_machine.getChildAt(i);
            if (child instanceof MachineButton) {
                MachineButton btn = (MachineButton) child;
                if (btn.getMode() == MachineButton.Mode_Add) {
                    btn.setVisibility(View.INVISIBLE);
                } else {
                    btn.setMode(MachineButton.Mode_None);
                }
            }
        }
    }

    /**
     * Rebuilds the grid from the server list: one button per machine, then the add button, then
     * spacers when needed.
     */
    private void bindMachines(ArrayList<MachineInfoHead> machines) {
        Log.d(TAG, "bindMachines");
        // Cleared so that later detail reloads, for example after a leaderboard or highlight save,
        // leave the grid and any edit in progress alone.
        isReBindMachine = false;

        btn_edit_machine_done.setVisibility(View.GONE);
        btn_edit_machine.setVisibility(View.VISIBLE);

        // All views are dropped first, including earlier spacers and the add button, so a rebuild
        // starts from an empty grid.
        grid_machine.removeAllViews();
        for (int i = 0; i < machines.size(); i++) {
            MachineInfoHead item = machines.get(i);
            Log.e(TAG,"========");

            MachineData data = new MachineData();
            data.id = item.machine_id;
            data.model = item.machine_model;
            data.nickname = item.machine_bluetooth_nickname;

            MachineButton btn = new MachineButton(mContext);
            btn.setData(data);
            btn.setLayoutParams(WidgetUtil.getGridLayout());
            grid_machine.addView(btn);
        }

        // 新增機台按鈕
        MachineButton btn = new MachineButton(mContext);
        btn.setOnClickListener(new MachineButton.OnClickListener() {
            @Override
            public void onClick(MachineButton btn) {
                Bundle bundle = new Bundle();
                // The class's machine_amount from the last detail is passed as the most machines
                // the add page may allow.
                bundle.putInt(ClassAddMachineFragment.Bundle_Key_Machine_Max, mDetail.machine_amount);

                navController.navigate(R.id.nav_class_add_machine, bundle);
            }
        });
        btn.setLayoutParams(WidgetUtil.getGridLayout());
        btn.setMode(MachineButton.Mode_Add);
        // INVISIBLE rather than GONE keeps the add button's cell in the grid, so the layout does
        // not shift when edit mode shows it.
        btn.setVisibility(View.INVISIBLE);
        grid_machine.addView(btn);

        // 補畫面空隙
        int amount = grid_machine.getChildCount();
        // Pads a short first row with Space views. For example, with 4 columns, 1 machine and the
        // add button make 2 children, so 2 spacers are added.
        int row_amount = grid_machine.getColumnCount();
        if (amount < row_amount) {
            for (int i = 0; i < (row_amount - amount); i++) {
                Space space = new Space(mContext);
                space.setLayoutParams(WidgetUtil.getGridLayout());
                grid_machine.addView(space);
            }
        }
    }

    /**
     * Adds the machines chosen on the add-machine page to the grid without saving them yet; they
     * are sent with the next Done.
     */
    private void addMoreMachines(ArrayList<MachineData> machines) {
        Log.d(TAG, "addMoreMachines");

        // Insertion starts at the count of machines loaded from the server. With a grid holding
        // only those machines and the add button, this places the new buttons just before the add
        // button.
        int index = mDetail.lst_machine_info.size();
        for (int i = 0; i < machines.size(); i++) {
            MachineData item = machines.get(i);

            MachineButton btn = new MachineButton(mContext);
            btn.setData(item);
            // Edit mode makes getUpdParam count these machines as active, so machines not in the
            // original list end up in lst_added_machine_uuid.
            btn.setMode(MachineButton.Mode_Edit);
            btn.setLayoutParams(WidgetUtil.getGridLayout());
            grid_machine.addView(btn, index);



            index++;
        }
    }

    /**
     * The last detail response. getUpdParam, callDel and the add button all read it, so they
     * depend on a successful load.
     */
    private OrgClassDetailInfoRes mDetail = null;
    /**
     * Starts true so that the first detail load builds the grid; getUpdParam sets it again after a
     * machine save.
     */
    private boolean isReBindMachine = true;

    /**
     * Fetches the class detail and pushes every part of it into the widgets; both callbacks stop
     * the loading spinner.
     */
    private void callDeatil() {
        mApiHelper.callClassDetail(mCurrentClubId, mClass_id, new APIHepler.OnCallCompletedListener<OrgClassDetailInfoRes>() {
            @Override
            public void onSuccess(OrgClassDetailInfoRes res) {
                mDetail = res;
                txt_class_name.setText(res.class_name);
                // Status values other than 0 and 1 leave the icon and text unchanged; the same
                // holds for transmission_method below.
                switch (res.classroom_use_status) {
                    case 0: { // 空閒中
                        img_class_status.setImageResource(R.drawable.ic_bullet);
                        txt_class_status.setText(R.string.classes_status_vacant);
                    }
                    break;

                    case 1: { // 使用中
                        img_class_status.setImageResource(R.drawable.ic_ongoing);
                        txt_class_status.setText(R.string.classes_status_ongoing);
                    }
                    break;
                }
                txt_machine_amount.setText("" + res.current_machine_amount);
                switch (res.transmission_method) {
                    case 0: {
                        txt_method.setText(R.string.transmission_method_bluetooth);
                    }
                    break;

                    case 1: {
                        txt_method.setText(R.string.transmission_method_ant);
                    }
                    break;
                }

                // The map cards use current_machine_amount, not machine_amount.
                initMachineMap(res.current_machine_amount, res.background_color);
                setBoardState(res.lst_leaderboard_content);

                // Each range string must contain "-", and only the part before the first one is
                // used. For example, "60-90" gives 60 as the lower bound of the middle band.
                int speed_mid = Integer.parseInt(res.speed_middle_range.substring(0, res.speed_middle_range.indexOf("-")));
                int speed_high = Integer.parseInt(res.speed_high_range.substring(0, res.speed_high_range.indexOf("-")));
                // color_mapping 0, 1 or 2 expands the speed, power or heart picker; this matches
                // the highlight type each picker is given just below.
                if (res.color_mapping == 0) {
                    picker_highlight_speed.setExpand(true);
                }
                picker_highlight_speed.setHighlightType(0);
                picker_highlight_speed.setRange(0, 200);
                picker_highlight_speed.setValue(speed_mid, speed_high);

                int power_mid = Integer.parseInt(res.power_middle_range.substring(0, res.power_middle_range.indexOf("-")));
                int power_high = Integer.parseInt(res.power_high_range.substring(0, res.power_high_range.indexOf("-")));
                if (res.color_mapping == 1) {
                    picker_highlight_power.setExpand(true);
                }
                picker_highlight_power.setHighlightType(1);
                picker_highlight_power.setRange(0, 1000);
                picker_highlight_power.setValue(power_mid, power_high);

                int heart_mid = Integer.parseInt(res.heart_rate_middle_range.substring(0, res.heart_rate_middle_range.indexOf("-")));
                int heart_high = Integer.parseInt(res.heart_rate_high_range.substring(0, res.heart_rate_high_range.indexOf("-")));
                if (res.color_mapping == 2) {
                    picker_highlight_heart.setExpand(true);
                }
                picker_highlight_heart.setHighlightType(2);
                picker_highlight_heart.setRange(0, 220);
                picker_highlight_heart.setValue(heart_mid, heart_high);

                // After a board or highlight save this is false, so the machine buttons and their
                // edit state stay as they are.
                if (isReBindMachine) {
                    bindMachines(res.lst_machine_info);
                }

                // The spinner stops only after all widgets are filled; on error it stops too, and
                // a toast shows instead.
                mMessageDialog.stopLoading();
            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

    /**
     * Builds the request from the current widget state; only a true is_upd_machine adds the
     * machine diff.
     */
    private void callUpd(boolean is_upd_machine) {
        OrgUpdateClassInfoReq req = getUpdParam(is_upd_machine);
        mApiHelper.callClassUpdate(req, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object json) {
                // A successful save is followed by a fresh detail load, so the screen shows what
                // the server stored.
                callDeatil();
                mMessageDialog.stopLoading();
            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

    /**
     * Removes the whole class and returns to the previous page on success.
     */
    private void callDel() {
        mMessageDialog.startLoading();
        OrgClassIdReq req = new OrgClassIdReq();
        // The class id comes from mDetail, not mClass_id, so a detail load must have succeeded
        // first.
        req.class_id = mDetail.class_id;
        req.org_id = mSharedUtil.getCurrentClubId();
        mApiHelper.callClassRemove(req, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object json) {
                mMessageDialog.stopLoading();
                // Leaving with navigateUp takes this page off the back stack after the class is
                // deleted.
                navController.navigateUp();
            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

    /**
     * The request carries the class's identity fields from the last detail, the current
     * leaderboard order, the ranges of whichever picker is expanded and, if asked, the machine
     * diff.
     */
    private OrgUpdateClassInfoReq getUpdParam(boolean is_upd_machine) {
        OrgUpdateClassInfoReq req = new OrgUpdateClassInfoReq();

        // These fields are copied unchanged from the detail, since this page does not edit them.
        req.background_color = mDetail.background_color;
        req.class_id = mDetail.class_id;
        req.class_name = mDetail.class_name;
        req.machine_amount = mDetail.machine_amount;
        req.org_id = mDetail.org_id;

        req.lst_leaderboard_content = getCurrentBoardStates();


        // Each expanded picker overwrites color_mapping, so if more than one were expanded the
        // later check would win. Each band is written as "min-max", the same form that callDeatil
        // parses.
        if (picker_highlight_speed.isExpand()) {
            Log.d(TAG, "speed expand");
            req.color_mapping = picker_highlight_speed.getHighlightType();
            MachineHighlighData data = picker_highlight_speed.getData();
            req.speed_low_range = data.low_min + "-" + data.low_max;
            req.speed_middle_range = data.middle_min + "-" + data.middle_max;
            req.speed_high_range = data.high_min + "-" + data.high_max;
        }

        if (picker_highlight_power.isExpand()) {
            Log.d(TAG, "power expand");
            req.color_mapping = picker_highlight_power.getHighlightType();
            MachineHighlighData data = picker_highlight_power.getData();
            req.power_low_range = data.low_min + "-" + data.low_max;
            req.power_middle_range = data.middle_min + "-" + data.middle_max;
            req.power_high_range = data.high_min + "-" + data.high_max;
        }

        if (picker_highlight_heart.isExpand()) {
            Log.d(TAG, "heart expand");
            req.color_mapping = picker_highlight_heart.getHighlightType();
            MachineHighlighData data = picker_highlight_heart.getData();
            req.heart_rate_low_range = data.low_min + "-" + data.low_max;
            req.heart_rate_middle_range = data.middle_min + "-" + data.middle_max;
            req.heart_rate_high_range = data.high_min + "-" + data.high_max;
        }


        // The spinner is started here, not in callUpd, so only machine saves show it while the
        // request runs.
        if (is_upd_machine) {
            Log.d(TAG, "upd machine");
            mMessageDialog.startLoading();
            // The ids the server returned at the last load are the baseline for the diff.
            List<String> origin_ids = mDetail.lst_machine_info.stream().map(head -> head.machine_id).collect(Collectors.toList());
            ArrayList<String> new_active_machine_id = new ArrayList<>();
            for (int i = 0; i < grid_machine.getChildCount(); i++) {
                View child = grid_machine.getChildAt(i);
                if (child instanceof MachineButton) {
                    MachineButton btn = (MachineButton) child;
                    // Only buttons in edit mode count as active; any machine button in another
                    // mode is treated as removed.
                    if (btn.getMode() == MachineButton.Mode_Edit) {
                        new_active_machine_id.add(btn.getData().id);
                    }
                }
            }

            // Two set differences give the change. For example, with original [A,B] and active
            // [B,C], C is added and A is deleted.
            List<String> add_ids = new ArrayList<>(new_active_machine_id);
            add_ids.removeAll(origin_ids);
            req.lst_added_machine_uuid = add_ids;

            List<String> remove_ids = new ArrayList<>(origin_ids);
            remove_ids.removeAll(new_active_machine_id);
            req.lst_deleted_machine_uuid = remove_ids;

            // Set so that the reload after this save rebuilds the grid, which takes it back out of
            // edit mode.
            isReBindMachine = true;
        }
        return req;
    }
}
