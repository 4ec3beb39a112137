/*
 * Binds a list of machine summaries into row_machine_home rows and opens the machine profile
 * screen when a row is tapped. The list passed to the constructor is kept, not copied, so item
 * count and binding follow the caller's later changes once the adapter is notified. Each bind
 * fills image, nickname, model, optional type, update time and the warning indicator.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineHeadInfoRes;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;
import com.dalletia.spiritconnect.utils.ConversionUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MachineHomeRecyleAdapter extends RecyclerView.Adapter {
    private String TAG = "adpater_machine";
    private List<OrgMachineHeadInfoRes> mDatas = new ArrayList<>();
    private Context mContext;
    private NavController mNavController;
    private ConversionUtil mConversionUtil;

    public MachineHomeRecyleAdapter(Context context, NavController navController, List<OrgMachineHeadInfoRes> datas) {
        mContext = context;
        // Replaces the initial empty list; a null list here would fail in getItemCount.
        mDatas = datas;
        mNavController = navController;
        mConversionUtil = new ConversionUtil(mContext);
    }

    @Override
    public MachineHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        View mView = LayoutInflater.from(mContext).inflate(R.layout.row_machine_home, parent, false);
        return new MachineHomeViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder:" + position);
        OrgMachineHeadInfoRes data = mDatas.get(position);
        MachineHomeViewHolder mHolder = (MachineHomeViewHolder) holder;

        Picasso.get().load(data.machine_image_url).into(mHolder.img_machine);
        mHolder.txt_nick_name.setText(data.machine_nickname);
        mHolder.txt_model.setText(data.machine_model);
        // txt_type is null when the row layout lacks that id, so the type text is set only when
        // the view exists.
        if (mHolder.txt_type != null) {
            mHolder.txt_type.setText(mConversionUtil.getMachineType(data.machine_type));
        }
        mHolder.txt_update_time.setText(data.last_updated_date);

        if (data.is_warning) {
            // The warning indicator is set both ways, so a recycled row does not keep an earlier
            // row's visibility.
            mHolder.img_indicator.setVisibility(View.VISIBLE);
        } else {
            mHolder.img_indicator.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a recycled holder always navigates with the
        // current row's data.
        mHolder.setOnClickListener(new BaseViewHolder.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The profile destination receives the id under the "machine_id" key.
                bundle.putString("machine_id", data.machine_id);
                mNavController.navigate(R.id.action_to_machine_profile,bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

}
