/*
 * RecyclerView adapter that lists club members using the row_staff layout, with a
 * StaffRowViewHolder for each row. Each row shows "You" for the signed-in member's own record and
 * the full name for everyone else, plus a role label, join date and avatar. Tapping a row passes
 * that member's data to the listener given to the constructor. The current job is read once when
 * the adapter is built, so a later change is only seen by a new adapter.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.JobInfo;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeInfoRes;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;
import com.dalletia.spiritconnect.utils.SharedUtil;

import java.util.ArrayList;
import java.util.List;

public class StaffRowRecycleAdapter extends RecyclerView.Adapter{
    private String TAG = "adpater_staff";
    private Context mContext;
    private JobInfo mJobInfo;
    private List<OrgEmployeeInfoRes> mDatas = new ArrayList<>();
    private OnClickListener mOnClickListener = null;

    public interface OnClickListener {
        void onClick(OrgEmployeeInfoRes data);
    }

    /**
     * mJobInfo and its employee_id must be non-null, since every bind calls equals on employee_id.
     */
    public StaffRowRecycleAdapter(Context context, List<OrgEmployeeInfoRes> datas, OnClickListener listener) {
        mContext = context;
        mDatas = datas;
        mOnClickListener = listener;
        mJobInfo = new SharedUtil(mContext).getCurrentJob();
    }

    @androidx.annotation.NonNull
    @Override
    public StaffRowViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        // Inflating with the parent but not attaching gives correct layout params, and
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_staff, parent, false);
        return new StaffRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder:" + position);
        final OrgEmployeeInfoRes data = mDatas.get(position);
        final StaffRowViewHolder vh = (StaffRowViewHolder) holder;

        // Matching the stored job's employee_id against the row's marks the viewer's own entry.
        if (mJobInfo.employee_id.equals(data.employee_id))
            vh.txt_name.setText("You");
        else
            vh.txt_name.setText(data.first_name + " " + data.last_name);

        // Only roles 2 and 4 get a label; other values keep the text left by a recycled holder.
        if (data.user_role == 2)
            vh.txt_role.setText(mContext.getString(R.string.administrator));
        else if (data.user_role == 4)
            vh.txt_role.setText(mContext.getString(R.string.staff));

        // findViewById returns null when the layout has no such id, so the date is skipped then.
        if (vh.txt_join_date != null)
            vh.txt_join_date.setText(data.join_date);

        vh.img_avatar.set(data.photo_url, data.default_photo_name);

        // Set on each bind so the tap reports this row's data; a null listener makes taps do
        // nothing.
        vh.setOnClickListener(new BaseViewHolder.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null)
                    mOnClickListener.onClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
