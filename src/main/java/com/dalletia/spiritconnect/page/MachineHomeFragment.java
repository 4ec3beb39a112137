/*
 * Shows an organisation's machine dashboard. The root view stays hidden until callUsageCount
 * returns. It then shows either an empty-state card or a summary (total, update percentage, pie
 * chart) followed by a machine list fetched by callMachines. The option sheet stores a sort code
 * that callMachines turns into a sort direction and field, and it also updates the button label.
 * Pressing the count block redraws the chart in pressed colours and navigates when the finger
 * lifts. onCreateView must build the views and the sort sheet before onStart's request arrives,
 * and that request's success must store mMaintainData before setPieChart can read it.
 */
package com.dalletia.spiritconnect.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineMaintainedInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineParam;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.button.TileButton;
import com.dalletia.spiritconnect.ui.component.card.EmptyStatesCard;
import com.dalletia.spiritconnect.ui.component.chart.PieChartView;
import com.dalletia.spiritconnect.ui.component.chart.PieDataSet;
import com.dalletia.spiritconnect.ui.machine.MachineHomeRecyleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MachineHomeFragment extends BaseFragment {

    private String TAG = "f_equipment_home";
    private EmptyStatesCard card_add;
    private LinearLayout layout_have_machine;
    private LinearLayout layout_count; // Press button
    private TextView txt_total_num;
    private TextView txt_update_percentage;
    private TextView txt_see_details;
    private PieChartView chart_pie;
    private ImageView img_great;
    private TileButton btn_analyze;
    private TileButton btn_scan_add;
    private TileButton btn_scan_update;
    private FlatButton btn_sort;
    private RecyclerView rv_data;


    // 分類
    private OptionSheetDialog mSortDialog;
    // 0:by machine types, 1:Last added, 2:Earliest Added, 3:Last Update, 4:Ealiest Update
    private String machine_types;
    /**
     * Display labels for the sort options, read from string resources in onCreateView; they label
     * both the option sheet entries and btn_sort.
     */
    private String last_addes;
    private String earliest_added;
    private String last_update;
    private String ealiest_update;

    /**
     * These codes are the MenuOptionInfo values stored by the sheet; being final String fields set
     * from literals makes them compile-time constants, which the switch in callMachines needs as
     * case labels.
     */
    private final String code_machine_types = "0";
    private final String code_last_addes = "1";
    private final String code_earliest_added = "2";
    private final String code_last_update = "3";
    private final String code_ealiest_update = "4";
    /**
     * Last sort code chosen in the sheet; it starts at the machine-types order, matching the sheet
     * default and the initial button label.
     */
    private String current_sort_menu_code = code_machine_types;

    /**
     * Last usage-count response; it is null until callUsageCount succeeds, and setPieChart reads
     * its percentage.
     */
    private OrgMachineMaintainedInfoRes mMaintainData;

    /**
     * Prefix placed before the selected option's label on btn_sort.
     */
    private String sort_by;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("HomeEquiemntFragment","onCreate");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached root means the views, listeners and sort sheet are built once per
        // fragment instance, not each time the view is requested again.
        if (mRootView != null) return mRootView;


        mRootView = inflater.inflate(R.layout.fragment_machine_home, container, false);
        mRootView.setAlpha(0); // hidden until the usage count request returns

        card_add = mRootView.findViewById(R.id.card_add);
        // By default the empty-state card is shown and the machine layout hidden; callUsageCount
        // swaps them once machine_amount is known.
        card_add.setVisibility(View.VISIBLE);
        card_add.setOnCardClickListener(new EmptyStatesCard.OnCardClickListener() {
            @Override
            public void onCardClick() {
                Bundle bundle = new Bundle();
                // The card and btn_scan_add both open the scan destination with scan_type 4, while
                // btn_scan_update passes 5.
                bundle.putInt("scan_type", 4);
                navController.navigate(R.id.nav_scan, bundle);
            }
        });
        layout_have_machine = mRootView.findViewById(R.id.layout_have_machine);
        layout_have_machine.setVisibility(View.GONE);

        layout_count = mRootView.findViewById(R.id.layout_count);
        // A raw touch listener is used instead of a click listener, so the pressed look and the
        // navigation are both driven by the touch actions handled below.
        layout_count.setOnTouchListener(setLayoutCountTouchEvent());
        txt_total_num = mRootView.findViewById(R.id.txt_total_num);
        txt_update_percentage = mRootView.findViewById(R.id.txt_update_percentage);
        txt_see_details = mRootView.findViewById(R.id.txt_see_details);
        chart_pie = mRootView.findViewById(R.id.chart_pie);
        img_great = mRootView.findViewById(R.id.img_great);

        btn_analyze = mRootView.findViewById(R.id.btn_analyze);
        btn_analyze.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton button) {

                navController.navigate(R.id.action_to_machine_analyze);
            }
        });

        btn_scan_add = mRootView.findViewById(R.id.btn_scan_add);
        btn_scan_add.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton button) {
                Bundle bundle = new Bundle();
                bundle.putInt("scan_type", 4);
                navController.navigate(R.id.nav_scan, bundle);
            }
        });
        btn_scan_update = mRootView.findViewById(R.id.btn_scan_update);
        btn_scan_update.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton button) {
                Bundle bundle = new Bundle();
                bundle.putInt("scan_type", 5);
                navController.navigate(R.id.nav_scan, bundle);

            }
        });

        // The labels must be loaded before initSortButton, which builds the sheet options from
        // them; otherwise the options would get null labels.
        machine_types = getString(R.string.sort_by_machine_types);
        last_addes = getString(R.string.sort_by_last_addes);
        earliest_added = getString(R.string.sort_by_earliest_added);;
        last_update = getString(R.string.sort_by_last_update);
        ealiest_update = getString(R.string.sort_by_ealiest_update);
        sort_by = getString(R.string.sort_by);
        btn_sort = mRootView.findViewById(R.id.btn_sort);
        btn_sort.setText(sort_by + " " + machine_types);

        rv_data = mRootView.findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext, false));

        // Runs after btn_sort is found, because it attaches the sheet-opening listener to that
        // button.
        initSortButton();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs every time the fragment starts, so the summary and the list reload on each return
        // to this page, even though the cached view is reused.
        callUsageCount();
    }



    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Refreshes the layout on resume
        getView().requestLayout();
    }


    /**
     * Builds a sheet with five options in code order, with "0" as the default. Choosing an option
     * stores its value and reloads the list through callMachines, which also rewrites the button
     * label.
     */
    private void initSortButton() {
        // 分類
        mSortDialog = new OptionSheetDialog(mContext);
        ArrayList<MenuOptionInfo> options = new ArrayList<>();
        options.add(new MenuOptionInfo(machine_types, code_machine_types));
        options.add(new MenuOptionInfo(last_addes, code_last_addes));
        options.add(new MenuOptionInfo(earliest_added, code_earliest_added));
        options.add(new MenuOptionInfo(last_update, code_last_update));
        options.add(new MenuOptionInfo(ealiest_update, code_ealiest_update));
        mSortDialog.setOptions(options);
        mSortDialog.setDefault(code_machine_types);

        mSortDialog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton button, MenuOptionInfo info) {
                current_sort_menu_code = info.value;
                callMachines();
            }
        });

        btn_sort.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton button) {
                mSortDialog.show();
            }
        });

    }

    /**
     * Returns a listener that darkens the chart, link text and background on ACTION_DOWN and
     * restores them on ACTION_CANCEL or ACTION_UP; only ACTION_UP navigates to the no-update
     * screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener setLayoutCountTouchEvent() {

        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Pressed
                        setPieChart(true);
                        txt_see_details.setTextColor(getResources().getColor(R.color.Primary_Dark60, null));

                        // 背景圖
                        layout_count.setBackgroundResource(R.drawable.bg_r16_gray10);

                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // Released without a click
                        setPieChart(false);
                        txt_see_details.setTextColor(getResources().getColor(R.color.Primary, null));

                        // 背景圖
                        layout_count.setBackgroundResource(R.drawable.bg_r16_gray09);
                        break;

                    case MotionEvent.ACTION_UP:

                        setPieChart(false);
                        txt_see_details.setTextColor(getResources().getColor(R.color.Primary, null));

                        // 背景圖
                        layout_count.setBackgroundResource(R.drawable.bg_r16_gray09);

                        navController.navigate(R.id.action_to_machine_no_upd);
                        break;
                }
                // Returning true claims the whole gesture, so the later UP or CANCEL events reach
                // this listener; ACTION_MOVE matches no case and changes nothing.
                return true;
            }
        };
    }

    /**
     * Chooses colours from the pressed state and an 80 percent threshold. For example, 85 while
     * idle gives a Positive_Bright slice of 85, a Gray_07 slice of 15 and a visible, tinted
     * img_great. 60 while pressed gives a Primary_Dark60 slice of 60, a Gray_09 slice of 40 and a
     * hidden img_great.
     */
    private void setPieChart(boolean isPress) {

        int color_1;
        int color_2;

        if (isPress) {
            if (mMaintainData.percent_fetch_machine_log >= 80) {
                color_1 = R.color.Positive;
            } else {
                color_1 = R.color.Primary_Dark60;
            }
            color_2 = R.color.Gray_09;
        } else {
            if (mMaintainData.percent_fetch_machine_log >= 80) {
                color_1 = R.color.Positive_Bright;
            } else {
                color_1 = R.color.Primary;
            }
            color_2 = R.color.Gray_07;
        }

        if (mMaintainData.percent_fetch_machine_log >= 80) {
            img_great.setVisibility(View.VISIBLE);
            img_great.setColorFilter(mContext.getColor(color_1));
        } else {
            img_great.setVisibility(View.GONE);
        }

        // The two slices are the percentage and its complement to 100, so the chart treats
        // percent_fetch_machine_log as a value between 0 and 100.
        ArrayList<PieDataSet> DataList = new ArrayList<>();
        DataList.add(new PieDataSet(mMaintainData.percent_fetch_machine_log, mContext.getColor(color_1)));
        DataList.add(new PieDataSet(100 - mMaintainData.percent_fetch_machine_log, mContext.getColor(color_2)));
        chart_pie.setData(DataList);
    }


    private void callUsageCount() {
        Log.d(TAG, "callUsageCount");

        mApiHelper.callMachineLogCount(mCurrentClubId, new APIHepler.OnCallCompletedListener<OrgMachineMaintainedInfoRes>() {
            @Override
            public void onSuccess(OrgMachineMaintainedInfoRes orgMachineMaintainedInfoRes) {
                mMaintainData = orgMachineMaintainedInfoRes;
                // Zero machines keeps the empty state and skips the list request; otherwise the
                // summary is filled, the chart drawn in its idle colours and the list fetched.
                if (orgMachineMaintainedInfoRes.machine_amount == 0) {
                    card_add.setVisibility(View.VISIBLE);
                    layout_have_machine.setVisibility(View.GONE);
                } else {
                    card_add.setVisibility(View.GONE);
                    layout_have_machine.setVisibility(View.VISIBLE);
                    txt_total_num.setText(orgMachineMaintainedInfoRes.machine_amount + "");
                    txt_update_percentage.setText(orgMachineMaintainedInfoRes.percent_fetch_machine_log + "%");
                    setPieChart(false);

                    callMachines();
                }

                // Alpha is restored on both success and error, so the page never stays invisible
                // once the request ends.
                mRootView.setAlpha(1); // usage count returned, show content
            }

            @Override
            public void onError(int code, String msg) {
                // On error the views keep whatever state they had: the empty card from
                // onCreateView, or an earlier successful result.
                mRootView.setAlpha(1); // usage count request finished, show content
            }
        });

    }

    /**********************************************************
     * API
     **********************************************************/

    private void callMachines() {
        Log.d(TAG, "callMachines");
        // Builds the list query for the current organisation. Code "0" maps to ASC on field 0, "1"
        // to DESC on field 1, "2" to ASC on field 1, "3" to DESC on field 2, and "4" to ASC on
        // field 2. For example, choosing the last-added option sends DESC with sort_field 1.
        OrgMachineParam param = new OrgMachineParam();
        param.org_id = mCurrentClubId;
        // When the sheet reports no selection, sort and sort_field keep the values OrgMachineParam
        // starts with, and the button label is left unchanged.
        if (mSortDialog.getSelected() != null) {
            switch (current_sort_menu_code) {
                case code_machine_types:
                    param.sort = "ASC";
                    param.sort_field = 0;
                    btn_sort.setText(sort_by + " " + machine_types);
                    break;
                case code_last_addes:
                    param.sort = "DESC";
                    param.sort_field = 1;
                    btn_sort.setText(sort_by + " " + last_addes);
                    break;
                case code_earliest_added:
                    param.sort = "ASC";
                    param.sort_field = 1;
                    btn_sort.setText(sort_by + " " + earliest_added);
                    break;
                case code_last_update:
                    param.sort = "DESC";
                    param.sort_field = 2;
                    btn_sort.setText(sort_by + " " + last_update);
                    break;
                case code_ealiest_update:
                    param.sort = "ASC";
                    param.sort_field = 2;
                    btn_sort.setText(sort_by + " " + ealiest_update);
                    break;
            }
        }
        mApiHelper.callMachineQuery(param, new APIHepler.OnCallCompletedListener<List<OrgMachineHeadInfoRes>>() {
            @Override
            public void onSuccess(List<OrgMachineHeadInfoRes> result) {

                // Each success installs a new adapter built from the full result, replacing the
                // previous list rather than merging into it.
                MachineHomeRecyleAdapter mSelectMachineHomeAdapter = new MachineHomeRecyleAdapter(mContext, navController, result);
                rv_data.setAdapter(mSelectMachineHomeAdapter);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A 404 is ignored silently and other errors show a toast; in both cases the
                // previous adapter stays in place.
                if (errorCode != 404) {
                    mMessageDialog.makeToast(errorCode, errorMessage);
                }
            }
        });
    }
}
