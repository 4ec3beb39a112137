/*
 * Lists machines as rows showing an image loaded by Picasso, the nickname, the model and the
 * machine type, each row with a connect button. A tap on the button passes that row's data to the
 * OnActionListener given at construction. remove(machineId) takes the first matching entry out of
 * the list and notifies the RecyclerView of that one position.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineHeadInfoRes;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.utils.ConversionUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.IntStream;

public class MachineNoUpdRecycleAdapter extends RecyclerView.Adapter {
    private String TAG = "adpater_machine_no_upd";
    /**
     * Stores the caller's list itself, so remove also changes that list.
     */
    private List<OrgMachineHeadInfoRes> mDatas = new ArrayList<>();
    private Context mContext;
    private MessageDialog mMessageDialog;
    private OnActionListener mOnActionListener = null;
    private ConversionUtil mConversionUtil;

    public MachineNoUpdRecycleAdapter(Context mContext, List<OrgMachineHeadInfoRes> mDatas,  OnActionListener mOnActionListener){
        this.mContext = mContext;
        mMessageDialog = new MessageDialog(mContext);
        this.mDatas = mDatas;
        this.mOnActionListener = mOnActionListener;
        mConversionUtil = new ConversionUtil(mContext);
    }

    @NonNull
    @Override
    public MachinNoUpdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG,"onCreateViewHolder");
        View itemLayout1 = LayoutInflater.from(mContext).inflate(R.layout.row_machine_no_upd, parent, false);

        return new MachinNoUpdViewHolder(itemLayout1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG,"onBindViewHolder:" + position);
        OrgMachineHeadInfoRes data = mDatas.get(position);
        MachinNoUpdViewHolder viewHolder = (MachinNoUpdViewHolder) holder;
        // Picasso loads the image asynchronously into the holder's image view.
        Picasso.get().load(data.machine_image_url).into(viewHolder.img_machine);
        viewHolder.txt_nick_name.setText(data.machine_nickname);
        Log.d(TAG,"txt_machine_name:" + viewHolder.txt_machine_name);
        // The machine name and type lines both get the machine type text; each is set only if the
        // holder found that view.
        if(viewHolder.txt_machine_name != null) {
            viewHolder.txt_machine_name.setText(mConversionUtil.getMachineType(data.machine_type));
        }
        viewHolder.txt_model.setText(data.machine_model);
        if(viewHolder.txt_type != null) {
            viewHolder.txt_type.setText(mConversionUtil.getMachineType(data.machine_type));
        }
        // A new listener is set on each bind, so a recycled holder's button reports the data of
        // the row it shows now.
        viewHolder.btn_connect.setOnClickListener(new CTAButton.OnClickListener(){
            @Override
            public void OnClick(CTAButton btn) {
                // A null listener makes the button do nothing.
                if(mOnActionListener != null){
                    mOnActionListener.onSumbit(btn, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }



    public void remove(String machineId){
        // Scans from index 0 and keeps only the first entry whose machine_id equals the given ID.
        OptionalInt indexOpt = IntStream.range(0, mDatas.size())
                .filter(i -> mDatas.get(i).machine_id.equals(machineId))
                .findFirst();

        int index = -1;
        if (indexOpt.isPresent()) {
            index = indexOpt.getAsInt();
        }

        // An ID with no match leaves both the list and the view untouched.
        if(index > -1) {
            mDatas.remove(index);
            // Notifies just this position, so later rows shift up without a full rebind.
            notifyItemRemoved(index);
        }
    }

    /**
     * Callback for the connect button, given the button and that row's machine data.
     */
    public interface OnActionListener{
        void onSumbit(CTAButton btn, OrgMachineHeadInfoRes data);
    }
}
