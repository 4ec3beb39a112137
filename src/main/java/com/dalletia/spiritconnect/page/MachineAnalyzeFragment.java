/*
 * Builds an organization's machine analytics screen: a pie chart of usage share per machine type
 * with a clickable legend, a list of per-type charts, and a warning marker on the log button.
 * onCreateView inflates the layout once and then starts two independent API calls. The
 * warning-count result only toggles the marker, while the analytics result goes to setContent,
 * which rebuilds the legend, the pie and the per-type charts. Per-type data comes from three JSON
 * maps keyed by machine type, and getAnalyzeChartFormMachineType merges them so each type gets one
 * MachineAnalyzeChart even when it appears in several maps.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineMaintainedAnalyticsRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineWarningCountRes;
import com.dalletia.spiritconnect.data.apiModels.TotalDistanceByMachine;
import com.dalletia.spiritconnect.data.apiModels.TotalStepsByMachine;
import com.dalletia.spiritconnect.data.apiModels.TotalUsageByMachine;
import com.dalletia.spiritconnect.data.apiModels.TotalUsageByMachineType;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.LegendView;
import com.dalletia.spiritconnect.ui.component.chart.PieChartView;
import com.dalletia.spiritconnect.ui.component.chart.PieDataSet;
import com.dalletia.spiritconnect.ui.machine.MachineAnalyzeChart;
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MachineAnalyzeFragment extends BaseFragment {

  private String TAG = "f_machine_analyze";

  private GridLayout grid_legend;
  private ConstraintLayout layout_btn_log;
  private LinearLayout layout_machine_analyze;
  private ImageView img_log_indicator;

  private PieChartView pie_chart;
  private TextView txt_machine_type_num;

  private NestedScrollView scrollView;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    //prevent loading when back
    if (mRootView != null) return mRootView;
    // Inflation and all view lookups happen only on the first call; a later call returns the same
    // view with its earlier content and listeners.
    mRootView = inflater.inflate(R.layout.fragment_machine_analyze, container, false);
    scrollView = mRootView.findViewById(R.id.scrollView);

    layout_btn_log = mRootView.findViewById(R.id.layout_btn_log);
    img_log_indicator = mRootView.findViewById(R.id.img_log_indicator);
    // Hidden until callWarn reports at least one warning.
    img_log_indicator.setVisibility(View.GONE);

    layout_btn_log.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle b = new Bundle();
        // The current club id is forwarded under the key "org_id" so the machine log screen knows
        // which organization to load.
        b.putString("org_id",mCurrentClubId);
        navController.navigate(R.id.action_to_nav_machine_log, b);
      }
    });

    pie_chart = mRootView.findViewById(R.id.pie_chart);
    txt_machine_type_num = mRootView.findViewById(R.id.txt_machine_type_num);
    grid_legend = mRootView.findViewById(R.id.grid_legend);
    layout_machine_analyze = mRootView.findViewById(R.id.layout_machine_analyze);

    // The lookups must come before these calls because both callbacks write to the views found
    // above; the two requests don't depend on each other's order.
    callWarn();
    callAnalyze();

    return mRootView;
  }

  /**
   * Clears the legend grid and the chart layout before filling them, so a repeated call replaces
   * the content instead of adding a second copy.
   */
  private void setContent(OrgMachineMaintainedAnalyticsRes orgMachineCountTotalRes) {

    //pie_chart
    grid_legend.removeAllViews();
    ArrayList<PieDataSet> arr_data = new ArrayList<>();
    // Each entry adds one pie slice and one legend item with the same type color, so slices and
    // legend items stay in the same order.
    for (TotalUsageByMachineType usageByMachineType : orgMachineCountTotalRes.lst_total_usage_by_machine_type) {

      arr_data.add(new PieDataSet( usageByMachineType.percent_total_usage, mConversionUtil.getMachineTypeColor(usageByMachineType.machine_type) ));

      LegendView legendView = new LegendView(mContext);
      legendView.setType(mConversionUtil.getMachineType(usageByMachineType.machine_type));
      // Usage is rounded to the nearest whole number, e.g. 12.5 becomes 13 and 12.4 becomes 12.
      legendView.setNum((int) Math.round(usageByMachineType.total_usage));
      legendView.setColorDrawable(mConversionUtil.getMachineDrawable(usageByMachineType.machine_type));
      legendView.setUnit(usageByMachineType.percent_total_usage+"%");
      legendView.setSmallUnitText();
      // The tag holds the machine type so a click can find the chart with the same type, whose tag
      // is set when that chart is created below.
      legendView.setTag(usageByMachineType.machine_type);
      legendView.setOnClickListener(new LegendView.OnLegendClickListener() {
        @Override
        public void onClick(LegendView v) {
          // Posting defers the scroll to a later pass of the UI thread, after queued layout work,
          // so the children's positions are current.
          scrollView.post(new Runnable() {
            @Override
            public void run() {
              View v1 = null;
              // Tags are compared as strings because the legend tag is the response's machine_type
              // while each chart's tag is the parsed int. If nothing matches, v1 is left on the
              // last child, so the view scrolls to the last chart; with no children v1 stays null
              // and nothing scrolls.
              for (int i = 0; i < layout_machine_analyze.getChildCount(); i++) {
                v1 = layout_machine_analyze.getChildAt(i);
                if (v1.getTag().toString().equals(v.getTag().toString()))
                  break;
              }
              if (v1!= null)
                scrollView.smoothScrollTo(0, v1.getBottom());
            }
          });
        }
      });
      legendView.setLayoutParams(WidgetUtil.getGridLayout());
      grid_legend.addView(legendView);

    }
    txt_machine_type_num.setText(orgMachineCountTotalRes.total_machine_type+"");

    pie_chart.setData(arr_data);
    // Spacing is applied once, after every legend item is in the grid.
    WidgetUtil.setGridSpace(mContext, grid_legend);

    layout_machine_analyze.removeAllViews();
    Gson gson = new Gson();
    ArrayList<MachineAnalyzeChart> arr_machine_chart = new ArrayList<>(); //製作要使用的table

    Log.d(TAG, "map_total_distance_by_machine_type :"+orgMachineCountTotalRes.map_total_distance_by_machine_type );
    if (orgMachineCountTotalRes.map_total_distance_by_machine_type != null) {
      Set<String> set = orgMachineCountTotalRes.map_total_distance_by_machine_type.keySet();
      for (String key : set) {
        Log.d(TAG, "map_total_distance_by_machine_type key:" + key);
        // Keys are machine type numbers sent as strings; a key that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        int mt = Integer.parseInt(key);
        //map_total_distance_by_machine_type
        Log.d(TAG, "map_total_distance_by_machine_type content:" + orgMachineCountTotalRes.map_total_distance_by_machine_type.getAsJsonArray(key).toString());
        // Each map value is a JsonArray that is turned back into text and parsed with a TypeToken,
        // so Gson keeps the generic element type of the list.
        List<TotalDistanceByMachine> totalByMachines = gson.fromJson(orgMachineCountTotalRes.map_total_distance_by_machine_type.getAsJsonArray(key).toString(),
            new TypeToken<List<TotalDistanceByMachine>>() {
            }.getType());

        Log.d(TAG, "totalByMachines:" + totalByMachines.size());
        // Finds the chart made earlier for this type or creates one. Tag and type are both set so
        // legend clicks and the later maps can find it.
        MachineAnalyzeChart macu = getAnalyzeChartFormMachineType(mt, arr_machine_chart);
        if (macu == null) {
          macu = new MachineAnalyzeChart(mContext);
          macu.setTag(mt);
          macu.setMachineType(mt);
          arr_machine_chart.add(macu);
        }
        macu.setDistance(totalByMachines);
      }
    }

    // Same merge as for distance: a type found only in the steps map gets a new chart, and an
    // existing chart just receives the step data.
    if (orgMachineCountTotalRes.map_total_steps_by_machine_type != null) {
      Set<String> set2 = orgMachineCountTotalRes.map_total_steps_by_machine_type.keySet();
      for (String key : set2) {
        int mt = Integer.parseInt(key);
        Log.d(TAG, "steps key" + mt);
        ArrayList<TotalStepsByMachine> totalStepsByMachine = gson.fromJson(orgMachineCountTotalRes.map_total_steps_by_machine_type.getAsJsonArray(key).toString(),
            new TypeToken<ArrayList<TotalStepsByMachine>>() {
            }.getType());
        MachineAnalyzeChart macu = getAnalyzeChartFormMachineType(mt, arr_machine_chart);
        if (macu == null) {
          Log.d(TAG, "steps add");
          macu = new MachineAnalyzeChart(mContext);
          macu.setTag(mt);
          macu.setMachineType(mt);
          arr_machine_chart.add(macu);
        }
        macu.setSteps(totalStepsByMachine);
      }
    }

    // Third merge pass, for usage data.
    if (orgMachineCountTotalRes.map_total_usage_by_machine_type != null) {
      Set<String> set3 = orgMachineCountTotalRes.map_total_usage_by_machine_type.keySet();
      for (String key : set3) {
        int mt = Integer.parseInt(key);
        ArrayList<TotalUsageByMachine> totalUsageByMachine = gson.fromJson(orgMachineCountTotalRes.map_total_usage_by_machine_type.getAsJsonArray(key).toString(),
            new TypeToken<ArrayList<TotalUsageByMachine>>() {
            }.getType());
        MachineAnalyzeChart macu = getAnalyzeChartFormMachineType(mt, arr_machine_chart);
        if (macu == null) {
          macu = new MachineAnalyzeChart(mContext);
          macu.setTag(mt);
          macu.setMachineType(mt);
          arr_machine_chart.add(macu);
        }
        macu.setUsage(totalUsageByMachine);
      }
    }
    // Charts are added in creation order: types from the distance map first, then types new in the
    // steps map, then types new in the usage map. createChart runs on each chart after it is added
    // to the layout.
    for (MachineAnalyzeChart mAC : arr_machine_chart) {
      layout_machine_analyze.addView(mAC);
      mAC.createChart();
    }
  }


  /**
   * Linear search that returns the first chart with the given type, or null when there is none;
   * the empty-list check returns early with the same result the loop would give.
   */
  private MachineAnalyzeChart getAnalyzeChartFormMachineType(int machineType, ArrayList<MachineAnalyzeChart> arr_machine_chart) {
    if (arr_machine_chart.size()==0) return null;
    for (MachineAnalyzeChart mAC : arr_machine_chart) {
      if (mAC.getMachineType() == machineType) {
        return mAC;
      }
    }

    return null;
  }


  private void callAnalyze() {
    // On failure the message from getCodeMsg goes to alertAndPop, and no content is built.
    mApiHelper.callMachineUsageCount(mCurrentClubId, new APIHepler.OnCallCompletedListener<OrgMachineMaintainedAnalyticsRes>() {
      @Override
      public void onSuccess(OrgMachineMaintainedAnalyticsRes response) {
        setContent(response);
      }
      @Override
      public void onError(int code, String error_msg) {
        mMessageDialog.alertAndPop(mApiHelper.getCodeMsg(code, error_msg));
      }
    });
  }
  private void callWarn() {
    mApiHelper.callMachineWarningCount(mCurrentClubId, new APIHepler.OnCallCompletedListener<OrgMachineWarningCountRes>() {
      @Override
      public void onSuccess(OrgMachineWarningCountRes response) {
        // The marker shows only for a positive count; zero, a negative count or a failed request
        // hide it.
        if (response.warning_count > 0) {
          img_log_indicator.setVisibility(View.VISIBLE);
        } else {
          img_log_indicator.setVisibility(View.GONE);
        }

      }
      @Override
      public void onError(int code, String error_msg) {
        img_log_indicator.setVisibility(View.GONE);
      }
    });
  }

}
