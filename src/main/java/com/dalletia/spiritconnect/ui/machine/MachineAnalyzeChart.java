/*
 * Builds a machine-utilisation panel: callers hand in per-machine usage, distance and step totals
 * plus a machine type, then createChart turns each non-empty list into a MachineBarChart child.
 * Bars are labelled with machine nicknames and all share the color ConversionUtil gives for the
 * current type, so setMachineType needs to run before createChart for that color to apply. The
 * data setters only store lists; nothing is drawn until createChart runs, and each call rebuilds
 * the panel from scratch.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.TotalDistanceByMachine;
import com.dalletia.spiritconnect.data.apiModels.TotalStepsByMachine;
import com.dalletia.spiritconnect.data.apiModels.TotalUsageByMachine;
import com.dalletia.spiritconnect.utils.ConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class MachineAnalyzeChart extends LinearLayout {
  private String TAG = "chart_machine_analyze";
  private TextView txt_machine_type;
  private LinearLayout layout_chart;
  private ConversionUtil mConversionUtil;
  /**
   * Stays 0 until setMachineType is called, and in that case 0 is what createChart passes to
   * ConversionUtil for the bar color.
   */
  private int machine_type = 0;

  /**
   * The lists start empty so createChart skips any chart whose setter was never called.
   */
  private List<TotalDistanceByMachine> mDistanceDatas = new ArrayList<TotalDistanceByMachine>();  // 平台公里數
  private List<TotalStepsByMachine> mStepDatas = new ArrayList<TotalStepsByMachine>();// 平台步數
  private List<TotalUsageByMachine> mUsgaeDatas = new ArrayList<TotalUsageByMachine>(); // 平台使用時間

  private int mWidthPixel;

  public MachineAnalyzeChart(@NonNull Context context) {
    super(context);
    mConversionUtil = new ConversionUtil(context);
    initView();
  }

  public MachineAnalyzeChart(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    mConversionUtil = new ConversionUtil(context);
    initView();
  }

  private void initView() {
    View v = inflate(getContext(), R.layout.view_machine_analyze_chart, this);
    txt_machine_type = v.findViewById(R.id.txt_machine_type);
    layout_chart = v.findViewById(R.id.layout_chart);
  }

  public int getMachineType() {
    return machine_type;
  }

  /**
   * 設定機台類型
   *
   * @param type 機台類型
   */
  public void setMachineType(int type) {
    // The title text and the later bar color both come from this one stored type value.
    this.machine_type = type;
    txt_machine_type.setText(mConversionUtil.getMachineType(type));
  }

  /**
   * 建立機台利用率圖表資料結構
   *
   * @param datas List
   */
  public void setDistance(List<TotalDistanceByMachine> datas) {
    // The list is kept by reference, not copied, so changes the caller makes afterwards show up in
    // the next createChart; null is allowed and simply skips that chart.
    mDistanceDatas = datas;
  }

  /**
   * 建立機台利用率圖表資料結構
   *
   * @param datas List
   */
  public void setSteps(List<TotalStepsByMachine> datas) {
    mStepDatas = datas;
  }

  /**
   * 建立機台利用率圖表資料結構
   *
   * @param datas List
   */
  public void setUsage(List<TotalUsageByMachine> datas) {
    mUsgaeDatas = datas;
  }

  /**
   * 建立機台利用率圖表
   */
  public void createChart() {
    Log.d(TAG, "createChart");
    // Clearing first lets createChart be called repeatedly without stacking charts; children are
    // then added in a fixed order of usage, distance, steps.
    layout_chart.removeAllViews();
    Log.d(TAG, "machine_type:" + machine_type);
    int color = mConversionUtil.getMachineTypeColor(machine_type);

    if (mUsgaeDatas != null && mUsgaeDatas.size() > 0) {
      ArrayList<MachineBarChartData> data = new ArrayList<MachineBarChartData>();
      for (TotalUsageByMachine u : mUsgaeDatas) {
        MachineBarChartData bar = new MachineBarChartData();
        bar.barName = u.machine_nickname;
        // Hours are rounded to the nearest whole number before becoming a bar value, e.g. 2.5
        // gives 3 and 2.4 gives 2; the cast narrows Math.round's result to int.
        bar.barNum = (int) Math.round(u.total_usage_hours);
        bar.color = color;
        data.add(bar);
      }

      MachineBarChart mMachineBarChart = new MachineBarChart(getContext());
      mMachineBarChart.setTitle(getContext().getString(R.string.machine_total_hour_usage));
      mMachineBarChart.setDatas(data);
      layout_chart.addView(mMachineBarChart);
    }

    if (mDistanceDatas != null && mDistanceDatas.size() > 0) {
      ArrayList<MachineBarChartData> data = new ArrayList<MachineBarChartData>();
      for (TotalDistanceByMachine u : mDistanceDatas) {
        MachineBarChartData bar = new MachineBarChartData();
        bar.barName = u.machine_nickname;
        // Distance and step totals go in unchanged, so the bar labels show the raw values.
        bar.barNum = u.total_distance;
        bar.color = color;
        data.add(bar);
      }

      MachineBarChart mMachineBarChart = new MachineBarChart(getContext());
      mMachineBarChart.setTitle(getContext().getString(R.string.machine_chart_total_distance));
      mMachineBarChart.setDatas(data);
      layout_chart.addView(mMachineBarChart);
    }

    if (mStepDatas != null && mStepDatas.size() > 0) {
      ArrayList<MachineBarChartData> data = new ArrayList<MachineBarChartData>();
      for (TotalStepsByMachine u : mStepDatas) {
        MachineBarChartData bar = new MachineBarChartData();
        bar.barName = u.machine_nickname;
        bar.barNum = u.total_steps;
        bar.color = color;
        data.add(bar);
      }

      MachineBarChart mMachineBarChart = new MachineBarChart(getContext());
      mMachineBarChart.setTitle(getContext().getString(R.string.machine_chart_total_steps));
      mMachineBarChart.setDatas(data);
      layout_chart.addView(mMachineBarChart);
    }

  }


}
