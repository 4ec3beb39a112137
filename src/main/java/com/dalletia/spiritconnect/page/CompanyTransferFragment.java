/*
 * Lets the user pick an employee of one organization and hand ownership of it to them. onCreate
 * reads org_id, and onStart loads the candidate list unfiltered; the search field reloads it with
 * a keyword. Picking a row stores selected_employee_id and shows the transfer button. After the
 * user confirms, callTransfer fetches the current organization info, copies it into an update
 * request carrying the chosen employee, sends it, and on success returns to the settings screen.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeParam;
import com.dalletia.spiritconnect.data.apiModels.OrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateOrgReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.company.OwnerAdapter;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CompanyTransferFragment extends BaseFragment {

    private String TAG = "f_comp_transfer";

    private String org_id = "";

    private InputField input_search;
    private RecyclerView rv_data;
    private CTAButton btn_transfer;

    private ImageView img_not_found;

    private ConstraintLayout layout_main;

    private String selected_employee_id = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取得來自Activity的資料
        org_id = getArguments().getString("org_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a fragment that is shown again keeps its bound views and
        // listeners instead of inflating and binding twice.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_company_transfer, container, false);

        layout_main = mRootView.findViewById(R.id.layout_main);

        input_search = mRootView.findViewById(R.id.input_search);
        // 綁定事件
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField inputField, String text) {
                input_search.clearMsg();
                // A one-letter keyword is rejected with a message. Empty text (length 0) still
                // searches, sending "" as the keyword rather than the null sent from onStart.
                if (text.length() == 1) {
                    input_search.setMsg(getResources().getString(R.string.search_letter_limit));
                } else {
                    callAdminEmployee(text);
                }
            }
        });

        rv_data = mRootView.findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext, false));

        btn_transfer = mRootView.findViewById(R.id.btn_transfer);
        // Stays hidden until a row is selected in the adapter.
        btn_transfer.setVisibility(View.GONE);
        btn_transfer.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                mMessageDialog.confirm(getString(R.string.comp_transfer_owner_confirm_title), getString(R.string.comp_transfer_owner_confirm_msg), getString(R.string.confirm), new MessageDialog.OnOkClickListener() {
                    @Override
                    public void onClick(Dialog alert) {
                        // 轉移擁有者
                        callTransfer();
                    }
                });
            }
        });

        img_not_found = mRootView.findViewById(R.id.img_not_found);
        img_not_found.setVisibility(View.GONE);

        // 依螢幕大小設定版面間距
        setLayoutMargin(R.id.layout_for_margin, 2);


        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this fragment reloads the unfiltered list and
        // replaces any earlier search result.
        callAdminEmployee(null);
    }

    // 搜尋可轉移的對象
    private void callAdminEmployee(String search_keyword) {
        OrgEmployeeParam obj = new OrgEmployeeParam();
        obj.org_id = org_id;
        obj.is_list_employees_of_all_branches = true;
        obj.role = 2;
        obj.sort_field = 3;
        obj.search_keyword = search_keyword;

        mApiHelper.callGetEmployees(obj, new APIHepler.OnCallCompletedListener<List<OrgEmployeeInfoRes>>() {
            @Override
            public void onSuccess(List<OrgEmployeeInfoRes> employees) {
                // Shows the count in front of the results text, e.g. 3 employees gives "3 " plus
                // the string resource.
                input_search.setMsg(employees.size() + " " + getString(R.string.results_found));
                img_not_found.setVisibility(View.GONE);
                // A fresh adapter is built for each result, so any earlier row selection is not
                // carried over.
                OwnerAdapter adapter = new OwnerAdapter(mContext, employees, new OwnerAdapter.OnSelectedClickListener() {
                    @Override
                    public void onSelected(OrgEmployeeInfoRes res, boolean isSelected) {
                        Log.d(TAG, "onSelected:" + isSelected);

                        // Animates the button showing or hiding inside layout_main.
                        TransitionManager.beginDelayedTransition(layout_main);
                        if (isSelected) {
                            selected_employee_id = res.employee_id;
                            btn_transfer.setVisibility(View.VISIBLE);
                        } else {
                            selected_employee_id = "";
                            btn_transfer.setVisibility(View.GONE);
                        }
                    }
                });
                rv_data.setAdapter(adapter);

                rv_data.setVisibility(View.VISIBLE);
                // The new list starts with nothing selected, so the button is hidden again.
                btn_transfer.setVisibility(View.GONE);
            }

            @Override
            public void onError(int code, String messages) {
                // A 404 is treated as an empty search result, not as an error: the list is hidden
                // and the not-found image is shown.
                if (code == 404) {
                    input_search.setMsg("0 " + getString(R.string.results_found));
                    rv_data.setVisibility(View.GONE);
                    btn_transfer.setVisibility(View.GONE);

                    img_not_found.setVisibility(View.VISIBLE);
                } else {
                    mMessageDialog.makeToast(code, messages);
                }

            }
        });
    }

    /**
     * Works in two steps. First it reads the organization's current fields, then it sends them
     * back unchanged in an update request whose employee list holds only the selected id. It
     * relies on selected_employee_id having been set by a row selection, which is the only way the
     * transfer button becomes visible.
     */
    private void callTransfer() {

        mApiHelper.callCompanyInfo(org_id, new APIHepler.OnCallCompletedListener<OrgInfoRes>() {
            @Override
            public void onSuccess(OrgInfoRes res) {
                OrgUpdateOrgReq obj = new OrgUpdateOrgReq();
                obj.address = res.address;
                obj.city = res.city;
                obj.country_code = res.country_code;
                obj.lst_employee_id = new ArrayList<>();
                // Exactly one id goes into the list: the employee picked in the adapter.
                obj.lst_employee_id.add(selected_employee_id);
                obj.main_org_self_define_id = res.main_org_self_define_id;
                obj.measurement_unit = res.measurement_unit;
                obj.name = res.name;
                obj.org_id = res.org_id;
                obj.timezone = res.timezone;

                mApiHelper.callUpdateCompany(obj, new APIHepler.OnCallCompletedListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // Shows the completion dialog of type 7. Its listener decides where to go
                        // once the dialog is done.
                        new ProcessDoneDialog(mContext, 7, new ProcessDoneDialog.OnDisplayDoneListener() {
                            @Override
                            public boolean displayDone(Dialog alert) {
                                // Tablets use a different settings destination from phones.
                                int stopID = R.id.nav_setting;
                                if (mGeneralUtil.isTablet()) {
                                    stopID = R.id.nav_tablet_setting;
                                }
                                // popBackStack returns false when the destination is not on the
                                // back stack. In that case it is navigated to directly.
                                if (!navController.popBackStack(stopID, false)) {
                                    navController.navigate(stopID);
                                }
                                return true;
                            }
                        }).show();
                    }

                    @Override
                    public void onError(int code, String messages) {
                        mMessageDialog.makeToast(code, messages);
                    }
                });

            }

            @Override
            public void onError(int code, String messages) {
                mMessageDialog.makeToast(code, messages);
            }
        });
    }
}
