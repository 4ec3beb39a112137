/*
 * Shows machine log entries in a RecyclerView as up to two sections: new entries first, then
 * archived ones, each headed by a title row, with one loading row at the very end. getItemCount
 * and getItemViewType build this row layout from counts of the is_new flag. oldView turns a row
 * position back into an index in mDatas, which requires every new entry to sit ahead of every
 * archived one in the list. startLoading and stopLoading show or hide the last row. setMoreData
 * waits one second, hides the loading row and then appends a page.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineLogMessageRes;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.viewholder.CommonLoadingViewHolder;
import com.dalletia.spiritconnect.ui.viewholder.CommonRecycleTitleViewHolder;
import com.dalletia.spiritconnect.ui.viewholder.CommonRowTitleViewHolder;
import com.dalletia.spiritconnect.utils.ConversionUtil;
import com.dalletia.spiritconnect.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class MachineLogRecycleAdapter extends RecyclerView.Adapter {
    private String TAG = "adpater_machine_log";
    /**
     * Holds the caller's list itself, not a copy, so entries added by setMoreData also appear in
     * that list.
     */
    private List<OrgMachineLogMessageRes> mDatas = new ArrayList<>();
    private Context mContext;
    private ConversionUtil mConversionUtil;
    private MessageDialog mMessageDialog;
    private GeneralUtil mGeneralUtil;

    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; the
     * title and content codes come in pairs so each section can get its own header text.
     */
    private int ViewType_Common_Title = 4;
    private int ViewType_New_Title = 0;
    private int ViewType_New_Content = 1;
    private int ViewType_Archive_Title = 2;
    private int ViewType_Archive_Content = 3;
    private int ViewType_Loading = 5;

    /**
     * When true, each log row also shows the machine's type, nickname and name.
     */
    private boolean mShowMachineInfo = false;
    /**
     * Read when the last row is bound: true shows the loading view, and false collapses it with
     * GONE.
     */
    private boolean isLoading = false;


    public MachineLogRecycleAdapter(Context mContext, List<OrgMachineLogMessageRes> mDatas_In, boolean mShowMachineInfo) {
        this.mContext = mContext;
        this.mDatas = mDatas_In;
        this.mShowMachineInfo = mShowMachineInfo;
        mConversionUtil = new ConversionUtil(mContext);
        mMessageDialog = new MessageDialog(mContext);
        mGeneralUtil = new GeneralUtil(mContext);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG,"onCreateViewHolder");
        RecyclerView.ViewHolder vh = null;

        // Content rows of both sections share one row layout; every other type, loading included,
        // first gets a title-row holder.
        if (viewType == ViewType_Common_Title) {
            View itemLayout1 = LayoutInflater.from(mContext).inflate(R.layout.row_common_recycle_title, parent, false);
            vh = new CommonRecycleTitleViewHolder(itemLayout1);
        } else if (viewType == ViewType_New_Content || viewType == ViewType_Archive_Content) {
            View itemLayout1 = LayoutInflater.from(mContext).inflate(R.layout.row_machine_log, parent, false);
            vh = new MachineLogViewHolder(itemLayout1);
        } else {
            View itemLayout2 = LayoutInflater.from(mContext).inflate(R.layout.row_common_title, parent, false);
            vh = new CommonRowTitleViewHolder(itemLayout2);
        }


        // Replaces the title holder made above for the loading row, so binding can cast it to
        // CommonLoadingViewHolder.
        if (viewType == ViewType_Loading){
            View itemLayout1 = LayoutInflater.from(mContext).inflate(R.layout.viewholder_loading, parent, false);
            vh = new CommonLoadingViewHolder(itemLayout1);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Worked layout with 2 new and 3 archived entries: the title is at 0, new rows at 1-2, the
        // archive title at 3, archived rows at 4-6 and the loading row at 7.
        int newCount = getNewCount();
        int archiveCount = getArchiveCount();
        int newTitleIndex = -1;
        int newContentEndIndex = -1;
        // An empty section keeps its indexes at -1, so no position matches them and its rows are
        // left out.
        if(newCount > 0){
            newTitleIndex = 0;
            newContentEndIndex = 0 + newCount;
        }

        int archiveTitleIndex = -1;
        int archiveContentEndIndex = -1;
        if(archiveCount > 0){
            // Without new entries the archive title moves to position 0.
            archiveTitleIndex = (newCount > 0 ? newContentEndIndex + 1 : 0);
            archiveContentEndIndex = archiveTitleIndex + archiveCount;
        }

        if(position == newTitleIndex){
            return ViewType_New_Title;
        }else if(position <= newContentEndIndex){
            return ViewType_New_Content;
        }else if(position == archiveTitleIndex){
            return ViewType_Archive_Title;
        }else if(position <= archiveContentEndIndex){
            return ViewType_Archive_Content;
        }else if(position == getItemCount() - 1){
            return ViewType_Loading;
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        int newCount = getNewCount();
        int archiveCount = getArchiveCount();
        int count = 0;

        // each non-empty section adds a title row
        if(newCount > 0) {
            count += newCount + 1;
        }
        if(archiveCount > 0) {
            count += archiveCount + 1;
        }

        // trailing loading row
        return count + 1;
    }

    public int getNewCount(){
        // Each count streams the whole list, so every item count and type lookup costs time in
        // proportion to the size of mDatas.
        return (int) mDatas.stream().filter(p -> p.is_new).count();
    }
    public int getArchiveCount(){
        return (int) mDatas.stream().filter(p -> !p.is_new).count();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full rebind; a call with a payload only logs and leaves
        // the row as it is.
        if(payloads.size() == 0){
            onBindViewHolder(holder, position);
        }else{
            Log.d(TAG,"onBindViewHolder change specify:" + position);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG,"======== onBindViewHolder ======== ");
        // The casts below rely on this type matching the one onCreateViewHolder built the holder
        // for at this position.
        int viewType = getItemViewType(position);
        Log.d(TAG,"position:" + position);
        Log.d(TAG,"viewType:" + viewType);


        if(viewType == ViewType_Loading){
            CommonLoadingViewHolder viewHolder = (CommonLoadingViewHolder) holder;
            if(isLoading) {
                viewHolder.itemView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.itemView.setVisibility(View.GONE);
            }
        }else  if(viewType == ViewType_New_Title) {
            CommonRowTitleViewHolder viewHolder = (CommonRowTitleViewHolder) holder;
            viewHolder.txt_title.setText(mContext.getText(R.string.machine_log_new));
        }else  if(viewType == ViewType_Archive_Title) {
            CommonRowTitleViewHolder viewHolder = (CommonRowTitleViewHolder) holder;
            viewHolder.txt_title.setText(mContext.getText(R.string.machine_log_archive));
        } else{
            // Content rows of either section are filled by oldView.
            oldView(holder, viewType, position);
        }


    }

    private void oldView(@NonNull RecyclerView.ViewHolder holder, int viewType, int position) {
        OrgMachineLogMessageRes data = null;

        if(viewType == ViewType_New_Content) {
            // New rows start at position 1, right after their title, so position 1 maps to mDatas
            // index 0.
            data = mDatas.get(position - 1);
        }else if(viewType == ViewType_Archive_Content) {
            int newCount = getNewCount();
            int _index = position - 1;
            if(newCount > 0){
                // Example with 2 new: archive position 4 gives 4 - 2 = 2, the first archived entry
                // after the two new ones in mDatas (the two title rows are skipped).
                _index = _index - 1;
            }

            data = mDatas.get(_index);
        }

        MachineLogViewHolder viewHolder = (MachineLogViewHolder) holder;

        // machine info
        Log.d(TAG,"mShowMachineInfo:" + mShowMachineInfo);
        if(mShowMachineInfo) {
            viewHolder.layout_machin_info.setVisibility(View.VISIBLE);
            viewHolder.txt_machine_type.setText(mConversionUtil.getMachineType(data.machine_type) + " " + data.machine_nickname);
            viewHolder.txt_machine_name.setText(data.machine_name);
        }else{
            viewHolder.layout_machin_info.setVisibility(View.GONE);
        }


        //log data
        viewHolder.txt_log_date.setText(data.log_date);
        viewHolder.txt_log_time.setText(data.log_time);
        viewHolder.txt_log_type.setText(data.log_type);
        viewHolder.txt_log_msg.setText(data.message);
    }

    /**
     * Rebinds the last row, which is the loading row, so it turns visible.
     */
    public void startLoading(){
        isLoading = true;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Rebinds the last row so it collapses with GONE.
     */
    public void stopLoading(){
        isLoading = false;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setMoreData(List<OrgMachineLogMessageRes> datas){
        // A Handler built this way posts to the calling thread's Looper, so setMoreData must run
        // on a thread that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Hides the loading row before rows are added, while its index is still the old
                // last position.
                stopLoading();
                if(datas.size() > 0) {
                    // Taken before addAll: the new rows, with any title row a first entry of its
                    // section brings, go where the loading row was, and it moves to the end.
                    int oldItemMaxIndex = getItemCount() - 1;
                    mDatas.addAll(datas);
                    int newItemMaxIndex = getItemCount() - 1;
                    // Example: with 2 new and 3 archived rows the old last index is 7; adding one
                    // archived entry makes it 8, so one row is inserted at 7. An empty page skips
                    // this and only hides the loading row.
                    notifyItemRangeInserted(oldItemMaxIndex, newItemMaxIndex - oldItemMaxIndex);
                }
            }
        }, 1000);
    }
}
