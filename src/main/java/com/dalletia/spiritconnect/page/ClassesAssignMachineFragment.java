/*
 * Lets the user pick idle machines for a class that is being created, then submits the class.
 * onCreate decodes the OrgCreateClassReq that the previous page passed as JSON, and its
 * machine_amount caps how many machines may be selected. callIdelMachine queries idle machines
 * that match the search text and rebuilds the grid through bindMachineButtonGrid. Selection state
 * lives only in each MachineButton's mode, so updateBadge, clearAll and getMachineIds all rescan
 * the grid's children. On Create, the selected ids are written into the request and callClassAdd
 * is sent; on success the new class profile opens on top of home.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgClassDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateClassReq;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineParam;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;
import com.dalletia.spiritconnect.ui.machine.MachineButton;
import com.dalletia.spiritconnect.ui.machine.MachineData;
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ClassesAssignMachineFragment extends BaseFragment {
    /**
     * Argument key under which the creating page stores the class request, serialized with Gson.
     */
    public static final String Bundle_CreateClass_Param = "CreateClass_Param";

    private GridLayout gridlayout;
    private InputField input_search;
    private ImageView img_not_found;
    private TextView txt_badge;
    private FlatButton btn_clear_all;
    private CTAButton btn_back_new, btn_create;

    /**
     * Built from the arguments in onCreate and read by every badge update and by the create call,
     * so the fragment needs that argument before its view is made.
     */
    private OrgCreateClassReq param = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the JSON string back into the request. machine_amount becomes the selection cap,
        // and lst_added_machine_uuid is filled in later by callAddClassRoom.
        param = new Gson().fromJson(getArguments().getString(Bundle_CreateClass_Param),OrgCreateClassReq.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached root view is returned as is, so the listeners and the first machine query below
        // run only once per fragment instance, and the grid keeps its selections when the user
        // comes back.
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_classes_assign_machine, container, false);

        btn_clear_all = mRootView.findViewById(R.id.btn_clear_all);
        btn_clear_all.setVisibility(View.GONE);
        btn_clear_all.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton button) {
                clearAll();
            }
        });
        txt_badge = mRootView.findViewById(R.id.txt_badge);
        // Starts at zero selected out of the allowed amount, e.g. "0/8" when machine_amount is 8.
        txt_badge.setText("0/" + param.machine_amount);

        input_search = mRootView.findViewById(R.id.input_search);
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField field, String value) {
                // Submitting the search box reruns the idle-machine query with the new keyword,
                // and the results replace the whole grid.
                callIdelMachine();
            }
        });

        gridlayout = mRootView.findViewById(R.id.gridlayout);
        // 平板為6欄，手機為4欄
        gridlayout.setColumnCount(mGeneralUtil.isTablet() ? 6 : 4);

        img_not_found = mRootView.findViewById(R.id.img_not_found);
        img_not_found.setVisibility(View.VISIBLE);

        btn_back_new = mRootView.findViewById(R.id.btn_back_new);
        btn_back_new.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                navController.navigateUp();
            }
        });

        btn_create = mRootView.findViewById(R.id.btn_create);
        btn_create.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                // Creation is refused with an alert when no machine is selected; any count from 1
                // up to machine_amount is sent.
                if (getMachineIds().size() > 0) {
                    callAddClassRoom();
                }else {
                    mMessageDialog.alert(getString(R.string.machine_assign_empty_msg));
                }

            }
        });

        setLayoutMargin(R.id.scrollView, 2);
        callIdelMachine();

        return mRootView;
    }

    /**
     * Adds one unselected MachineButton per result and then pads the grid. Callers remove all
     * views first, so the padding check sees only this batch.
     */
    private void bindMachineButtonGrid(List<OrgMachineHeadInfoRes> resultList) {

        for (OrgMachineHeadInfoRes machineHeadInfoRes : resultList) {

            MachineData machineData = new MachineData();
            machineData.type        = machineHeadInfoRes.machine_type;
            machineData.nickname    = machineHeadInfoRes.machine_nickname;
            machineData.model       = machineHeadInfoRes.machine_model;
            machineData.id          = machineHeadInfoRes.machine_id;

            MachineButton machineButton = new MachineButton(mContext);
            machineButton.setMode(MachineButton.Mode_Select_off);
            machineButton.setData(machineData);
            machineButton.setLayoutParams(WidgetUtil.getGridLayout());
            machineButton.setOnClickListener(new MachineButton.OnClickListener() {
                @Override
                public void onClick(MachineButton button) {
                    // Counts the selected buttons in the grid. When the count is above
                    // machine_amount, e.g. 5 with a cap of 4, this button is set off again and the
                    // badge is left as it was.
                    if (getMachineIds().size() <= param.machine_amount) {
                        updateBadge();
                    }else {
                        // 超過上限時取消此次選取
                        button.setMode(MachineButton.Mode_Select_off);
                        return;
                    }
                }
            });
            gridlayout.addView(machineButton);
        }

        // 處理 gridlayout 空位，塞入空物件後，才會顯示 divider
        int gridChildCount = gridlayout.getChildCount();
        int gridColumnCount = gridlayout.getColumnCount();
        // Pads only a first row that is short. With 4 columns and 1 machine, 3 Space views are
        // added; with 5 machines none are added; an empty result gets a full row of 4 spaces.
        if (gridChildCount < gridColumnCount) {
            int spaceCount = gridColumnCount - gridChildCount;
            for (int i = 0; i < spaceCount; i++) {
                Space space = new Space(mContext);
                space.setLayoutParams(WidgetUtil.getGridLayout());
                gridlayout.addView(space);
            }
        }
    }

    /**
     * Recounts the selected MachineButtons, skipping Space fillers, and shows the count against
     * machine_amount. Clear all is visible only while at least one machine is selected.
     */
    private void updateBadge() {
        int count = 0;
        for (int i = 0; i < gridlayout.getChildCount(); i++) {
            View view = gridlayout.getChildAt(i);

            if (view instanceof MachineButton){
                MachineButton machineButton = (MachineButton) view;
                if (machineButton.getMode() == MachineButton.Mode_Select_on) count++;
            }

        }

        txt_badge.setText(count + "/" + param.machine_amount);

        if (count>0) btn_clear_all.setVisibility(View.VISIBLE);
            else btn_clear_all.setVisibility(View.GONE);
    }

    /**
     * Turns every machine off and resets the badge straight to zero instead of recounting.
     */
    private void clearAll() {
        for (int i = 0; i < gridlayout.getChildCount(); i++) {
            View view = gridlayout.getChildAt(i);
            if (view instanceof MachineButton){
                MachineButton machineButton = (MachineButton) view;
                machineButton.setMode(MachineButton.Mode_Select_off);
            }
        }
        txt_badge.setText("0/" + param.machine_amount);
        btn_clear_all.setVisibility(View.GONE);
    }

    /**
     * Collects the ids of selected buttons in grid order. An empty list means nothing is selected,
     * which the Create button checks.
     */
    private ArrayList<String> getMachineIds(){
        ArrayList<String> machineIds = new ArrayList<>();
        for (int i = 0; i < gridlayout.getChildCount(); i++) {
            View view = gridlayout.getChildAt(i);
            if (view instanceof MachineButton) {
                MachineButton machineButton = (MachineButton) view;
                if (machineButton.getMode() == MachineButton.Mode_Select_on) {
                    machineIds.add(machineButton.getData().id);
                }
            }
        }

        return machineIds;
    }

    /**
     * Sends the idle-machine query for the current club, using the search box text as the keyword.
     * The previous result message is cleared first so an old count is not left showing while
     * waiting.
     */
    private void callIdelMachine() {
        input_search.clearMsg();
        OrgMachineParam params = new OrgMachineParam();
        params.org_id = mSharedUtil.getCurrentClubId();
        params.is_list_idle_machine = true;
        params.search_keyword = input_search.getText();
        params.machine_type = 1;

        mApiHelper.callMachineQuery(params, new APIHepler.OnCallCompletedListener<List<OrgMachineHeadInfoRes>>() {

            @Override
            public void onSuccess(List<OrgMachineHeadInfoRes> resultList) {
                img_not_found.setVisibility(View.GONE);
                // Shows how many machines came back, e.g. "12 " followed by the results-found
                // text.
                input_search.setMsg(resultList.size() + " " + getString(R.string.results_found));

                // The old buttons and their selections are dropped before the new list is bound.
                gridlayout.removeAllViews();
                bindMachineButtonGrid(resultList);
            }
            @Override
            public void onError(int statusCode, String errorMessage) {
                // A 404 is treated as an empty result. The previous grid is cleared.
                if (statusCode == 404) {
                    input_search.setMsg("0 " + getString(R.string.results_found));
                    img_not_found.setVisibility(View.VISIBLE);
                    gridlayout.removeAllViews();
                    updateBadge();
                } else {
                    mMessageDialog.makeToast(statusCode, errorMessage);
                }
            }
        });
    }

    private void callAddClassRoom() {
        // The ids are read when the request is sent, so it reflects the grid as it stands when
        // Create is pressed.
        param.lst_added_machine_uuid = getMachineIds();
        // Loading is stopped only in onError; on success the page is left through the dialog
        // instead.
        btn_create.startLoading();
        mApiHelper.callClassAdd(param, new APIHepler.OnCallCompletedListener<OrgClassDetailInfoRes>() {
            @Override
            public void onSuccess(OrgClassDetailInfoRes result) {
                // When the done dialog finishes, the back stack is popped to home, which is kept,
                // and the new class profile is opened with the returned class_id. Back from the
                // profile therefore leads to home and not to this form.
                new ProcessDoneDialog(mContext, 10, new ProcessDoneDialog.OnDisplayDoneListener() {
                    @Override
                    public boolean displayDone(Dialog dialog) {
                        Bundle bundle = new Bundle();
                        bundle.putString("class_id", result.class_id);
                        // go home
                        navController.popBackStack(R.id.nav_home, false);
                        // go class details
                        navController.navigate(R.id.nav_classes_profile, bundle);
                        return true;
                    }
                }).show();

            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                // Re-enables the button so the user can retry with the same selection.
                btn_create.stopLoading();
                mMessageDialog.makeToast(statusCode, errorMessage);
            }
        });
    }
}
