/*
 * Shows a club's member dashboard: the total and this-month member counts, a bar chart of members
 * per month, and a sortable member list, with tiles that lead to search, scan-to-add and
 * newsletter screens. The club id is read once in onCreate and sent with every count, list and
 * removal request. The view is built once and kept in mRootView, and it stays transparent until
 * the count request answers, whether it succeeds or fails. Each onStart asks for both counts and
 * members. Picking a sort option stores its code and reloads only the list, while removing a
 * member reloads both.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MemberParam;
import com.dalletia.spiritconnect.data.apiModels.MonthData;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberCountRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberInfoHeadRes;
import com.dalletia.spiritconnect.data.values.MemberSortCode;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.button.TileButton;
import com.dalletia.spiritconnect.ui.component.chart.BarChartView;
import com.dalletia.spiritconnect.ui.member.MemberRecycleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MemberHomeFragment extends BaseFragment {
    /**
     * Log tag for this fragment.
     */
    private String TAG = "f_member_home";

    /**
     * Stays empty until onCreate fills it, and keeps the same value for the life of this fragment
     * instance.
     */
    private String mCurrentClubId = "";

    private FlatButton btn_sort;
    /**
     * Always holds one of the three code_ constants below and starts at alphabetical; callMembers
     * reads it to choose the sort order and the button label.
     */
    private String current_sort_menu_code = "0";
    private RecyclerView rv_member;

    private TextView txt_member_num;
    private TextView txt_member_this_month_num;
    private LinearLayout layout_bar_chart;

    private TileButton btn_search;
    private TileButton btn_add;
    private TileButton btn_newsletter;

    /**
     * These four labels are loaded in onCreateView and used twice: as the dialog option texts and
     * as the sort button text, built as sort_by, a space, then the option.
     */
    private String sort_by_alphabet;
    private String sort_by_last_join;
    private String sort_by_early_join;
    private String sort_by;
    /**
     * The three codes are final String fields set from literals, so they are compile-time
     * constants, which lets callMembers use them as switch case labels.
     */
    private final String code_sort_by_alphabet = "0";
    private final String code_sort_last_join = "1";
    private final String code_sort_early_join = "2";
    /**
     * Built by initMemberSortDialog inside onCreateView, so the sort button's click relies on that
     * having run.
     */
    private OptionSheetDialog optionSortDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read only here, so a club change made elsewhere is not picked up by this instance.
        mCurrentClubId = mSharedUtil.getCurrentClubId();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the user navigates back, the kept view is returned as is, so listeners and fields
        // are not set up again; onStart still reloads the data.
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_member_home, container, false);

        mRootView.setAlpha(0); // 一開始先隱藏資料, 等到APi call完成後才顯示


        layout_bar_chart = mRootView.findViewById(R.id.layout_bar_chart);

        txt_member_num = mRootView.findViewById(R.id.txt_member_num);
        txt_member_this_month_num = mRootView.findViewById(R.id.txt_member_this_month_num);


        btn_search = mRootView.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton v) {
                navController.navigate(R.id.action_to_member_search);
            }
        });

        btn_add = mRootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton v) {
                Bundle bundle = new Bundle();
                bundle.putInt("scan_type", 3);
                navController.navigate(R.id.nav_scan, bundle);
            }
        });

        btn_newsletter = mRootView.findViewById(R.id.btn_newsletter);
        btn_newsletter.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton v) {
                // Tablets and phones go to different newsletter destinations.
                if (mGeneralUtil.isTablet())
                    navController.navigate(R.id.action_to_member_newsletter_tablet);
                else
                    navController.navigate(R.id.action_to_member_newsletter);
            }
        });


        sort_by_alphabet = getString(R.string.sort_by_alphabet);
        sort_by_last_join = getString(R.string.sort_by_last_join);
        sort_by_early_join = getString(R.string.sort_by_early_join);
        sort_by = getString(R.string.sort_by);

        btn_sort = mRootView.findViewById(R.id.btn_sort);
        // This starting label matches the default alphabetical code; callMembers sets the label
        // again on every load.
        btn_sort.setText(sort_by + " " + sort_by_alphabet);
        btn_sort.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton button) {
                optionSortDialog.show();
            }
        });

        rv_member = mRootView.findViewById(R.id.rv_member);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(mContext, false);
        rv_member.setLayoutManager(manager);

        // Must run after the labels above are loaded, because the dialog options are built from
        // them.
        initMemberSortDialog();

        return mRootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again when the user comes back from search, scan or newsletter, so the
        // counts and list are refreshed each time.
        callMemberCount();
        callMembers();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        getView().requestLayout(); // refresh mRootView
    }

    /**
     * Offers three options whose values are the code_ constants, preselects alphabetical, and on a
     * pick stores the code and reloads the member list; the counts and chart are not reloaded.
     */
    private void initMemberSortDialog() {
        optionSortDialog = new OptionSheetDialog(mContext);
        List<MenuOptionInfo> listSort = new ArrayList<>();
        listSort.add(new MenuOptionInfo(sort_by_alphabet, code_sort_by_alphabet));
        listSort.add(new MenuOptionInfo(sort_by_last_join, code_sort_last_join));
        listSort.add(new MenuOptionInfo(sort_by_early_join, code_sort_early_join));
        optionSortDialog.setOptions(listSort);
        optionSortDialog.setDefault(code_sort_by_alphabet);
        optionSortDialog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton optionButton, MenuOptionInfo selectedValue) {
                current_sort_menu_code = selectedValue.value;
                callMembers();
            }
        });
    }


    /**
     * Clears the old bars right away, then builds the new ones in a posted Runnable so that
     * layout_bar_chart already has its measured height. Each bar's height is its month's share of
     * the sum over all months, not its share of the largest month.
     */
    private void initBarChart(List<MonthData> month_data) {
        layout_bar_chart.removeAllViews();
        layout_bar_chart.post(new Runnable() {
            @Override
            public void run() {

                // 去所有的bar chart 自己的count 加總, 判斷 1單位數值總高度
                int all_bar_count = 0;
                // Sum of every month's count; it sets how many pixels one member is worth.
                for (MonthData data : month_data) all_bar_count += data.total_member_in_month;
                // Leaves 10dp of the container's height unused above the bars.
                int bar_height = layout_bar_chart.getHeight() - mGeneralUtil.convertDpToPixel(10);
                // Float division; a zero total avoids dividing by zero and draws every bar at
                // height 0.
                float bar_unit = all_bar_count > 0 ? (float) bar_height / all_bar_count : 0f;
                int bar_width = getWidthPixel();


                for (MonthData data : month_data) {
                    BarChartView chart = new BarChartView(mContext);
                    int month = 0;
                    switch (data.month) {
                        case 1:
                            month = R.string.January;
                            break;
                        case 2:
                            month = R.string.February;
                            break;
                        case 3:
                            month = R.string.March;
                            break;
                        case 4:
                            month = R.string.April;
                            break;
                        case 5:
                            month = R.string.May;
                            break;
                        case 6:
                            month = R.string.June;
                            break;
                        case 7:
                            month = R.string.July;
                            break;
                        case 8:
                            month = R.string.August;
                            break;
                        case 9:
                            month = R.string.September;
                            break;
                        case 10:
                            month = R.string.October;
                            break;
                        case 11:
                            month = R.string.November;
                            break;
                        case 12:
                            month = R.string.December;
                            break;
                    }
                    chart.setData(getString(month), mContext.getColor(R.color.Primary));
                    // The product is cut down to a whole pixel count. For example, counts 2, 3 and
                    // 5 (total 10) with 200 usable pixels give a unit of 20 and bars of 40, 60 and
                    // 100 px.
                    chart.setLayout(bar_width, (int) (data.total_member_in_month * bar_unit));
                    layout_bar_chart.addView(chart);
                }
            }
        });
    }


    /**
     * Fills the two count labels and the chart from one response. A positive this-month count gets
     * a plus sign (4 becomes "+4"), while zero or a negative value is shown as is. On error both
     * labels show 0 and the chart is cleared. Both outcomes make the root view visible.
     */
    private void callMemberCount() {
        mApiHelper.callMemberCount(mCurrentClubId, new APIHepler.OnCallCompletedListener<OrgMemberCountRes>() {
            @Override
            public void onSuccess(OrgMemberCountRes r) {
                txt_member_num.setText("" + r.total_member);
                if (r.count_member_in_this_month > 0)
                    txt_member_this_month_num.setText("+" + r.count_member_in_this_month);
                else
                    txt_member_this_month_num.setText("" + r.count_member_in_this_month);

                // The chart is drawn later, inside the posted Runnable, after this call returns.
                initBarChart(r.lst_count_member_by_month);

                // 資料塞好後, 再顯示整個畫面
                mRootView.setAlpha(1);
            }

            @Override
            public void onError(int code, String msg) {
                txt_member_num.setText("" + 0);
                txt_member_this_month_num.setText("" + 0);
                layout_bar_chart.removeAllViews();
                // 資料塞好後, 再顯示整個畫面
                mRootView.setAlpha(1);
            }
        });
    }

    /**
     * Maps the stored sort code to a direction and a sort field, updates the sort button text to
     * match, then loads the list for the current club.
     */
    private void callMembers() {
        MemberParam param = new MemberParam();
        param.org_id = mCurrentClubId;
        switch (current_sort_menu_code) {
            case code_sort_by_alphabet:
                param.sort = "ASC";
                param.sort_field = MemberSortCode.alphabet;
                btn_sort.setText(sort_by + " " + sort_by_alphabet);
                break;
            case code_sort_last_join:
                // "Last join" means newest first, so joined date descending; "early join" further
                // down is the same field ascending.
                param.sort = "DESC";
                param.sort_field = MemberSortCode.joined_date;
                btn_sort.setText(sort_by + " " + sort_by_last_join);

                break;
            case code_sort_early_join:
                param.sort = "ASC";
                param.sort_field = MemberSortCode.joined_date;
                btn_sort.setText(sort_by + " " + sort_by_early_join);

                break;
        }


        mApiHelper.callMembers(param, new APIHepler.OnCallCompletedListener<List<OrgMemberInfoHeadRes>>() {
            @Override
            public void onSuccess(List<OrgMemberInfoHeadRes> r) {
                // Undoes the GONE that an earlier 404 may have set.
                rv_member.setVisibility(View.VISIBLE);
                // A new adapter is built from the full response on every load and replaces the old
                // one.
                MemberRecycleAdapter adapter =
                        new MemberRecycleAdapter(mContext, navController, r,
                                new MemberRecycleAdapter.OnActionListener() {
                                    @Override
                                    public void onSendMessage(OrgMemberInfoHeadRes r) {
                                        // Opens the newsletter composer; the chosen member is not
                                        // passed to it.
                                        navController.navigate(R.id.action_to_member_newsletter_add);
                                    }

                                    @Override
                                    public void onRemove(OrgMemberInfoHeadRes r) {
                                        // The loading indicator stays up until the removal request
                                        // answers, and both outcomes stop it.
                                        mMessageDialog.startLoading();

                                        OrgMemberIdReq orgMemberIdReq = new OrgMemberIdReq();
                                        orgMemberIdReq.member_id = r.member_id;
                                        orgMemberIdReq.org_id = mCurrentClubId;
                                        mApiHelper.callMemberRemove(orgMemberIdReq, new APIHepler.OnCallCompletedListener() {
                                            @Override
                                            public void onSuccess(Object r) {
                                                mMessageDialog.stopLoading();
                                                // Reloads both the counts and the list so the
                                                // totals, the chart and the rows all reflect the
                                                // removal.
                                                callMemberCount();
                                                callMembers();
                                            }

                                            @Override
                                            public void onError(int code, String msg) {
                                                mMessageDialog.stopLoading();
                                                mMessageDialog.makeToast(code, msg);
                                            }
                                        });

                                    }
                                });
                rv_member.setAdapter(adapter);
            }

            @Override
            public void onError(int code, String msg) {
                // A 404 is treated as "no members", so the list is hidden and no toast is shown.
                // Other errors show a toast and leave the previous list on screen.
                if (code == 404) {
                    rv_member.setVisibility(View.GONE);
                } else {
                    mMessageDialog.makeToast(code, msg);
                }
            }
        });
    }
}
