package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MessagesParam;
import com.dalletia.spiritconnect.data.apiModels.OrgMessageContent;
import com.dalletia.spiritconnect.data.apiModels.OrgMessageInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMessagesMarkToReadReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.staff.NotificationRecycleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Paged notification list. Pages are fetched one at a time as the user scrolls to the last item,
 * and unread messages are marked read after each load.
 */
public class NotificationsFragment extends BaseFragment {
    private String TAG = "f_notification";

    private FlatButton btn_setting;
    private ImageView img_not_found;
    private RecyclerView rv_data;
    /**
     * Pages are 1-based. Page 1 replaces the adapter and later pages append to it.
     */
    private int mCurrentPage = 1;
    /**
     * Set once a later page returns 404, which stops further paging.
     */
    private boolean mShowAll = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        btn_setting = mRootView.findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                navController.navigate(R.id.action_to_notifications_setting);
            }
        });

        rv_data = mRootView.findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext, true));
        rv_data.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                // Load the next page once the last item is reached
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // This fires on every scroll state change while the last item is visible, so one
                // fling can request several pages before the end is known.
                if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                    Log.d(NotificationsFragment.this.TAG, "LastItem");

                    if (!mShowAll) {
                        mCurrentPage = mCurrentPage + 1;
                        callMessages();
                    } else {
                        Log.d(NotificationsFragment.this.TAG, "mShowAll");
                    }
                }
            }
        });

        img_not_found = mRootView.findViewById(R.id.img_not_found);
        img_not_found.setVisibility(View.GONE);

        // Runs only when the view is first inflated, so returning to the screen does not reload
        // the list.
        callMessages();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mGeneralUtil.isTablet()) hideBack(mRootView);
        else hideBottomMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showNoData() {
        img_not_found.setVisibility(View.VISIBLE);

        // An adapter with empty lists is set so rv_data always has an adapter; a later page casts
        // it without a null check.
        OrgMessageInfoRes empty = new OrgMessageInfoRes();
        empty.lst_unread_message = new ArrayList<OrgMessageContent>();
        empty.lst_read_message = new ArrayList<OrgMessageContent>();
        rv_data.setAdapter(new NotificationRecycleAdapter(mContext, navController, empty.lst_unread_message, empty.lst_read_message));
    }

    private void callMessages() {
        Log.d(TAG, "callMessages");
        // With no current club, the empty state is shown without calling the API.
        if (mCurrentClubId.isEmpty()) {
            showNoData();
            return;
        }

        MessagesParam queryParam = new MessagesParam();
        queryParam.org_id = "";
        queryParam.page = mCurrentPage;

        mApiHelper.callMessages(queryParam, new APIHepler.OnCallCompletedListener<OrgMessageInfoRes>() {
            @Override
            public void onSuccess(OrgMessageInfoRes response) {
                Log.d(TAG, "onSuccess");
                // Null lists are replaced with empty ones so the size checks and the adapter never
                // see null.
                if (response.lst_read_message == null) response.lst_read_message = new ArrayList<OrgMessageContent>();
                if (response.lst_unread_message == null) response.lst_unread_message = new ArrayList<OrgMessageContent>();
                Log.d(TAG, "Messages count =>" + response.lst_read_message.size() + response.lst_unread_message.size());
                // Only page 1 decides the empty-state image. Later pages append to the adapter
                // that page 1 created.
                if (mCurrentPage == 1) {
                    if (response.lst_read_message.size() > 0 || response.lst_unread_message.size() > 0) {
                        img_not_found.setVisibility(View.GONE);
                    } else {
                        img_not_found.setVisibility(View.VISIBLE);
                    }
                    rv_data.setAdapter(new NotificationRecycleAdapter(mContext, navController, response.lst_unread_message, response.lst_read_message));
                } else {
                    NotificationRecycleAdapter adapter = (NotificationRecycleAdapter) rv_data.getAdapter();
                    adapter.startLoading();
                    adapter.setMoreData(response.lst_unread_message, response.lst_read_message);
                }

                callRead(response.lst_unread_message);
            }

            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "onError");
                // On page 1, 404 means there are no messages. On later pages it means the end of
                // the list.
                if (code == 404) {
                    if (mCurrentPage == 1) {
                        showNoData();
                    } else {
                        mShowAll = true;
                    }
                } else {
                    mMessageDialog.makeToast(code, msg);
                }
            }
        });
    }

    private void callRead(java.util.List<OrgMessageContent> loaded) {
        Log.d(TAG, "callRead");

        OrgMessagesMarkToReadReq dRead = new OrgMessagesMarkToReadReq();
        dRead.org_id = mSharedUtil.getCurrentClubId();
        // The unread items of the page just loaded (a later page reaches the adapter only after
        // its delayed append); with zero IDs no request is sent.
        dRead.lst_message_id = loaded.stream().map(o -> o.message_id).collect(Collectors.toList());
        if (dRead.lst_message_id.size() > 0) {
            mApiHelper.callMessagesMarkRead(dRead, new APIHepler.OnCallCompletedListener<OrgMessageInfoRes>() {
                @Override
                public void onSuccess(OrgMessageInfoRes response) {
                }

                @Override
                public void onError(int code, String msg) {
                }
            });
        }
    }
}
