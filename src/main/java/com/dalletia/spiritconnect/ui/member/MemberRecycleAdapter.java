/*
 * Lists organization members in a RecyclerView and turns a row tap into either a message request
 * or a confirmed removal, both passed out through OnActionListener. One OptionSheetDialog, built
 * in the constructor, serves every row. A tap stores the bound position in currentPosition and
 * shows that sheet, and the sheet's selection handler later reads the member at that position from
 * mDatas. Removal goes through a MessageDialog confirmation before onRemove fires.
 */
package com.dalletia.spiritconnect.ui.member;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberInfoHeadRes;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MemberRecycleAdapter extends RecyclerView.Adapter {

    private String TAG = "adpater_club";
    /**
     * These two values are what the selection handler compares against item.value, so the strings
     * given to MenuOptionInfo and the checks in onSelected must stay the same.
     */
    private String option_message = "1";
    private String option_remove = "2";

    /**
     * Index of the row whose tap opened the option sheet. It is -1 until the first tap, and the
     * selection handler expects a tap to have set it.
     */
    private int currentPosition = -1;

    private Context mContext;
    private NavController mNavController;
    private MessageDialog mMessageDialog;
    private OptionSheetDialog optionDalog;

    private List<OrgMemberInfoHeadRes> mDatas = new ArrayList<>();
    private OnActionListener mOnActionListener = null;

    public MemberRecycleAdapter(Context context, NavController navController, List<OrgMemberInfoHeadRes> datas, OnActionListener listener) {
        mContext = context;
        mNavController = navController;
        mMessageDialog = new MessageDialog(mContext);
        // The list is kept by reference, so the item count and rows follow whatever the caller
        // puts in it, and the caller has to notify the adapter after changing it.
        mDatas = datas;
        mOnActionListener = listener;

        optionDalog = new OptionSheetDialog(mContext);
        List<MenuOptionInfo> optionItems = new ArrayList<>();
        optionItems.add(new MenuOptionInfo(mContext.getString(R.string.message), option_message));
        optionItems.add(new MenuOptionInfo(mContext.getString(R.string.member_remove), option_remove));
        optionDalog.setOptions(optionItems);
        optionDalog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton view, MenuOptionInfo item) {

                // The member is fetched when an option is chosen, and the confirm callback keeps
                // this same object, so a later tap on another row does not change which member
                // onRemove receives.
                OrgMemberInfoHeadRes info = mDatas.get(currentPosition);
                if (item.value.equals(option_message)) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onSendMessage(info);
                    }
                } else if (item.value.equals(option_remove)) {
                    // Removal is not reported straight away; onRemove fires only from the OK click
                    // of this confirmation dialog.
                    mMessageDialog.confirm(mContext.getString(R.string.member_remove_confirm_title), mContext.getString(R.string.member_remove_confirm_desc),
                            mContext.getString(R.string.remove),  new MessageDialog.OnOkClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    if (mOnActionListener != null) {
                                        mOnActionListener.onRemove(info);
                                    }
                                }
                            });
                }
            }
        });
    }


    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");

        View view = LayoutInflater.from(mContext).inflate(R.layout.row_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder:" + position);

        final OrgMemberInfoHeadRes info = mDatas.get(position);
        MemberViewHolder vh = (MemberViewHolder)holder;
        // The name is the first and last name joined by one space, for example "Ana" and "Lee"
        // give "Ana Lee".
        vh.txt_name.setText(info.first_name + " " + info.last_name);
        vh.txt_join_date.setText(info.joined_date);
        vh.img_avatar.loadUrl(info.photo_url);

        vh.setOnClickListener(new BaseViewHolder.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records which row was tapped before showing the shared sheet, because the
                // sheet's handler has no other way to know the row.
                currentPosition = position;
                optionDalog.setDefault("");
                optionDalog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Callback through which the host screen carries out the chosen action. A null listener is
     * allowed, because the adapter checks before each call.
     */
    public interface OnActionListener {
        public void onSendMessage(OrgMemberInfoHeadRes info);
        public void onRemove(OrgMemberInfoHeadRes info);
    }
}
