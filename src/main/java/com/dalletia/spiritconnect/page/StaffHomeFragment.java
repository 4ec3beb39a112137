/*
 * Runs the staff home screen, which shows admin and staff counts, a bar chart of permission
 * counts, a sortable employee list and tool buttons. onCreateView builds the view once and reuses
 * it after that. Each onStart sends three separate API calls, for permission counts, the employee
 * list and the pending request count, and their callbacks can arrive in any order. The sort fields
 * are shared state: the option sheet listener writes them and callStaffInfos reads them when it
 * builds each request. The root view stays transparent until the employee list call returns,
 * whether it succeeds or fails.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeJobProfileRes;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeParam;
import com.dalletia.spiritconnect.data.apiModels.OrgUserRequestCountRes;
import com.dalletia.spiritconnect.data.apiModels.PermissionAmount;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.button.TileButton;
import com.dalletia.spiritconnect.ui.component.chart.BarChartView;
import com.dalletia.spiritconnect.ui.staff.StaffAuthEditDialog;
import com.dalletia.spiritconnect.ui.staff.StaffRowRecycleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class StaffHomeFragment extends BaseFragment {


    private String TAG = "f_staff_home";

    private LinearLayout layout_role_chart,layout_role_count;
    private TextView txt_admin_num, txt_staff_num;

    private TileButton btn_search,btn_add,btn_request;
    private FlatButton btn_sort;
    private RecyclerView rv_data;

    /**
     * Starts as ascending on sort_field 0, matching the button label and menu code 0
     * (alphabetical); the first list load uses these values until a menu option is picked.
     */
    private String sort = "ASC";
    private int sort_field = 0;
    /**
     * Localized labels read in onCreateView; the sort menu options and the sort button text are
     * built from them, so they must be loaded before initSortButton runs.
     */
    private String sort_by_alphabet,sort_by_last_join,sort_by_early_join,sort_by_role,sort_by;
    /**
     * Code of the last selected sort option; it is handed to setDefault each time the sheet opens
     * so the active choice is preselected.
     */
    private int current_sort_menu_code = 0;
    /**
     * Codes 0 to 3 are stored in each MenuOptionInfo as strings and parsed back to int when an
     * option is selected.
     */
    private int code_sort_by_alphabet = 0;
    private int code_sort_last_join = 1;
    private int code_sort_early_join = 2;
    private int code_sort_role = 3;
    private OptionSheetDialog optionDalog;
    private List<MenuOptionInfo> optionInfos = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");

        // A cached root view is returned as it is, so view lookups, listeners and the chosen sort
        // order survive recreating the view, for example after navigating back to this screen.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.fragment_satff_home, container, false);
        // Kept invisible until callStaffInfos sets alpha to 1 in both its success and error paths.
        mRootView.setAlpha(0);

        layout_role_count = mRootView.findViewById(R.id.layout_role_count);
        layout_role_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navController.navigate(R.id.action_to_staff_permission);
            }
        });

        layout_role_chart = mRootView.findViewById(R.id.layout_role_chart);
        layout_role_chart.removeAllViews();

        txt_admin_num = mRootView.findViewById(R.id.txt_admin_num);
        txt_staff_num = mRootView.findViewById(R.id.txt_staff_num);
        // Placeholder counts until callPermissionCount returns.
        txt_admin_num.setText("0");
        txt_staff_num.setText("0");

        btn_search = mRootView.findViewById(R.id.btn_search);
        btn_add = mRootView.findViewById(R.id.btn_add);
        btn_request = mRootView.findViewById(R.id.btn_request);

        sort_by_alphabet = getString(R.string.sort_by_alphabet);
        sort_by_last_join = getString(R.string.sort_by_last_join);
        sort_by_early_join = getString(R.string.sort_by_early_join);
        sort_by_role = getString(R.string.sort_by_role);
        sort_by = getString(R.string.sort_by);

        btn_sort = mRootView.findViewById(R.id.btn_sort);
        // Matches the initial sort state, which is ascending on sort_field 0.
        btn_sort.setText(sort_by + " "+ sort_by_alphabet);

        rv_data = mRootView.findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext,false));

        // Must run after the label strings above are loaded, because the option list and the
        // button text use them.
        initSortButton();
        initToolButton();
        showBottomMenu();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart");

        // Runs on every start, so counts, list and indicator refresh after returning from the
        // search, scan, request or permission screens.
        callPermissionCount();
        callStaffInfos();
        callRequestCount();
        activeHomeMenu();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");

        getView().requestLayout();
    }

    private void initToolButton() {
        btn_search.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton button) {
                navController.navigate(R.id.action_to_staff_search);
            }
        });

        btn_add.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton button) {
                Bundle args = new Bundle();
                args.putInt("scan_type",2);
                navController.navigate(R.id.nav_scan,args);
            }
        });

        btn_request.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton button) {
                navController.navigate(R.id.action_to_staff_request);
            }
        });

        // The indicator starts hidden and is shown only once callRequestCount reports pending
        // requests.
        btn_request.showIndicator(false);
    }
    private void initSortButton() {

        optionDalog = new OptionSheetDialog(mContext);
        // Replaces the list created by the field initializer, so the sheet gets exactly these four
        // options in this order.
        optionInfos = new ArrayList<>();
        optionInfos.add(new MenuOptionInfo(sort_by_alphabet,""+ code_sort_by_alphabet));
        optionInfos.add(new MenuOptionInfo(sort_by_last_join, ""+ code_sort_last_join));
        optionInfos.add(new MenuOptionInfo(sort_by_early_join, ""+ code_sort_early_join));
        optionInfos.add(new MenuOptionInfo(sort_by_role, ""+ code_sort_role));
        optionDalog.setOptions(optionInfos);

        optionDalog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton button, MenuOptionInfo result) {

                // result.value is one of the code strings added above, so parseInt gets back 0, 1,
                // 2 or 3.
                current_sort_menu_code = Integer.parseInt(result.value);

                // The two join options share sort_field 1 and differ only in direction: last join
                // is DESC, early join is ASC. A code that matches no branch leaves sort and
                // sort_field unchanged, but the list still reloads.
                if (current_sort_menu_code == code_sort_by_alphabet) {
                    sort = "ASC";
                    sort_field = 0;
                    btn_sort.setText(sort_by + " "+ sort_by_alphabet);
                }else if (current_sort_menu_code == code_sort_last_join) {
                    sort = "DESC";
                    sort_field = 1;
                    btn_sort.setText(sort_by + " "+sort_by_last_join);
                }else if (current_sort_menu_code == code_sort_early_join) {
                    sort = "ASC";
                    sort_field = 1;
                    btn_sort.setText(sort_by + " "+sort_by_early_join);
                }else if (current_sort_menu_code == code_sort_role) {
                    sort = "ASC";
                    sort_field = 2;
                    btn_sort.setText(sort_by + " "+sort_by_role);
                }

                // Reloads the list with the sort values just set.
                callStaffInfos();
            }
        });

        btn_sort.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton button) {
                optionDalog.setDefault(""+ current_sort_menu_code);
                optionDalog.show();
            }
        });

    }
    private void initBarChart(List<PermissionAmount> permissionAmounts) {
        //初始化Bar Chart
        layout_role_chart.removeAllViews();
        // Posting defers the work until layout_role_count has been laid out, so getHeight returns
        // its measured height instead of 0.
        layout_role_count.post(new Runnable() {
            @Override
            public void run() {

                int total = 0;
                for (PermissionAmount amounts: permissionAmounts) {
                    total += amounts.count;
                }
                // Stops before dividing when the list is empty or every count is zero.
                if (total == 0) {
                    return;
                }

                // bar heights are proportional to each permission's share of the total
                int unit_height =(layout_role_count.getHeight() - mGeneralUtil.convertDpToPixel(10)) / total;
                int width = getWidthPixel() + 20;
                for(PermissionAmount amounts: permissionAmounts) {

                    BarChartView barChartView = new BarChartView(mContext);
                    // A permission_code outside 4 to 8 gets no label or colour from setData, but a
                    // bar is still sized and added for it.
                    switch ((amounts.permission_code)) {
                        case 4:
                            barChartView.setData(getString(R.string.staff),mConversionUtil.getPermissionColor(amounts.permission_code));
                            break;
                        case 5:
                            barChartView.setData(getString(R.string.equipment),mConversionUtil.getPermissionColor(amounts.permission_code));
                            break;
                        case 6:
                            barChartView.setData(getString(R.string.classes),mConversionUtil.getPermissionColor(amounts.permission_code));
                            break;
                        case 7:
                            barChartView.setData(getString(R.string.members),mConversionUtil.getPermissionColor(amounts.permission_code));
                            break;
                        case 8:
                            barChartView.setData(getString(R.string.newsletter),mConversionUtil.getPermissionColor(amounts.permission_code));
                            break;
                    }
                    barChartView.setLayout(width, amounts.count * unit_height);
                    layout_role_chart.addView(barChartView);
                }
            }
        });

    }
    private void callPermissionCount() {
        mApiHelper.callEmployeesPermissionCount(mCurrentClubId, new APIHepler.OnCallCompletedListener<OrgEmployeeJobProfileRes>() {
            @Override
            public void onSuccess(OrgEmployeeJobProfileRes result) {
                txt_admin_num.setText("" + result.admin_permission_amount);
                txt_staff_num.setText("" + result.employee_amount);

                // The chart is cleared and rebuilt on every call, so repeated starts do not stack
                // bars.
                initBarChart(result.lst_permission_count);
            }

            @Override
            public void onError(int errorCode, String message) {
                mMessageDialog.makeToast(errorCode,message);
            }
        });
    }
    private void callStaffInfos() {

        // Sort direction and field come from the shared state, which starts as ASC/0 or holds the
        // last menu choice.
        OrgEmployeeParam param = new OrgEmployeeParam();
        param.org_id = mCurrentClubId;
        param.sort = sort;
        param.sort_field = sort_field;

        mApiHelper.callGetEmployees(param, new APIHepler.OnCallCompletedListener<List<OrgEmployeeInfoRes>>(){
            @Override
            public void onSuccess(List<OrgEmployeeInfoRes> result) {

                // Each load builds a new adapter with the returned list, replacing whatever rows
                // were shown.
                StaffRowRecycleAdapter adapter = new StaffRowRecycleAdapter(mContext,result,new StaffRowRecycleAdapter.OnClickListener(){
                    @Override
                    public void onClick(OrgEmployeeInfoRes data) {
                        StaffAuthEditDialog editDialog = new StaffAuthEditDialog(mContext,data.employee_id,data.is_self);
                        editDialog.setOnEditListener(new StaffAuthEditDialog.OnEditListener(){
                            @Override
                            public void onUpdSuccess() {
                                // An update only reloads the list. A removal also reloads the
                                // counts and chart, since the removed employee's permissions drop
                                // out of the totals.
                                callStaffInfos();
                            }
                            @Override
                            public void onRemoveSuccess() {
                                callStaffInfos();
                                callPermissionCount();
                            }
                        });
                        editDialog.show();
                    }
                });
                rv_data.setAdapter(adapter);

                mRootView.setAlpha(1);
            }

            @Override
            public void onError(int errorCode, String message) {
                // A 404 shows no toast, and whatever adapter was set before stays in place.
                if(errorCode != 404)
                    mMessageDialog.makeToast(errorCode,message);

                mRootView.setAlpha(1);
            }
        });
    }
    private void callRequestCount() {
        mApiHelper.callEmployeesRequestCount(mCurrentClubId, new APIHepler.OnCallCompletedListener<OrgUserRequestCountRes>(){
            @Override
            public void onSuccess(OrgUserRequestCountRes result) {
                // Only a positive count shows the indicator; zero or a negative value hides it.
                if(result.request_count > 0)
                    btn_request.showIndicator(true);
                else
                    btn_request.showIndicator(false);
            }

            @Override
            public void onError(int errorCode, String message) {
                // A 404 is treated like having no requests and hides the indicator; any other
                // error is shown as a toast.
                if(errorCode == 404) {
                    btn_request.showIndicator(false);
                }else
                    mMessageDialog.makeToast(errorCode,message);
            }
        });
    }
}
