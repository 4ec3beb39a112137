/*
 * Builds a form for creating a company (tax id, name, a country picked from the ISO country list
 * and a measurement unit), checks that the text fields are filled, and sends a create request. On
 * success it refreshes the auth token, stores it, shows a completion dialog and then opens the new
 * company's page. Control runs from the create button to callCreate, then checkFormData, then
 * callCreateCompany, then callRefreshToken, and finally the dialog's navigation. The view fields
 * are set once in onCreateView and read by every later step, together with mApiHelper, mSharedUtil
 * and navController.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateMainOrgReq;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateMainOrgRes;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.ChoiceButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;
import com.dalletia.spiritconnect.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Locale;

public class CompanyCreateFragment extends BaseFragment {
    private String TAG = "f_com_create";

    private InputField input_taxid;
    private InputField input_company_name;
    private InputField input_country;
    private RadioGroup rg_units;
    private CTAButton btn_create;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the view already inflated is returned as it is, so listeners
        // and the country list are built only once per fragment instance.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_company_create, container, false);

        input_taxid = mRootView.findViewById(R.id.input_taxid);
        // Finishing the tax id moves focus to the name field; input_company_name is assigned
        // further down, but it is set by the time this callback can run.
        input_taxid.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField v, String text) {
                input_company_name.requestInputFocus();
            }
        });
        input_company_name = mRootView.findViewById(R.id.input_company_name);
        // After the name is entered, focus goes to the country field and its picker opens
        // directly, since that field is chosen from a list rather than typed.
        input_company_name.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField v, String text) {
                input_company_name.clearFocus();
                input_country.requestInputFocus();
                input_country.openOptionDialog();
            }
        });
        input_country = mRootView.findViewById(R.id.input_country);
        // One option is built per two-letter ISO code. The label is the country name in the
        // default locale and the value is the three-letter code, which becomes country_code; for
        // example "DE" gives "Germany" in an English locale and "DEU".
        ArrayList<MenuOptionInfo> list = new ArrayList<>();
        String[] countries = Locale.getISOCountries();
        for (String country : countries) {
            Locale locale = new Locale("", country);
            MenuOptionInfo menuOptionInfo = new MenuOptionInfo(locale.getDisplayCountry(), locale.getISO3Country());
            list.add(menuOptionInfo);
        }
        input_country.setOptions(list);

        rg_units = mRootView.findViewById(R.id.rg_units);

        btn_create = mRootView.findViewById(R.id.btn_create);
        btn_create.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                callCreate();
            }
        });

        setLayoutMargin(R.id.layout_for_margin,2);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, not only the first, because a later onCreateView may return
        // the cached view.
        hideBottomMenu();
    }

    /**
     * Earlier errors are cleared first so a fixed field loses its old message. All three checks
     * run without stopping early, so every empty field shows its error at once.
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


    //Event data
    private void callCreate() {
        // Validation happens before startLoading, so an invalid form leaves the button idle.
        if (!checkFormData()) return;
        btn_create.startLoading();

        DeviceUtil deviceUtil = new DeviceUtil(mContext);
        // The unit comes from the checked radio button's tag, which must be an integer string for
        // the parseInt below.
        final ChoiceButton cb_units = rg_units.findViewById(rg_units.getCheckedRadioButtonId());

        OrgCreateMainOrgReq req = new OrgCreateMainOrgReq();
        // getOption().value is the three-letter country code from the option list built in
        // onCreateView.
        req.country_code = input_country.getOption().value;
        req.main_org_self_define_id = input_taxid.getText();
        req.measurement_unit = Integer.parseInt(cb_units.getTag().toString());
        req.name = input_company_name.getText();
        req.timezone = deviceUtil.getTimeZone();

        mApiHelper.callCreateCompany(req, new APIHepler.OnCallCompletedListener<OrgCreateMainOrgRes>() {
            @Override
            public void onSuccess(OrgCreateMainOrgRes res) {
                // The org id is copied out now because the inner onSuccess parameter, also named
                // res, hides this response.
                final String org_uuid = res.org_id;

                //取得新的token
                mApiHelper.callRefreshToken(new APIHepler.OnCallCompletedListener<OrgLoginRes>() {
                    @Override
                    public void onSuccess(OrgLoginRes res) {
                        // Loading stops only after both calls succeed, so the button stays busy
                        // for the whole create-then-refresh chain.
                        btn_create.stopLoading();
                        // The refreshed login response replaces the stored auth before the user is
                        // taken anywhere.
                        mSharedUtil.setAuth(res);
                        new ProcessDoneDialog(mContext,  2, new ProcessDoneDialog.OnDisplayDoneListener() {
                            @Override
                            public boolean displayDone(Dialog dialog) {

                                Bundle data = new Bundle();
                                data.putString("org_id", org_uuid);

                                // The form is popped first so that going back from the company
                                // page does not return to it; "org_id" is the key
                                // CompanyEditFragment reads.
                                navController.popBackStack();
                                navController.navigate(R.id.nav_company, data);
                                return true;
                            }
                        })
                                .show();
                    }

                    @Override
                    public void onError(int code, String string) {
                        // If the refresh fails after the company was created, the user gets a
                        // toast and stays on this form.
                        btn_create.stopLoading();
                        mMessageDialog.makeToast(code, string);
                    }
                });




            }

            @Override
            public void onError(int code, String string) {
                // Each error path stops loading so the button can be pressed again.
                btn_create.stopLoading();
                mMessageDialog.makeToast(code, string);
            }
        });
    }
}
