/*
 * Draws a titled row of vertical bars whose heights split the container's height in proportion to
 * each value's share of the total. setTitle and setDatas are independent, and setDatas replaces
 * every bar on each call.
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
import com.dalletia.spiritconnect.ui.component.chart.BarChartView;
import com.dalletia.spiritconnect.utils.GeneralUtil;

import java.util.ArrayList;

public class MachineBarChart extends LinearLayout {
    private String TAG = "chart_bar_machine";
    private TextView txt_chart_title;
    private LinearLayout layout_bar_chart;
    private GeneralUtil mGeneralUtil;


    public MachineBarChart(@NonNull Context context) {
        super(context);
        mGeneralUtil = new GeneralUtil(context);
        initView();
    }

    public MachineBarChart(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mGeneralUtil = new GeneralUtil(context);
        initView();
    }

    private void initView() {
        View v = inflate(getContext(), R.layout.view_machine_bar_chart, this);
        txt_chart_title = v.findViewById(R.id.txt_chart_title);
        layout_bar_chart = v.findViewById(R.id.layout_bar_chart);
    }

    public void setTitle(String ttl) {
        txt_chart_title.setText(ttl);
    }


    public void setDatas(ArrayList<MachineBarChartData> mDatas) {
        layout_bar_chart.removeAllViews();
        // Every bar is 64dp wide regardless of how many bars there are.
        int barWdith = mGeneralUtil.convertDpToPixel(64);

        int totalNum = mDatas.stream().mapToInt(o -> o.barNum).sum();
        // Reads the fixed height from the container's layout params rather than a measured height
        // and subtracts 24dp, so the layout must give layout_bar_chart a concrete height.
        int barLayoutHeight = layout_bar_chart.getLayoutParams().height - mGeneralUtil.convertDpToPixel(24);
        float perCountH = 0;



        // Example: 300px available and values 10, 20, 30 (total 60) give 5px per unit, so bars of
        // 50, 100 and 150px; a total of 0 leaves every bar at height 0.
        if (totalNum > 0) perCountH = (float) barLayoutHeight / totalNum; //每單位數值代表的 bar 高度 px = height / totalNum

        Log.d(TAG, "barWidth:" + barWdith);
        Log.d(TAG, "totalNum:" + totalNum);
        Log.d(TAG, "barLayoutHeight:" + barLayoutHeight);
        Log.d(TAG, "perCountH:" + perCountH);


        for (MachineBarChartData d : mDatas) {

            BarChartView bar = new BarChartView(getContext());
            // The label text is the raw value, not a percentage.
            bar.setData("" + d.barNum, d.barName, d.color);
            bar.setLayout(barWdith, (int) (perCountH * d.barNum));
            layout_bar_chart.addView(bar);
        }
    }


}
