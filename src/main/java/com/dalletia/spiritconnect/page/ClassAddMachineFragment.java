/*
 * Lets the user search the current club's idle machines and pick up to machine_max_amount of them,
 * then hands the picks back to the previous screen. A query runs when the view is created and each
 * time the search field is submitted, and a successful result rebuilds the grid of MachineButtons
 * from scratch. The selection count, the badge and the returned list are all read from the grid's
 * children, so the buttons' modes are the only selection state. Add puts the selected MachineData
 * list on the previous back-stack entry under ClassesProfileFragment's key and navigates up.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavBackStackEntry;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineParam;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.machine.MachineButton;
import com.dalletia.spiritconnect.ui.machine.MachineData;
import com.dalletia.spiritconnect.utils.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassAddMachineFragment extends BaseFragment {
    private String TAG = "f_class_add_machine";
    private FlatButton btn_clear_all;
    private TextView txt_badge;
    private InputField input_search;
    private ImageView img_not_found;
    private GridLayout gridlayout;
    private CTAButton btn_add;
    private int machine_max_amount = 0;

    public static String Bundle_Key_Machine_Max = "Machine_Max";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; if the key is absent getInt gives 0, and then
        // every tap is reverted in the click handler.
        machine_max_amount = getArguments().getInt(Bundle_Key_Machine_Max);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root is returned as is, so listeners are attached only once.
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_class_add_machine, container, false);

        btn_clear_all = mRootView.findViewById(R.id.btn_clear_all);
        btn_clear_all.setVisibility(View.GONE);
        btn_clear_all.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                clearAll();
            }
        });

        txt_badge = mRootView.findViewById(R.id.txt_badge);
        txt_badge.setText("0/" + machine_max_amount);

        input_search = mRootView.findViewById(R.id.input_search);
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField et, String content) {
                callIdelMachine();
            }
        });

        gridlayout = mRootView.findViewById(R.id.gridlayout);
        // 6 columns on tablets, 4 otherwise; the same count sets how many padding Spaces
        // bindMachineButtonGrid adds.
        gridlayout.setColumnCount(mGeneralUtil.isTablet()?6:4);

        img_not_found = mRootView.findViewById(R.id.img_not_found);
        // Shown until the first successful query hides it.
        img_not_found.setVisibility(View.VISIBLE);

        btn_add = mRootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                // Sends whatever is selected, or an empty list when nothing is.
                NavBackStackEntry backStackEntry = navController.getPreviousBackStackEntry();
                SavedStateHandle savedStateHandle = backStackEntry.getSavedStateHandle();
                savedStateHandle.set(ClassesProfileFragment.LiveDataKey_Back_From_Add_Machine, getMachines());
                navController.navigateUp();
            }
        });

        setLayoutMargin(R.id.scrollView, 2);
        return mRootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when the root was kept; a successful reload
        // empties the grid, so earlier selections are lost.
        callIdelMachine();
    }
    /**
     * Appends one unselected MachineButton per result, copying type, nickname, model and id into
     * MachineData, then pads short rows. Callers clear the grid first; this method only adds.
     */
    private void bindMachineButtonGrid(List<OrgMachineHeadInfoRes> list) {
        for (OrgMachineHeadInfoRes data : list) {
            MachineData machineData = new MachineData();
            machineData.type = data.machine_type;
            machineData.nickname = data.machine_nickname;
            machineData.model = data.machine_model;
            machineData.id = data.machine_id;

            MachineButton item = new MachineButton(mContext);
            item.setMode(MachineButton.Mode_Select_off);
            item.setData(machineData);
            item.setOnClickListener(new MachineButton.OnClickListener() {
                @Override
                public void onClick(MachineButton item) {
                    // For example, with a maximum of 3 and three already selected, a fourth tap
                    // yields 4 here, so that button is switched back off.
                    List<MachineData> list = getMachines();
                    // The button has already toggled before this runs. If the count now goes over
                    // the limit, the tap is reverted to mode 4 and the badge is left as it was.
                    if (list.size() <= machine_max_amount) {
                        updateBadge();
                    } else {
                        item.setMode(MachineButton.Mode_Select_off);
                    }
                }
            });

            gridlayout.addView(item);
        }
        //一、若是塞滿畫面就不用處理
        int childCount   = gridlayout.getChildCount();
        int columnAmount = gridlayout.getColumnCount();

        //二、若是畫面不足則需要補空位（固定大小）
        if (childCount < columnAmount) {
            // E.g. 2 machines in 4 columns add 2 Spaces; 5 machines in 4 columns add none, as does
            // any count at or above the column count.
            int spaceCount = columnAmount - childCount;
            for(int i=0; i< spaceCount; i++) {
                Space space=new Space(mContext); //no parent
                space.setLayoutParams(WidgetUtil.getGridLayout());
                gridlayout.addView(space);
            }
        }
    }
    /**
     * Counts only MachineButton children in the on mode, skipping padding Spaces; e.g. 2 selected
     * with a maximum of 3 shows "2/3" and reveals btn_clear_all.
     */
    private void updateBadge() {
        int amount = 0;
        for (int i=0; i< gridlayout.getChildCount(); i++) {
            Object obj = gridlayout.getChildAt(i);
            if (obj instanceof MachineButton) {
                MachineButton mBtn = (MachineButton) obj;
                if (mBtn.getMode() == MachineButton.Mode_Select_on) {
                    amount++;
                }
            }
        }
        txt_badge.setText(String.valueOf(amount) + "/" + machine_max_amount);
        if (amount > 0) {
            btn_clear_all.setVisibility(View.VISIBLE);
        } else {
            btn_clear_all.setVisibility(View.GONE);
        }
    }
    /**
     * Turns every button off and resets the badge directly instead of recounting.
     */
    private void clearAll() {
        for (int i=0; i< gridlayout.getChildCount(); i++) {
            Object obj = gridlayout.getChildAt(i);
            if (obj instanceof MachineButton) {
                MachineButton mBtn = (MachineButton) obj;
                mBtn.setMode(MachineButton.Mode_Select_off);
            }
        }
        txt_badge.setText("0/" + machine_max_amount);
        btn_clear_all.setVisibility(View.GONE);
    }
    /**
     * Collects the data of selected buttons in grid order; it also serves as the running count for
     * the selection limit.
     */
    private ArrayList<MachineData> getMachines() {
        ArrayList<MachineData> listData = new ArrayList<>();
        for (int i=0; i< gridlayout.getChildCount(); i++) {
            Object obj = gridlayout.getChildAt(i);
            if (obj instanceof MachineButton) {
                MachineButton mBtn = (MachineButton) obj;
                if (mBtn.getMode() == MachineButton.Mode_Select_on) {
                    listData.add(mBtn.getData());
                }
            }
        }
        Log.d(TAG, "getMachines size:" + listData.size());
        return listData;
    }
    /**
     * Shows the loading dialog and queries with the current club id, the idle-only flag, the
     * search text and machine_type 1. On success the grid is cleared and rebuilt, and the result
     * count appears under the search field. A 404 is handled as an empty result: the grid is
     * cleared, the count shows 0 and the not-found image appears. Any other error only shows a
     * toast and keeps the current grid.
     */
    private void callIdelMachine() {
        mMessageDialog.startLoading();

        input_search.clearMsg();
        OrgMachineParam orgMachineParam = new OrgMachineParam();
        orgMachineParam.org_id = mSharedUtil.getCurrentClubId();
        orgMachineParam.is_list_idle_machine = true;
        orgMachineParam.search_keyword = input_search.getText();

        orgMachineParam.machine_type = 1;
        mApiHelper.callMachineQuery(orgMachineParam, new APIHepler.OnCallCompletedListener<List<OrgMachineHeadInfoRes>>() {
            @Override
            public void onSuccess(List<OrgMachineHeadInfoRes> data) {
                mMessageDialog.stopLoading();

                img_not_found.setVisibility(View.GONE);
                input_search.setMsg(String.valueOf(data.size()) + " " + getString(R.string.results_found));
                gridlayout.removeAllViews();
                bindMachineButtonGrid(data);
            }
            @Override
            public void onError(int code, String message) {
                mMessageDialog.stopLoading();
                if (code == 404) {
                    gridlayout.removeAllViews();
                    input_search.setMsg("0 " + getString(R.string.results_found));
                    img_not_found.setVisibility(View.VISIBLE);
                } else {
                    mMessageDialog.makeToast(code, message);
                }
            }
        });
    }
}
