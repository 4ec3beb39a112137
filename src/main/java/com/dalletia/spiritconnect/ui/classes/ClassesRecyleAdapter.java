/*
 * Feeds ClassCard views for a list of OrgClassHeadInfoRes records to an adapter-backed list or
 * grid. It forwards card taps and submit actions, with the record shown, to an OnActionListener.
 * On a tablet with exactly one record it adds a trailing blank Space slot, so the count reports
 * two and position 1 is the spacer.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.data.apiModels.OrgClassHeadInfoRes;
import com.dalletia.spiritconnect.utils.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassesRecyleAdapter extends BaseAdapter  {

    private String TAG = "adpater_class";
    private Context mContext;

    private int ItemType_Space = 0;
    private int ItemType_Data = 1;
    private boolean mIsTablet = false;
    private List<OrgClassHeadInfoRes> mDatas = new ArrayList<OrgClassHeadInfoRes>();
    private OnActionListener mOnActionListener = null;

    public ClassesRecyleAdapter (Context context, List<OrgClassHeadInfoRes> data, OnActionListener onAction, boolean isTablet) {
        mContext = context;
        mDatas = data;
        mIsTablet = isTablet;
        mOnActionListener = onAction;
    }



    @Override
    public int getCount() {
        // With isTablet and a one-record list the count is 2; every other case returns the list
        // size, including 0 for an empty list.
        if (mIsTablet && mDatas.size() == 1) {
            return mDatas.size() + 1;
        }
        return mDatas.size();
    }

    @Override
    public OrgClassHeadInfoRes getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public int getItemViewType(int position) {
        if (mIsTablet && mDatas.size() == 1 && position == 1) {
            Log.d(TAG,"ItemType_Space");
            return ItemType_Space;
        } else {
            Log.d(TAG,"ItemType_Data");
            return ItemType_Data;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView position:" + position);
        View resultView = null;
        // The spacer is created fresh each time and never reuses convertView.
        if (getItemViewType(position) == ItemType_Space) {
            Space space = new Space(mContext);
            space.setLayoutParams(WidgetUtil.getGridLayout());
            resultView = space;
            return resultView;
        }
        OrgClassHeadInfoRes data = mDatas.get(position);

        if (convertView == null) {
            convertView = new ClassCard(mContext);
        } else {
            // A recycled view may be the spacer from position 1, which cannot be cast to
            // ClassCard, so a new card replaces it.
            if (convertView instanceof Space) {
                convertView = new ClassCard(mContext);
            }
        }
        ((ClassCard)convertView).setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        ((ClassCard)convertView).setData(data);
        ((ClassCard) convertView).setOnCardClickListener(new ClassCard.OnCardClickListener() {
            @Override
            public void onClick(ClassCard mView) {
                if (mOnActionListener != null) {
                    mOnActionListener.onCardClick(data);
                }
            }
        });
        ((ClassCard) convertView).setOnSubmitListener(new ClassCard.OnSubmitListener() {
            @Override
            public void onSubmit(ClassCard mView) {
                if (mOnActionListener != null) {
                    mOnActionListener.onSubmit(data);
                }
            }

        });

        return convertView;
    }


    /**
     * Receives the record of the card that was tapped or whose submit action fired; the adapter
     * skips the call when no listener was given.
     */
    public interface OnActionListener {
        void onCardClick(OrgClassHeadInfoRes data);
        void onSubmit(OrgClassHeadInfoRes data);
    }



}
