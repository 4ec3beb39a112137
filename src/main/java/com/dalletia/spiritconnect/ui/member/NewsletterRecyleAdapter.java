/*
 * Shows a list of member newsletters with one extra row at the end that acts as a loading
 * indicator for paging. getItemViewType treats the last position as the loading row and every
 * other position as a message, so a content position equals its index in mDatas. startLoading and
 * stopLoading flip isLoading and rebind only that last row. setMoreData shows the loading row,
 * waits one second on a Handler, then hides it and appends the new page in front of it. Taps on a
 * message go to OnItemClickListener.
 */
package com.dalletia.spiritconnect.ui.member;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberMessageHeadRes;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;
import com.dalletia.spiritconnect.ui.viewholder.CommonLoadingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NewsletterRecyleAdapter extends RecyclerView.Adapter {

    private String TAG = "adpater_newsletter";
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder; the two must stay distinct.
     */
    private int ViewType_Content = 0;
    private int ViewType_Loading = 1;
    private CommonLoadingViewHolder mLoadDataViewHolder = null;

    private Context mContext;
    private NavController mNavController;

    private List<OrgMemberMessageHeadRes> mDatas = new ArrayList<>();
    private boolean isLoading = false;
    private OnItemClickListener mOnItemClickListener = null;

    public NewsletterRecyleAdapter(Context context, NavController navController, List<OrgMemberMessageHeadRes> datas, OnItemClickListener listener) {
        mContext = context;
        mNavController = navController;
        // The list is kept by reference, and setMoreData appends to this same list, so the
        // caller's list grows too.
        mDatas = datas;
        mOnItemClickListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");

        RecyclerView.ViewHolder vh = null;
        if (viewType == ViewType_Content) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_newsletter, parent, false);
            vh = new NewsletterViewHolder(view);
        }  else if (viewType == ViewType_Loading) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.viewholder_loading, parent, false);
            vh = new CommonLoadingViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder:" + position);

        int viewType = getItemViewType(position);
        if (viewType == ViewType_Loading) {
            CommonLoadingViewHolder vh_loading = (CommonLoadingViewHolder) holder;
            // The loading row always exists and is only hidden with GONE, so the item count and
            // the positions of messages do not change when loading is toggled.
            if (isLoading) {
                vh_loading.itemView.setVisibility(View.VISIBLE);
            } else {
                vh_loading.itemView.setVisibility(View.GONE);
            }

        } else if (viewType == ViewType_Content) {

            final OrgMemberMessageHeadRes  data = mDatas.get(position);
            NewsletterViewHolder vh = (NewsletterViewHolder)holder;
            vh.txt_title.setText(data.title);
            vh.txt_content.setText(data.body);
            vh.txt_publish_date.setText(data.publish_date);

            // The category picks icon and tint: 0 is news with Primary, 1 is regulations with
            // Positive, 2 is promo with Secondary, and any other value sets neither.
            // Context.getColor needs API 23 or later.
            switch (data.message_category) {
                case 0: {
                    vh.img_category.setImageResource(R.drawable.ic_message_news);
                    vh.img_category.setColorFilter(mContext.getColor(R.color.Primary));
                    break;
                }
                case 1: {
                    vh.img_category.setImageResource(R.drawable.ic_message_regulations);
                    vh.img_category.setColorFilter(mContext.getColor(R.color.Positive));
                    break;
                }
                case 2: {
                    vh.img_category.setImageResource(R.drawable.ic_message_promo);
                    vh.img_category.setColorFilter(mContext.getColor(R.color.Secondary));
                    break;
                }
            }

            // A value of 0 means the message went to all members. Otherwise the count is shown,
            // for example 12 gives "12 " followed by the members string.
            if (data.target_recipient == 0) {
                vh.txt_recipient.setText(mContext.getString(R.string.message_to_all_members));
            } else {
                vh.txt_recipient.setText(data.target_recipient_count + " " + mContext.getString(R.string.members));
            }

            vh.setOnClickListener(new BaseViewHolder.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.OnItemClick(data);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list getItemCount is 1, so position 0 is the loading row and no message is
        // read.
        int lastIndex = getItemCount() - 1;
        if (position == lastIndex) {
            return ViewType_Loading;
        } else {
            return ViewType_Content;
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the loading row.
        return mDatas.size() + 1;
    }


    public void startLoading() {
        isLoading = true;
        // getItemCount() - 1 is the loading row's index.
        notifyItemChanged(getItemCount() - 1);
    }

    public void stopLoading() {
        isLoading = false;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setMoreData(List<OrgMemberMessageHeadRes> datas) {
        startLoading();
        // The no-argument Handler uses the calling thread's Looper, so this must be called from a
        // thread that has one, normally the main thread; the runnable runs after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides the loading row at its current index before the list grows, so the change
                // targets the row that really holds the spinner.
                stopLoading();

                // The old size is where the loading row sat, so the new items go in right before
                // it. With 10 messages, loading is at 10; adding 5 inserts positions 10 to 14 and
                // moves loading to 15.
                int last = mDatas.size();
                mDatas.addAll(datas);
                notifyItemRangeInserted(last, datas.size());
            }
        }, 1000);
    }

    public interface OnItemClickListener {
        void OnItemClick(OrgMemberMessageHeadRes item);
    }
}
