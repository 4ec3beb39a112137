/*
 * Lists the current club's newsletter messages, with paged loading, a category filter and a
 * keyword search, and opens the add and detail screens. callMessages builds each request from
 * mCurrentPage, the filter dialog's selected value and the search text; a page-1 result replaces
 * the adapter and later pages are appended. Scrolling to the last item asks for the next page
 * unless everything is shown or a request is pending. A new search, a filter pick or an update
 * flag left by another screen restarts from page 1. mRequestId tags each request so that only the
 * newest response is applied.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MemberMessageParam;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberMessageHeadRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.member.NewsletterRecyleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MemberNewsLetterFragment extends BaseFragment {
    private String TAG = "f_newsletter";

    private ImageButton btn_add;
    private ImageButton btn_filter;

    private OptionSheetDialog optionFilterDialog;

    /**
     * 1-based page of the next or current request.
     */
    private int mCurrentPage = 1;
    /**
     * Set once a later page answers 404; it stops scroll paging until a new search, filter pick or
     * refresh sets it back to false.
     */
    private boolean mShowAll = false;
    /**
     * True from the moment a request is sent until the newest one answers; it blocks scroll paging
     * while set.
     */
    private boolean mLoading = false;
    /**
     * Incremented for each request. A response whose captured id no longer matches is dropped. For
     * example, a search sent as 5 followed by a filter pick sent as 6 means a late reply to 5 is
     * ignored, and mLoading stays true until 6 answers.
     */
    private int mRequestId = 0;

    private InputField input_search;
    private ImageView img_not_found;
    private RecyclerView rv_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first data load happens only when the view is first created; later refreshes come
        // from onStart.
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_member_news_letter, container, false);

        btn_add = mRootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navController.navigate(R.id.action_to_member_newsletter_add);
            }
        });

        btn_filter = mRootView.findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionFilterDialog.show();
            }
        });

        input_search = mRootView.findViewById(R.id.input_search);
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField v, String value) {
                // Removes any earlier message before the new text is checked.
                input_search.clearMsg();
                // 只輸入1個字時, 只顯示錯誤訊息, 不搜尋
                if (value.length() == 1) {
                    input_search.setMsg(getResources().getString(R.string.search_letter_limit));
                } else {
                    // Empty text, of length 0, also lands here and searches with no keyword; two
                    // or more characters search from page 1.
                    mCurrentPage = 1;
                    mShowAll = false;
                    callMessages();
                }
            }
        });

        rv_data = mRootView.findViewById(R.id.rv_data);

        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(mContext, true);
        rv_data.setLayoutManager(linearLayoutManager);
        rv_data.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The cast assumes the layout manager is a LinearLayoutManager subclass. Paging
                // starts when the last item becomes visible after a scroll state change, unless a
                // request is still in flight.
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // With no adapter set, the count is 0.
                int totalItemCount = layoutManager.getItemCount();
                if (lastVisibleItemPosition == (totalItemCount - 1)) {
                    Log.d(TAG, "LastItem");
                    if (!mShowAll && !mLoading) {
                        // The page is advanced before the request and rolled back on a non-404 error.
                        mCurrentPage++;
                        callMessages();
                    } else {
                        Log.d(TAG, "mShowAll");
                    }
                }

            }


        });

        img_not_found = mRootView.findViewById(R.id.img_not_found);
        img_not_found.setVisibility(View.GONE);


        initFilterDialog();
        callMessages();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logs the destination of the current back-stack entry.
        Log.d(TAG, "getCurrentBackStackEntry:" + navController.getCurrentBackStackEntry().getDestination());
        // 檢查之前的page, 是不是要要求重新從Server取得Newsletter資料
        NavController nav = navController;
        // Another screen can put Update_Newsletter into this entry's SavedStateHandle. When it is
        // true on start, the flag is removed so it fires only once, the filter is reset to "all"
        // and page 1 is reloaded. The search text is kept.
        MutableLiveData<Boolean> update_newsletter =
                nav.getCurrentBackStackEntry().getSavedStateHandle().<Boolean>getLiveData("Update_Newsletter");
        if (update_newsletter != null) {
            if (update_newsletter.getValue() != null && update_newsletter.getValue()) {

                nav.getCurrentBackStackEntry().getSavedStateHandle().remove("Update_Newsletter");

                optionFilterDialog.setDefault("");
                mCurrentPage = 1;
                mShowAll = false;
                callMessages();
            }
        }
    }


    /**
     * Builds four filter options. The value "" means all categories, and "0", "1" and "2" are sent
     * as message_category. A pick restarts paging at page 1.
     */
    private void initFilterDialog() {
        optionFilterDialog = new OptionSheetDialog(mContext);
        List<MenuOptionInfo> listFilter = new ArrayList<>();
        listFilter.add(new MenuOptionInfo(getString(R.string.message_cate_all), ""));
        listFilter.add(new MenuOptionInfo(getString(R.string.message_cate_news), "0"));
        listFilter.add(new MenuOptionInfo(getString(R.string.message_cate_regulations), "1"));
        listFilter.add(new MenuOptionInfo(getString(R.string.message_cate_promos), "2"));
        optionFilterDialog.setOptions(listFilter);
        optionFilterDialog.setDefault("");
        optionFilterDialog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton optionButton, MenuOptionInfo selectedValue) {
                mCurrentPage = 1;
                mShowAll = false;
                callMessages();
            }
        });
    }

    /**
     * page and requestId are copied into finals, so the callbacks see this call's values even if
     * the fields change before the reply arrives.
     */
    private void callMessages(){
        Log.d(TAG, "callMessages");
        MemberMessageParam param = new MemberMessageParam();
        param.org_id = mSharedUtil.getCurrentClubId();
        final int page = mCurrentPage;
        final int requestId = ++mRequestId;
        mLoading = true;
        param.page = page;
        // "" when the "all" option is selected.
        param.message_category = optionFilterDialog.getSelectedValue();
        param.search_keyword = input_search.getText();
        mApiHelper.callMemberMessages(param, new APIHepler.OnCallCompletedListener<List<OrgMemberMessageHeadRes>>() {
            @Override
            public void onSuccess(List<OrgMemberMessageHeadRes> r) {
                // A reply to an older request is ignored and does not clear mLoading.
                if (requestId != mRequestId) return;
                mLoading = false;
                img_not_found.setVisibility(View.GONE);
                rv_data.setVisibility(View.VISIBLE);
                // Page 1 replaces the adapter; later pages are appended to the current one, which
                // exists from an earlier page-1 success, since a failed page is asked again.
                if (page == 1) {
                    NewsletterRecyleAdapter adapter =
                            new NewsletterRecyleAdapter(mContext, navController, r,
                                    new NewsletterRecyleAdapter.OnItemClickListener() {
                                        @Override
                                        public void OnItemClick(OrgMemberMessageHeadRes item) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(MemberNewsletterDetailFragment.Bundle_Message_ID, item.message_id);
                                            navController.navigate(R.id.action_to_member_newsletter_detail, bundle);
                                        }
                                    });
                    rv_data.setAdapter(adapter);
                } else {
                    final NewsletterRecyleAdapter adapter = (NewsletterRecyleAdapter) rv_data.getAdapter();
                    adapter.startLoading();
                    adapter.setMoreData(r);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (requestId != mRequestId) return;
                mLoading = false;
                // A 404 on page 1 means no results, so the not-found image replaces the list; on a
                // later page it means the end of the data.
                if (code == 404) {
                    if (page == 1) {
                        img_not_found.setVisibility(View.VISIBLE);
                        rv_data.setVisibility(View.GONE);
                    } else {
                        // 已經到最底部, 沒有更多資料
                        mShowAll = true;
                    }

                } else {
                    // Rolls the page back so the next scroll asks for it again. If page 3 fails
                    // with a server error, mCurrentPage returns to 2. A failed page 1 leaves it at
                    // 0, so the next scroll asks for page 1 and replaces the adapter.
                    mCurrentPage = page - 1;
                    mMessageDialog.makeToast(code, msg);
                }
            }
        });
    }
}
