/*
 * One bar of a bar chart: a ConstraintLayout inflated from chart_bar_view holding a coloured bar
 * view, a name label and an optional number label. Callers fill it with one of the setData
 * overloads and size it with setLayout. Each of these returns this, so the calls can be chained on
 * a new instance.
 */
package com.dalletia.spiritconnect.ui.component.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

/**
 * Bar View
 */
public class BarChartView extends ConstraintLayout {
    private static final String TAG = "chart_bar";
    private Context mContext;
    private GeneralUtil mGeneralUtil;
    private TextView txt_bar_num, txt_bar_name;
    private View view_bar;


    public BarChartView(Context context) {
        super(context);
        this.mContext = context;
        this.mGeneralUtil = new GeneralUtil(mContext);
        initView();
    }

    public BarChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mGeneralUtil = new GeneralUtil(mContext);
        initView();
    }

    //建立barView
    private void initView() {
        //繪製bar view
        View view = inflate(getContext(), R.layout.chart_bar_view, this);
        //參照view
        txt_bar_num = view.findViewById(R.id.txt_bar_num);
        txt_bar_name = view.findViewById(R.id.txt_bar_name);
        view_bar = view.findViewById(R.id.view_bar);
    }

    //設定bar value
    public BarChartView setData(String value, int barColor) {
        // The single-value overload hides the number label and shows the value in the name label
        // instead.
        txt_bar_num.setVisibility(GONE);
        txt_bar_name.setText(value);
        view_bar.setBackgroundColor(barColor);
        return this;
    }

    public BarChartView setData(String num, String name, int barColor) {
        // The number label is made visible again here, in case an earlier single-value call hid
        // it.
        txt_bar_num.setVisibility(VISIBLE);
        txt_bar_num.setText(num);
        txt_bar_name.setText(name);
        view_bar.setBackgroundColor(barColor);
        return this;
    }

    //設定bar size
    public BarChartView setLayout(int width, int height) {
        // Width comes from the argument while height always matches the parent, and these new
        // params replace any the parent assigned.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);
        // A height of zero or less hides the bar entirely rather than giving it a zero height; a
        // positive height resizes only the bar view, not the whole row.
        if (height <= 0)
            view_bar.setVisibility(GONE);
        else {
            ViewGroup.LayoutParams params = view_bar.getLayoutParams();
            params.height = height;
            view_bar.setLayoutParams(params);
        }


        return this;
    }

}
