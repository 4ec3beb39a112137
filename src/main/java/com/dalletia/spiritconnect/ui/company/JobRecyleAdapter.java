/*
 * Binds each OrgMyJobInfoRes into a row_job row with the club name, a role name from
 * ConversionUtil and the join date as received. Tapping the row's leave button hands its org_id to
 * OnLeaveJobClickListener. The list is held as given and read on every bind and count. Only the
 * button reacts to taps; the row itself has no listener.
 */
package com.dalletia.spiritconnect.ui.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMyJobInfoRes;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.utils.ConversionUtil;

import java.util.List;

/**
 * The user's jobs: club, role and join date, each with a button to leave that job. Leaving is
 * left to the listener, which gets the club's org_id.
 */
public class JobRecyleAdapter extends RecyclerView.Adapter<JobRecyleAdapter.JobViewHolder> {
    private Context mContext;
    private List<OrgMyJobInfoRes> mDatas;
    /**
     * Called on every leave tap without a null check, so it must be set.
     */
    private OnLeaveJobClickListener mListener;
    private ConversionUtil mConversionUtil;

    /**
     * Receives only the club's org_id; the adapter does nothing else when leave is tapped.
     */
    public interface OnLeaveJobClickListener {
        void onLeaveJobClick(String orgId);
    }

    public JobRecyleAdapter(Context context, List<OrgMyJobInfoRes> datas, OnLeaveJobClickListener listener) {
        mContext = context;
        mDatas = datas;
        mListener = listener;
        // One ConversionUtil serves all rows, built from the adapter's context.
        mConversionUtil = new ConversionUtil(mContext);
    }

    @NonNull
    @Override
    public JobViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_job, parent, false);
        return new JobViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JobViewHolder holder, int position) {
        OrgMyJobInfoRes data = mDatas.get(position);
        holder.txt_org_name.setText(data.org_name);
        holder.txt_role.setText(mConversionUtil.getRoleName(data.role));
        // Shown exactly as received, with no date formatting.
        holder.txt_joined_date.setText(data.joined_date);
        // Replaced on each bind, so a reused row reports the org_id of the job it shows now.
        holder.btn_leave.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton v) {
                mListener.onLeaveJobClick(data.org_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * A plain ViewHolder, so the row itself does not take taps.
     */
    static class JobViewHolder extends RecyclerView.ViewHolder {
        TextView txt_org_name, txt_role, txt_joined_date;
        FlatButton btn_leave;

        JobViewHolder(View view) {
            super(view);
            txt_org_name = view.findViewById(R.id.txt_org_name);
            txt_role = view.findViewById(R.id.txt_role);
            txt_joined_date = view.findViewById(R.id.txt_joined_date);
            btn_leave = view.findViewById(R.id.btn_leave);
        }
    }
}
