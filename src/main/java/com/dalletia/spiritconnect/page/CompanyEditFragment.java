/*
 * Shows and edits an existing company whose id arrives as the "org_id" argument. Each onStart
 * loads the company info, fills the fields and caches the response in mOrgInfoRes. Saving is
 * allowed only once that cache exists, and the update request copies org_id and city from it.
 * Delete asks for confirmation, sends a delete request, refreshes the token and pops back to the
 * settings page. Transfer opens another page with the same id. The tax id is shown but can't be
 * edited.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateOrgReq;
import com.dalletia.spiritconnect.data.values.MeasurementUnitCode;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.ChoiceButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Locale;

public class CompanyEditFragment extends BaseFragment {
    private String TAG = "f_comp_edit";

    private InputField input_taxid;
    private InputField input_company_name;
    private InputField input_country;
    private RadioGroup rg_units;
    private FlatButton btn_delete;
    private FlatButton btn_transfer;
    private CTAButton btn_save;

    /**
     * Taken from the arguments in onCreate and used for loading, transfer and delete.
     */
    private String org_id = "";
    /**
     * Stays null until the first successful load; the save button checks it before doing anything.
     */
    private OrgInfoRes mOrgInfoRes = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, because it is dereferenced
        // without a null check.
        Bundle data = getArguments();
        org_id = data.getString("org_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_company_edit, container, false);

        input_taxid = mRootView.findViewById(R.id.input_taxid);
        // The tax id can't be edited here, but its shown value is still sent in every update
        // request.
        input_taxid.setEnabled(false);
        input_company_name = mRootView.findViewById(R.id.input_company_name);
        input_country = mRootView.findViewById(R.id.input_country);
        // Built the same way as on the create page, so option values are three-letter ISO codes.
        ArrayList<MenuOptionInfo> list = new ArrayList<>();
        String[] countries = Locale.getISOCountries();
        for (String country : countries) {
            Locale locale = new Locale("", country);
            MenuOptionInfo menuOptionInfo = new MenuOptionInfo(locale.getDisplayCountry(), locale.getISO3Country());
            list.add(menuOptionInfo);
        }
        input_country.setOptions(list);

        rg_units = mRootView.findViewById(R.id.rg_units);

        btn_delete =  mRootView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton button) {
                // callDelete runs only from the confirm dialog's OK button, never directly from
                // the click.
                mMessageDialog.confirm(getString(R.string.comp_deleted_title),
                        getString(R.string.comp_deleted_msg),
                        getString(R.string.delete),
                        new MessageDialog.OnOkClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                callDelete();
                            }
                        });

            }
        });

        btn_transfer = mRootView.findViewById(R.id.btn_transfer);
        btn_transfer.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton button) {
                // Passes the id under the same "org_id" key that this page reads from its own
                // arguments.
                Bundle data = new Bundle();
                data.putString("org_id",org_id);
                navController.navigate(R.id.action_to_company_transfer, data);
            }
        });

        btn_save = mRootView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                // Saving happens only once the company has loaded and all fields pass the empty
                // checks.
                if(mOrgInfoRes != null && checkFormData()) {
                    updateCompanyInfo();
                }
            }
        });

        // Unlike the create page, this runs only when the view is first inflated, because a cached
        // view returns early above.
        hideBottomMenu();
        setLayoutMargin(R.id.layout_for_margin,2);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The info reloads on every start, so returning from another page refreshes the fields and
        // overwrites any unsaved edits.
        callComanyInfo();
    }

    private void callComanyInfo() {
        mApiHelper.callCompanyInfo(org_id, new APIHepler.OnCallCompletedListener<OrgInfoRes>() {
            @Override
            public void onSuccess(OrgInfoRes res) {
                // Cached first so that save is unlocked and later updates can read org_id and city
                // from it.
                mOrgInfoRes = res;

                input_taxid.setText(res.main_org_self_define_id);
                input_company_name.setText(res.name);
                input_country.setDefaultOption(res.country_code);

                // Only the two known codes select a button; any other value leaves the current
                // selection unchanged.
                if(res.measurement_unit == MeasurementUnitCode.IMPERIAL)
                    ((ChoiceButton) mRootView.findViewById(R.id.cb_imperial)).setChecked(true);
                else if(res.measurement_unit == MeasurementUnitCode.METRIC)
                    ((ChoiceButton) mRootView.findViewById(R.id.cb_metric)).setChecked(true);
            }

            // A failed load is ignored. On the first load mOrgInfoRes stays null, so pressing save
            // does nothing.
            @Override
            public void onError(int code, String string) {

            }
        });
    }

    //Event data

    private void updateCompanyInfo() {
        // Callers have already made sure mOrgInfoRes is non-null and the form is valid.
        btn_save.startLoading();

        DeviceUtil deviceUtil = new DeviceUtil(mContext);
        final ChoiceButton cb_units = rg_units.findViewById(rg_units.getCheckedRadioButtonId());

        OrgUpdateOrgReq req = new OrgUpdateOrgReq();
        req.country_code = input_country.getOption().value;
        req.main_org_self_define_id = input_taxid.getText();
        // Each unit button's tag must be an integer string; the value is the same code that the
        // load step compares with MeasurementUnitCode.
        req.measurement_unit = Integer.parseInt(cb_units.getTag().toString());
        req.name = input_company_name.getText();
        req.timezone = deviceUtil.getTimeZone();

        // org_id and city are taken from the last loaded info, which save waits for.
        req.org_id = mOrgInfoRes.org_id;
        req.city = mOrgInfoRes.city;

        // The untyped listener is used because the success response body is not read.
        mApiHelper.callUpdateCompany(req, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object res) {
                btn_save.stopLoading();
                btn_save.chageToCommonPositive();
                input_taxid.clearFocus();
                input_country.clearFocus();
                input_company_name.clearFocus();
                // Reloads after saving so the fields and mOrgInfoRes show what the server now
                // holds.
                callComanyInfo();
            }

            @Override
            public void onError(int code, String string) {
                btn_save.stopLoading();
                mMessageDialog.makeToast(code,string);
            }
        });

    }

    /**
     * The name field reuses the tax-id message string for its error.
     */
    private boolean checkFormData() {
        input_taxid.clearError();
        input_company_name.clearError();
        input_country.clearError();
        boolean result = true;
        if (input_taxid.isEmpty()) {
            input_taxid.setError(getResources().getString(R.string.comp_form_taxid_msg_enter));
            result = false;
        }
        if (input_company_name.isEmpty()) {
            input_company_name.setError(getResources().getString(R.string.comp_form_taxid_msg_enter));
            result = false;
        }
        if (input_country.isEmpty()) {
            input_country.setError(getResources().getString(R.string.comp_form_country_msg_enter));
            result = false;
        }

        return result;
    }

    private void callDelete() {
        OrgIdReq req = new OrgIdReq();
        // The id comes from the arguments, not from mOrgInfoRes, so delete works even if the info
        // never loaded.
        req.org_id = org_id;
        mApiHelper.callDeleteCompany(req, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object res) {
                mApiHelper.callRefreshToken(new APIHepler.OnCallCompletedListener<OrgLoginRes>() {
                    @Override
                    public void onSuccess(OrgLoginRes res) {
                        // Pops back to the settings page and keeps it (inclusive is false),
                        // removing this page and any above it.
                        navController.popBackStack(R.id.nav_setting, false);
                    }

                    @Override
                    public void onError(int code, String string) {
                        mMessageDialog.makeToast(code, string);
                    }
                });


            }

            @Override
            public void onError(int code, String string) {
                // Delete has no loading state; a failure only shows a toast and the page stays
                // open.
                mMessageDialog.makeToast(code,string);
            }
        });
    }
}
