/*
 * Collects a name, city and address for a new sub-organization under the org uuid passed in the
 * arguments, validates them and sends a create request. On success it refreshes the token and then
 * shows a completion dialog. Dismissing that dialog pops this page and opens the company page with
 * the same org id. A failure at either network step stops the button's loading state and shows a
 * toast. Editor actions move focus name -> city -> address, and the address field submits.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateMainOrgRes;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateSubOrgReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;
import com.dalletia.spiritconnect.utils.DeviceUtil;

public class ClubAddFragment extends BaseFragment {
    private InputField input_name;
    private InputField input_city;
    private InputField input_address;
    private CTAButton btn_save;

    /**
     * Argument keys read in onCreate; callers must put values under these exact strings.
     */
    public static String Bundle_get_started = "get_started";
    public static String Bundle_org_uuid = "org_uuid ";

    /**
     * Set from the get_started argument, false when the key is absent.
     */
    private boolean isAddByGetStarted = false;
    /**
     * Replaced in onCreate by the argument value, then sent as main_org_id and passed on as org_id
     * when navigating to the company page.
     */
    private String org_uuid = "";//org uuid

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with an arguments bundle; getArguments() is null
        // otherwise and this line throws.
        isAddByGetStarted = getArguments().getBoolean(Bundle_get_started, false);

        // Bundle.getString returns null for a missing key, so org_uuid can become null rather than
        // keep its empty default.
        org_uuid = getArguments().getString(Bundle_org_uuid);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached root is returned when the view is recreated, so listeners are not bound twice
        // and the typed text survives.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_club_add, container, false);

        input_name = mRootView.findViewById(R.id.input_name);
        input_city = mRootView.findViewById(R.id.input_city);
        input_address = mRootView.findViewById(R.id.input_address);

        // One listener per field, each switching on the field's id; the focus order lives in
        // getEditorActionListener.
        input_name.setOnEditorActionListener(getEditorActionListener());
        input_address.setOnEditorActionListener(getEditorActionListener());
        input_city.setOnEditorActionListener(getEditorActionListener());

        btn_save = mRootView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton cta) {
                addSub();
            }
        });

        setLayoutMargin(R.id.layout_for_margin, 2);
        hideBottomMenu();
        return mRootView;
    }

    // Moves focus name -> city -> address, and submits from the address field
    private InputField.OnEditorActionListener getEditorActionListener() {
        return (text, fieldId) -> {
            // Dispatches on the view id of the field that fired; any other id falls through and
            // does nothing.
            switch (text.getId()) {
                case R.id.input_address:
                    addSub();
                    break;
                case R.id.input_city:
                    input_address.requestInputFocus();
                    break;
                case R.id.input_name:
                    input_city.requestInputFocus();
                    break;
            }
        };
    }

    private boolean checkFormData() {
        // Every field is checked without returning early, so all empty fields show their errors at
        // once; e.g. empty name and address give two errors and a result of false.
        boolean isValid = true;

        // Errors from the previous attempt are cleared first, so a field that is now filled loses
        // its message.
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

    private void addSub() {
        if (!checkFormData()) {
            return;
        }

        // Every error path below calls stopLoading; the success path leaves it loading because the
        // page navigates away.
        btn_save.startLoading();

        DeviceUtil deviceUtil = new DeviceUtil(mContext);
        OrgCreateSubOrgReq orgCreateSubOrgReq = new OrgCreateSubOrgReq();
        orgCreateSubOrgReq.address = input_address.getText();
        orgCreateSubOrgReq.city = input_city.getText();
        orgCreateSubOrgReq.main_org_id = org_uuid;
        orgCreateSubOrgReq.sub_org_name = input_name.getText();
        orgCreateSubOrgReq.timezone = deviceUtil.getTimeZone();

        mApiHelper.callCreateSubCompany(orgCreateSubOrgReq, new APIHepler.OnCallCompletedListener<OrgCreateMainOrgRes>() {
            @Override
            public void onSuccess(OrgCreateMainOrgRes response) {
                // The dialog appears only after the refresh succeeds; if the refresh fails, the
                // sub-org is already created but the user sees a toast instead.
                mApiHelper.callRefreshToken(new APIHepler.OnCallCompletedListener() {
                    @Override
                    public void onSuccess(Object response) {

                        new ProcessDoneDialog(mContext, 0, dialog -> {
                            Bundle bundle = new Bundle();
                            bundle.putString("org_id", org_uuid);
                            // Popping this form before navigating means Back from the company page
                            // does not return to the filled-in form.
                            navController.popBackStack();
                            navController.navigate(R.id.nav_company, bundle);
                            return true;
                        }).show();
                    }

                    @Override
                    public void onError(int code, String message) {
                        btn_save.stopLoading();
                        mMessageDialog.makeToast(code, message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                btn_save.stopLoading();
                mMessageDialog.makeToast(code, message);
            }
        });
    }
}
