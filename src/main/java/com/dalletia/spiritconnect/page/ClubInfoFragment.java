/*
 * Shows and edits one club, chosen by the org uuid in the arguments. callCompanyInfo loads the
 * club, fills the fields and fills the admin group. mClubInfo keeps the loaded copy and mRoleDatas
 * the working admin list. After each text change, admin edit or return from the assign page,
 * accessToolbar compares the two and either shows the save button or shows the go and delete
 * buttons. Save validates, sends the fields with the group's admin ids and reloads. Delete asks
 * for confirmation and then pops back past the settings page.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.AdminInfo;
import com.dalletia.spiritconnect.data.apiModels.OrgIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateBranchReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.character.CharacterButton;
import com.dalletia.spiritconnect.ui.character.CharacterData;
import com.dalletia.spiritconnect.ui.character.CharacterGroup;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClubInfoFragment extends BaseFragment {
    private String TAG = "f_club_info";

    private InputField input_name;
    private InputField input_city;
    private InputField input_address;
    private FlatButton btn_save;

    /**
     * Key for the org uuid argument read in onCreate.
     */
    public static String Bundle_Org_UUID = "org_uuid";

    /**
     * Keys that ClubAssignAdminFragment writes into this entry's saved state; onStart consumes the
     * list and removes both keys.
     */
    public static String LiveDataKey_Basck_From_Assign = "backFromAssign";
    public static String LiveDataKey_Assign_Employee = "assignEmployee";

    private String org_id = "";
    private ImageButton btn_go;
    private ImageButton btn_delete;
    /**
     * Null until the first load succeeds; checkDataIsChange and callDelete treat null as nothing
     * to compare or delete.
     */
    private OrgInfoRes mClubInfo = null;
    private CharacterGroup group_admin;
    /**
     * Working admin list: replaced on each load and on group edits, and extended when the assign
     * page returns.
     */
    private List<CharacterData> mRoleDatas = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle; a missing key leaves org_id null.
        org_id = getArguments().getString(Bundle_Org_UUID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_club_info, container, false);

        btn_save = mRootView.findViewById(R.id.btn_save);
        // Hidden until accessToolbar finds unsaved changes.
        btn_save.setVisibility(View.GONE);
        btn_save.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                // Invalid input only shows field errors; no update request is sent.
                if (checkFormData()) {
                    callUpdate();
                }
            }
        });

        btn_go = mRootView.findViewById(R.id.btn_go);
        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // popBackStack returns false when nav_home is not on the back stack, and then a
                // new home destination is pushed instead.
                if (!navController.popBackStack(R.id.nav_home, false)) {
                    navController.navigate(R.id.nav_home);
                }
            }
        });
        btn_delete = mRootView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request runs only from the dialog's OK button.
                mMessageDialog.confirm(getString(R.string.club_del_title), getString(R.string.club_del_msg), getString(R.string.deleted), new MessageDialog.OnOkClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        callDelete();
                    }
                });
            }
        });

        input_name = mRootView.findViewById(R.id.input_name);
        input_city = mRootView.findViewById(R.id.input_city);
        input_address = mRootView.findViewById(R.id.input_address);

        group_admin = mRootView.findViewById(R.id.group_admin);
        group_admin.clear();
        if (mGeneralUtil.isTablet()) {
            group_admin.setItemCount(6);
        }

        // Every edit re-runs accessToolbar, so the save button tracks whether the text differs
        // from the loaded club.
        input_name.setOnTextChangedListener(getTextChangedListener());
        input_city.setOnTextChangedListener(getTextChangedListener());
        input_address.setOnTextChangedListener(getTextChangedListener());

        callCompanyInfo();

        setLayoutMargin(R.id.layout_for_margin, 2);
        return mRootView;
    }

    // Picks up admins handed back by the assign page
    @Override
    public void onStart() {
        super.onStart();
        // The value is non-null only after ClubAssignAdminFragment has set it on this entry before
        // popping.
        MutableLiveData liveData = navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData(LiveDataKey_Assign_Employee);

        if (liveData != null && liveData.getValue() != null) {
            Log.d(TAG, "assign num:" + ((List) liveData.getValue()).size());
            // Returned admins are appended to the current list as given; this method does not drop
            // ids that are already present.
            mRoleDatas.addAll((List) liveData.getValue());
            group_admin.setData(4, mRoleDatas);
            group_admin.changeToEditMode();
            // Both keys are removed so a later onStart, e.g. returning from the background, does
            // not append the same admins again.
            navController.getCurrentBackStackEntry().getSavedStateHandle().remove(LiveDataKey_Basck_From_Assign);
            navController.getCurrentBackStackEntry().getSavedStateHandle().remove(LiveDataKey_Assign_Employee);
            Log.d(TAG, "liveData");
            // The admin list changed, so the toolbar is re-evaluated; while mClubInfo is still
            // null it stays in the unchanged state.
            accessToolbar();
        }
    }

    private InputField.OnTextChangedListener getTextChangedListener() {
        return (inputField) -> {
            accessToolbar();
        };
    }


    /**
     * Errors are collected for all three fields before returning, as in the add form.
     */
    private boolean checkFormData() {
        boolean isValid = true;

        input_name.clearError();
        input_city.clearError();

        if (input_name.isEmpty()) {
            isValid = false;
            input_name.setError(getResources().getString(R.string.club_form_name_msg_enter));
        }
        if (input_city.isEmpty()) {
            isValid = false;
            input_city.setError(getResources().getString(R.string.club_form_city_msg_enter));
        }
        if (input_address.isEmpty()) {
            isValid = false;
            input_address.setError(getResources().getString(R.string.club_form_address_msg_enter));
        }
        return isValid;
    }


    /**
     * Reports no change until callCompanyInfo has loaded mClubInfo, e.g. on a text change before
     * the request succeeds.
     */
    private boolean checkDataIsChange() {
        if (mClubInfo == null) {
            return false;
        }
        // Uses String.equals on the field text, so a null name on the loaded club makes any text
        // count as a change.
        if (!input_name.getText().equals(mClubInfo.name)) {
            return true;
        }
        if (!input_city.getText().equals(mClubInfo.city)) {
            return true;
        }
        if (!input_address.getText().equals(mClubInfo.address)) {
            return true;
        }

        // Ids are compared in order, so the same admins in a new order count as a change: before
        // [a, b] and after [b, a] give true.
        String[] beforeAdmin = mClubInfo.lst_admin.stream().map(adminInfo -> adminInfo.employee_id).toArray(size -> new String[size]);
        String[] afterAdmin = mRoleDatas.stream().map(characterData -> characterData.character_id).toArray(size -> new String[size]);

        return !Arrays.equals(beforeAdmin, afterAdmin);
    }

    // Shows the save button only while there are unsaved changes
    private void accessToolbar() {
        Log.d(TAG, "accessToolbar");
        // The save button and the go/delete pair are shown exclusively: either unsaved changes
        // exist or navigation and delete are offered.
        if (checkDataIsChange()) {
            Log.d(TAG, "accessToolbar:change");
            btn_save.setVisibility(View.VISIBLE);
            btn_go.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);

        } else {
            Log.d(TAG, "accessToolbar:not change");
            btn_save.setVisibility(View.GONE);
            btn_go.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
        }
    }

    private void callCompanyInfo() {
        Log.d(TAG, "callCompanyInfo");
        mApiHelper.callCompanyInfo(org_id, new APIHepler.OnCallCompletedListener<OrgInfoRes>() {
            @Override
            public void onSuccess(OrgInfoRes response) {
                // Also ends the loading started by callUpdate, because a successful update reloads
                // through this method.
                mMessageDialog.stopLoading();
                // mClubInfo is assigned before the fields are filled, so any accessToolbar call
                // caused by the text changes compares against the new data.
                mClubInfo = response;

                // A fresh list from the server replaces any admins added or edited locally.
                mRoleDatas = new ArrayList<>();
                for (AdminInfo info : response.lst_admin) {
                    CharacterData characterData = new CharacterData();
                    characterData.photo_url = info.photo_url;
                    characterData.default_photo_name = info.default_photo_name;
                    characterData.character_id = info.employee_id;
                    characterData.full_name = info.admin_full_name;
                    characterData.is_self = false;
                    // Role 4 matches the setData code used for this group and the assign page's
                    // permission code.
                    characterData.user_role = 4;
                    mRoleDatas.add(characterData);
                }


                input_name.setText(response.name);
                input_city.setText(response.city);
                input_address.setText(response.address);

                group_admin.setData(4, mRoleDatas);


                // Listeners are set again on every load, replacing those from the previous
                // response.
                group_admin.setOnItemClickListener(new CharacterGroup.OnItemClickListener() {
                    @Override
                    public void onItemClick(CharacterButton btn) {

                        // Mode 3 is the "add" button at the end of the group
                        if (btn.getMode() == CharacterButton.Mode_Add) {
                            Bundle bundle = new Bundle();
                            bundle.putString("org_id", org_id);
                            // The current admin ids are passed so the assign page knows who is
                            // already assigned.
                            bundle.putStringArrayList(ClubAssignAdminFragment.Bundle_staff_list, group_admin.getDataIds());

                            navController.navigate(R.id.action_to_club_assign_admin, bundle);
                        }

                    }
                });

                group_admin.setOnEditListener(new CharacterGroup.OnEditListener() {
                    @Override
                    public boolean onEditDone(CharacterGroup cgroup, List<CharacterData> oldDataList, List<CharacterData> newDataList) {
                        // The edited list becomes the working list, so the comparison in
                        // checkDataIsChange sees the edit.
                        mRoleDatas = newDataList;
                        group_admin.setData(4, newDataList);
                        Log.d(TAG, "onEditDone");
                        accessToolbar();
                        return false;
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, message);
            }
        });
    }

    private void callDelete() {
        Log.d(TAG, "callDelete");
        // Before the first load there is no org id to send, so the request is skipped.
        if (mClubInfo == null) {
            return;
        }
        OrgIdReq orgIdReq = new OrgIdReq();
        // Uses the org id from the loaded club rather than the argument value.
        orgIdReq.org_id = mClubInfo.org_id;

        mApiHelper.callDeleteCompany(orgIdReq, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object response) {
                // Inclusive pop: the settings destination and everything above it, including this
                // page, are removed.
                navController.popBackStack(R.id.nav_setting, true);
            }

            @Override
            public void onError(int code, String message) {
                mMessageDialog.makeToast(code, message);
            }
        });
    }

    private void callUpdate() {
        Log.d(TAG, "callUpdate");
        // Loading stays on until the reload in onSuccess finishes or the update fails.
        mMessageDialog.startLoading();
        DeviceUtil deviceUtil = new DeviceUtil(mContext);
        OrgUpdateBranchReq orgUpdateBranchReq = new OrgUpdateBranchReq();
        orgUpdateBranchReq.address = input_address.getText();
        orgUpdateBranchReq.city = input_city.getText();
        // Admin ids come from the group view, which holds the same list that the last setData call
        // gave it.
        orgUpdateBranchReq.lst_employee_id = group_admin.getDataIds();
        orgUpdateBranchReq.name = input_name.getText();
        // mClubInfo is non-null here because the save button becomes visible only after
        // checkDataIsChange, which returns false while it is null.
        orgUpdateBranchReq.org_id = mClubInfo.org_id;
        orgUpdateBranchReq.timezone = deviceUtil.getTimeZone();

        mApiHelper.callUpdateBranch(orgUpdateBranchReq, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object response) {
                // The reload replaces mClubInfo and mRoleDatas with the saved server state, so
                // later comparisons start from it.
                callCompanyInfo();
            }

            @Override
            public void onError(int code, String message) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, message);
            }
        });
    }
}
