/*
 * A custom view that draws a pie chart from a list of PieDataSet counts and colours. The
 * constructor seeds five sample slices, setData swaps in the caller's list and requests a redraw,
 * and onSizeChanged records the view size. onDraw turns each count into a share of 360 degrees and
 * into a radius that shrinks for smaller counts, then draws the slices clockwise from the top in
 * list order.
 */
package com.dalletia.spiritconnect.ui.component.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PieChartView extends View {
    private String TAG = "chart_pie";
    private int mWidth, mHeight;
    private List<PieDataSet> mSettings;

    public PieChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mSettings = new ArrayList<>();
        // Sample slices with counts 1 to 5, each in its own Multi colour, are shown until setData
        // replaces them.
        mSettings.add(new PieDataSet(1, context.getResources().getColor(R.color.Multi_01, null)));
        mSettings.add(new PieDataSet(2, context.getResources().getColor(R.color.Multi_02, null)));
        mSettings.add(new PieDataSet(3, context.getResources().getColor(R.color.Multi_03, null)));
        mSettings.add(new PieDataSet(4, context.getResources().getColor(R.color.Multi_04, null)));
        mSettings.add(new PieDataSet(5, context.getResources().getColor(R.color.Multi_05, null)));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.Transparent, null));
        //圖形中心x,y
        float x = mWidth / 2;
        float y = mHeight / 2;
        //圖形半徑
        float r = (mWidth > mHeight ? mHeight : mWidth) / 2f;
        //灌制扇形的半徑
        Map<Integer, Float> indentationMap = new HashMap<>();
        // Collects the distinct counts in descending order, so equal counts share one rank.
        List<Integer> currentList = Arrays.stream(mSettings.stream().mapToInt(pieDataSet -> pieDataSet.dataCount).distinct().toArray()).boxed().sorted(Collections.reverseOrder()).collect(Collectors.toList());
        for (int i = 0; i < currentList.size(); i++) {
            // Rank i gets a radius factor of 0.95 to the power i: with counts 5, 4 and 3 the
            // factors are 1, 0.95 and 0.9025, so the largest count draws at full radius.
            indentationMap.put(currentList.get(i), (float) Math.pow(0.95, i));
        }
        //全部次數
        int totalValue = mSettings.stream().mapToInt(pieDataSet -> pieDataSet.dataCount).sum();
        List<PieDataDrawSetting> drawSettingList = new ArrayList<>();
        for (PieDataSet pieDataSet : mSettings) {
            PieDataDrawSetting pieDataDrawSetting = new PieDataDrawSetting();
            // Casting to float before dividing keeps the fraction, so a count of 2 out of a total
            // of 15 gives about 0.133.
            pieDataDrawSetting.percentage = (float) pieDataSet.dataCount / totalValue;
            pieDataDrawSetting.paintColor = pieDataSet.paintColor;
            pieDataDrawSetting.indentation = indentationMap.get(pieDataSet.dataCount);
            drawSettingList.add(pieDataDrawSetting);
        }
        //初始化起始角度
        float startAngle = -90f;
        //逐个繪制所有
        for (PieDataDrawSetting pieDataDrawSetting : drawSettingList) {
            //繪制扇形角度
            float sweepAngle = 360f * pieDataDrawSetting.percentage;
            Log.d(TAG, "currentAngle:" + startAngle + ",sweepAngle:" + sweepAngle + ",indentation:" + pieDataDrawSetting.indentation);

            //外切矩形左上角坐標和右下角坐標
            float indentation = r * pieDataDrawSetting.indentation;
            RectF rectF = new RectF(x - indentation, y - indentation, x + indentation, y + indentation);
            //创建画笔
            Paint paint = new Paint();
            paint.setColor(pieDataDrawSetting.paintColor);
            // useCenter true draws a wedge back to the centre instead of a bare arc.
            canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
            // Each slice starts where the previous one ended, so shares that sum to 1 close the
            // full circle.
            startAngle += sweepAngle;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size is stored for the next onDraw, which has no other source for the width and
        // height.
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 填充chart's data
     */
    public void setData(List<PieDataSet> settings) {
        // The caller's list is kept by reference, and invalidate schedules onDraw to recompute
        // every slice from it.
        mSettings = settings;
        invalidate();
    }
}
