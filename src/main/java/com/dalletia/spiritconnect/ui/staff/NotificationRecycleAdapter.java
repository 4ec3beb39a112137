/*
 * Lists notifications as one flat RecyclerView built from two lists. The layout is a fixed page
 * title, a "new" heading with the unread messages, an "earlier" heading with the read messages,
 * and a loading row at the end; a heading and its block appear only when its list is non-empty.
 * getItemCount and getItemViewType derive this layout from the two list sizes on every call, and
 * onBindViewHolder maps a position back to a list index with the same arithmetic, so all three
 * must agree. setMoreData appends pages after a one-second delay, and tapping a row that has an
 * event source navigates by notification category.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMessageContent;
import com.dalletia.spiritconnect.page.MemberNewsletterDetailFragment;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;
import com.dalletia.spiritconnect.ui.viewholder.CommonLoadingViewHolder;
import com.dalletia.spiritconnect.ui.viewholder.CommonRecycleTitleViewHolder;
import com.dalletia.spiritconnect.ui.viewholder.CommonRowTitleViewHolder;
import com.dalletia.spiritconnect.utils.ConversionUtil;
import com.dalletia.spiritconnect.utils.GeneralUtil;
import com.dalletia.spiritconnect.utils.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationRecycleAdapter extends RecyclerView.Adapter {

    private String TAG = "adpater_job";
    /**
     * View type ids are not ordered by screen position; they are only keys shared by
     * getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private int ViewType_Common_Title = 4;
    private int ViewType_New_Title = 0;
    private int ViewType_New_Content = 1;
    private int ViewType_Earlier_Title = 2;
    private int ViewType_Earlier_Content = 3;
    private int ViewType_Loading = 5;

    private CommonLoadingViewHolder mLoadDataViewHolder = null;

    private Context mContext;
    private NavController mNavController;
    private MessageDialog mMessageDialog;
    private ConversionUtil mConversionUtil;
    private GeneralUtil mGeneralUtil;

    private List<OrgMessageContent> mUnreads = new ArrayList<>();
    private List<OrgMessageContent> mReads = new ArrayList<>();
    private boolean isLoading = false;

    public NotificationRecycleAdapter(Context context, NavController navController, List<OrgMessageContent> unread, List<OrgMessageContent> read) {
        mContext = context;
        mNavController = navController;
        // Both lists are kept by reference. setMoreData appends to them, and getUnReads hands the
        // same unread list back.
        mUnreads = unread;
        mReads = read;
        mConversionUtil = new ConversionUtil(mContext);
        mMessageDialog = new MessageDialog(mContext);
        mGeneralUtil = new GeneralUtil(mContext);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");

        RecyclerView.ViewHolder vh = null;
        if (viewType == ViewType_Common_Title) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_common_recycle_title, parent, false);
            vh = new CommonRecycleTitleViewHolder(view);
        } else if (viewType == ViewType_New_Content || viewType == ViewType_Earlier_Content) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_notification, parent, false);
            vh = new NotificationViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_common_title, parent, false);
            vh = new CommonRowTitleViewHolder(view);
        }

        // The loading type falls into the else branch above, so this check replaces that holder
        // with the loading layout.
        if (viewType == ViewType_Loading) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.viewholder_loading, parent, false);
            vh = new CommonLoadingViewHolder(view);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {

        // With no unreads all three stay 0. Position 0 is then caught by the page-title check
        // first, so these zeros never match another row.
        int newTitlePosition = 0;
        int newContentStartPosition = 0;
        int newContentEndPosition = 0;
        if (mUnreads.size() > 0) {
            newTitlePosition = 1;
            newContentStartPosition = 2;
            newContentEndPosition = newContentStartPosition + mUnreads.size() - 1;
        }


        int earlierTitlePosition = 0;
        int earlierContentStartPosition = 0;
        int earlierContentEndPosition = 0;
        if (mReads.size() > 0) {
            // With no unreads this is 1. Example: 3 unread and 2 read give page title 0, new
            // heading 1, unread 2 to 4, earlier heading 5, read 6 to 7, loading 8.
            earlierTitlePosition = newContentEndPosition + 1;
            earlierContentStartPosition = earlierTitlePosition + 1;
            earlierContentEndPosition = earlierContentStartPosition + mReads.size() - 1;
        }

        // 依照目前的 position 算出 viewtype
        if (position == 0) {
            return ViewType_Common_Title;
        } else if (position == newTitlePosition) {
            return ViewType_New_Title;
        } else if (position <= newContentEndPosition) {
            return ViewType_New_Content;
        } else if (position == earlierTitlePosition) {
            return ViewType_Earlier_Title;
        }  else if (position <= earlierContentEndPosition) {
            return ViewType_Earlier_Content;
        } else if (position == getItemCount() - 1) {
            return ViewType_Loading;
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        // For 3 unread and 2 read the count is 1 + (1 + 3) + (1 + 2) + 1 = 9, matching positions 0
        // to 8.
        int count = 1; // Common Title

        if (mUnreads.size() > 0) {
            count = count + 1 + mUnreads.size();
        }

        if (mReads.size() > 0) {
            count = count + 1 + mReads.size();
        }
        Log.d(TAG, "lst_unread_message count:" + mUnreads.size());
        Log.d(TAG, "lst_read_message count:" + mReads.size());
        Log.d(TAG, "totalCount:" + count);
        // Loading
        count = count + 1;
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Non-empty payloads leave the row as it is and only log; a full rebind happens only for
        // updates without payloads.
        if (payloads.size() == 0) {
            onBindViewHolder(holder, position);
        } else {
            Log.d(TAG, "onBindViewHolder change specify:" + position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "======== onBindViewHolder ======== ");

        int viewType = getItemViewType(position);
        Log.d(TAG, "position:" + position);
        Log.d(TAG, "viewType:" + viewType);

        // The loading row stays in the layout and is only shown or hidden according to isLoading.
        if (viewType == ViewType_Loading) {
            CommonLoadingViewHolder vh_loading = (CommonLoadingViewHolder) holder;
            if (isLoading) {
                vh_loading.itemView.setVisibility(View.VISIBLE);
            } else {
                vh_loading.itemView.setVisibility(View.GONE);
            }

        } else if (viewType == ViewType_Common_Title) {
            CommonRecycleTitleViewHolder vh = (CommonRecycleTitleViewHolder) holder;
            vh.txt_title.setText(mContext.getText(R.string.setting_notifications));
        } else if(viewType == ViewType_New_Title) {
            CommonRowTitleViewHolder vh = (CommonRowTitleViewHolder) holder;
            vh.txt_title.setText(mContext.getText(R.string.notifications_new_title));
        } else if(viewType == ViewType_Earlier_Title) {
            CommonRowTitleViewHolder vh = (CommonRowTitleViewHolder) holder;
            vh.txt_title.setText(mContext.getText(R.string.notifications_earlier_title));
        } else {

            OrgMessageContent item = null;
            if (viewType == ViewType_New_Content) {
                // Unread rows start after the page title and the new heading, so position 2 is
                // unread index 0.
                int index = position - 2;
                item = mUnreads.get(index);

            } else if (viewType == ViewType_Earlier_Content) {
                // For read rows this subtracts the page title and the earlier heading, and when
                // unreads exist also the new heading and every unread. With 3 unread, position 6
                // gives 6 - 2 - 4 = 0.
                int index = position - 2;
                if (mUnreads.size() > 0) {
                    index = index - (mUnreads.size() +1);
                }
                Log.d(TAG, "index:" + index);
                item = mReads.get(index);
            }

            NotificationViewHolder vh = (NotificationViewHolder)holder;
            vh.txt_publish_date_time.setText(item.publish_date_time);
            vh.txt_main_org_name.setText(item.main_org_name);
            vh.txt_sub_org_name.setText(item.sub_org_name);
            // The body is parsed as HTML; FROM_HTML_MODE_LEGACY needs API 24 or later.
            vh.txt_content.setText(Html.fromHtml(item.body, Html.FROM_HTML_MODE_LEGACY));
            vh.txt_tag.setText(mConversionUtil.getNotificationCategory(item.notification_category));

            // Category 2 shows a fixed machine image instead of the sender avatar.
            if (item.notification_category == 2) {
                vh.img_sender.setImageResource(R.mipmap.machine);
            } else {
                Log.d(TAG, "body=>" + item.body);
                Log.d(TAG, "sender_photo_url=>" + item.sender_photo_url + "，sender_default_photo_name" + item.sender_default_photo_name);
                WidgetUtil.setAvatar(mContext, vh.img_sender, item.sender_photo_url, item.sender_default_photo_name);
            }

            // Without an event_source_id the row has no destination, so the arrow is hidden.
            if (item.event_source_id == null) {
                vh.img_arrow.setVisibility(View.GONE);
                // A recycled holder drops the tap of the row it showed before.
                vh.itemView.setOnClickListener(null);
            } else {
                vh.img_arrow.setVisibility(View.VISIBLE);
                final OrgMessageContent data = item;
                // The message is stored as the item view's tag. The click handler reads it back
                // through getTag, so the clicked view must carry this tag.
                vh.itemView.setTag(data);
                vh.setOnClickListener(new BaseViewHolder.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        OrgMessageContent item = (OrgMessageContent) view.getTag();

                        Bundle bundle = new Bundle();
                        // org_id is put into the bundle for every destination.
                        bundle.putString("org_id", item.org_id);

                        // A value of 0 means no destination. Combinations not matched below, such
                        // as category 1 with any other secondary category, leave it at 0, and the
                        // tap does nothing.
                        int destId = 0;
                        if (item.notification_category == 1 && item.notification_secondary_category == 0) {
                            destId = R.id.action_to_my_jobs;
                        } else if (item.notification_category == 1 && item.notification_secondary_category == 1) {
                            destId = R.id.action_to_staff_request;
                        } else if (item.notification_category == 2) {
                            // The machine log gets the event source as machine_id, and the
                            // newsletter detail gets it under
                            // MemberNewsletterDetailFragment.Bundle_Message_ID.
                            bundle.putString("machine_id", item.event_source_id);
                            destId = R.id.action_to_nav_machine_log;
                        }

                        else if (item.notification_category == 3) {
                            bundle.putString(MemberNewsletterDetailFragment.Bundle_Message_ID, item.event_source_id);
                            destId = R.id.action_to_member_newsletter_detail;
                        }

                        if (destId > 0) {
                            mNavController.navigate(destId, bundle);
                        }
                    }
                });
            }
        }
    }


    public void startLoading() {
        isLoading = true;
        // getItemCount() - 1 is always the loading row.
        notifyItemChanged(getItemCount() - 1);
    }

    public void stopLoading() {
        isLoading = false;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setMoreData(List<OrgMessageContent> unReads, List<OrgMessageContent> reads) {
        // The no-argument Handler uses the calling thread's Looper. After 1000 ms the loading row
        // is hidden before any rows are inserted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoading();

                // The unread start and count depend on whether the new heading already exists.
                // With none yet, the heading and content go in from position 1; with 3 existing
                // and 2 new, start is 2 + 3 = 5 and count is 2.
                if (unReads.size() > 0) {
                    int start = 1;// 1 是 new Title  ， 2 是content start
                    int count = unReads.size() + 1;// the first unreads bring the new title
                    if (mUnreads.size() > 0) {
                        start = 2 + mUnreads.size();
                        count = unReads.size();
                    }
                    mUnreads.addAll(unReads);
                    notifyItemRangeInserted(start, count);
                }

                // The read start is computed after mUnreads has grown, so it already includes the
                // new unreads. Example: with 5 unread, 4 existing read and 2 new, start = 1 + 6 +
                // 5 = 12 and count is 2, right after read rows 8 to 11.
                if (reads.size() > 0) {
                    int start = 1;// the earlier title follows the common title
                    if (mUnreads.size() > 0) {
                        start = start + (mUnreads.size() + 1);// unread count and + 1 new title
                    }
                    int count = reads.size() + 1;// the first reads bring the earlier title
                    if (mReads.size() > 0) {
                        start = start + (mReads.size() + 1);// original read count and + 1 start title
                        count = reads.size();
                    }

                    mReads.addAll(reads);
                    notifyItemRangeInserted(start, count);
                }

            }
        }, 1000);
    }

    /**
     * Returns the adapter's own list; changing it changes what the adapter shows after the next
     * notify.
     */
    public List<OrgMessageContent> getUnReads() {
        return mUnreads;
    }
}
