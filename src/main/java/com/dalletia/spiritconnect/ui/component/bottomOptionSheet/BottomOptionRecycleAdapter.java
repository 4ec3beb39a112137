/*
 * Feeds a list of MenuOptionInfo entries into a RecyclerView, one MenuOptionButton per row. Rows
 * are built in code rather than inflated from a layout. Each bind pushes the entry at that
 * position into the button through setOption, which restyles the button for its current mode.
 */
package com.dalletia.spiritconnect.ui.component.bottomOptionSheet;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.data.apiModels.OrgClassHeadInfoRes;

import java.util.ArrayList;
import java.util.List;

public class BottomOptionRecycleAdapter extends RecyclerView.Adapter{
    private String TAG = "adpater_bottom_option";
    /**
     * The constructor replaces this with the caller's list by reference, not by copy, so later
     * edits to that list appear only after the RecyclerView is told to rebind.
     */
    private List<MenuOptionInfo> mOptions = new ArrayList<>();
    private Context mContext;

    private OnActionListener mOnActionListener = null;

    public BottomOptionRecycleAdapter(Context context, List<MenuOptionInfo> options) {
        mContext = context;
        mOptions = options;
    }


    public interface OnActionListener {
        public void onSubmit(OrgClassHeadInfoRes class_info);
    }

    @NonNull
    @Override
    public BottomOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        MenuOptionButton btn_option = new MenuOptionButton(mContext);
        // RecyclerView expects its own LayoutParams type on item views; full width, with height
        // taken from the button's content.
        btn_option.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        return new BottomOptionViewHolder(btn_option);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder:" + position);
        //1. 取得指定位置的 row data
        MenuOptionInfo option = mOptions.get(position);
        //2. 用 row data 的資料來設定 holder中各個 view 的內容
        MenuOptionButton btn_option = (MenuOptionButton) ((BottomOptionViewHolder)holder).itemView;
        btn_option.setOption(option);
        btn_option.setOnClickListener(new MenuOptionButton.OnClickListener() {
            @Override
            public void onClick(MenuOptionButton view) {

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list exactly; an empty list shows no rows.
        return mOptions.size();
    }
}
