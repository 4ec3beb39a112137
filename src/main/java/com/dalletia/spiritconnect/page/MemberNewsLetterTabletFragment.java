/*
 * Shows a tablet split view: a paged list of member newsletters for the current club, and the full
 * detail of one message beside it. onCreateView sets up the detail views first, then the list,
 * which builds the category filter sheet and asks for page 1. Each list request gets a rising id,
 * and only the newest response is applied. Page 1 replaces the adapter and loads the first item's
 * detail, while later pages are appended. Choosing a filter, finishing a search or seeing the
 * Update_Newsletter flag restarts from page 1; scrolling to the last row asks for the next page
 * until a 404 marks the end.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.SavedStateHandle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.AttachFileInfo;
import com.dalletia.spiritconnect.data.apiModels.MemberMessageInfoRes;
import com.dalletia.spiritconnect.data.apiModels.MemberMessageParam;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberMessageHeadRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.AttachemntView;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.member.NewsletterRecyleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MemberNewsLetterTabletFragment extends BaseFragment {
    private String TAG = "f_newsletter_tablet";
    private InputField input_search;
    private ImageButton btn_filter, btn_add;
    private RecyclerView rv_data;
    private ImageView img_not_found;
    private LinearLayout layout_detail;
    private TextView txt_title, txt_publish_date, txt_recipient,txt_msg_category,txt_from,txt_content;
    private ImageView img_category;
    private LinearLayout layout_attach_files;
    private OptionSheetDialog optionFilterDialog;
    /**
     * Page number, starting at 1, sent with each list request; it is raised before a next-page
     * call and lowered again when that call fails with anything but 404.
     */
    private int mCurrentPage = 1;
    /**
     * Set to true when a later page returns 404, which stops scroll paging until a filter, search
     * or reload sets it back to false.
     */
    private boolean mShowAll = false;
    /**
     * True from the moment a request is sent until the newest response arrives; it stops the
     * scroll listener from sending a second page request while one is pending.
     */
    private boolean mLoading = false;
    /**
     * Counter that tags each list request. Callbacks carrying an older tag are ignored. Example: a
     * filter pick sends request 3 and a search then sends request 4; if the reply to 3 arrives
     * last, it is dropped.
     */
    private int mRequestId = 0;
    /**
     * An empty string means all categories; otherwise it holds "0", "1" or "2" as set in
     * initFilterDialog, and it is sent as message_category.
     */
    private String current_filter_code = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated root keeps the views, the adapter and the paging state on return;
        // without this check every return would set the views up again and fetch page 1 again.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.fragment_member_news_letter_tablet, container, false);

        // initListBlock ends by calling callMessages, whose callbacks use layout_detail and the
        // other detail views, so those fields are assigned here first.
        initDetailBlock();
        initListBlock();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        activeHomeMenu();
        // The preview sets Update_Newsletter on this entry after a send: reload from page 1 with
        // all categories, as the phone list does.
        SavedStateHandle handle = navController.getCurrentBackStackEntry().getSavedStateHandle();
        if (Boolean.TRUE.equals(handle.get("Update_Newsletter"))) {
            // Removing the flag makes the reload happen once per flag; otherwise every later
            // onStart would reset the list again.
            handle.remove("Update_Newsletter");
            optionFilterDialog.setDefault("");
            current_filter_code = "";
            mCurrentPage = 1;
            mShowAll = false;
            callMessages();
        }
    }

    private void initListBlock(){

        btn_add = mRootView. findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navController.navigate(R.id.action_to_member_newsletter_add);
            }
        });

        btn_filter = mRootView. findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionFilterDialog.show();
            }
        });

        input_search = mRootView. findViewById(R.id.input_search);
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField view, String text) {
                input_search.clearMsg();
                // A one-character keyword only shows a message and sends no request. An empty
                // field, which clears the search, or two or more characters start a fresh search
                // from page 1.
                if (text.length() == 1) {
                    input_search.setMsg(getResources().getString(R.string.search_letter_limit));
                    return;
                }
                mCurrentPage = 1;
                mShowAll = false;
                callMessages();
            }
        });

        rv_data = mRootView. findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext, true));
        rv_data.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Checked only when the scroll state changes. Example: with 20 rows, a last
                // visible position of 19 equals 20 − 1, so the next page is requested.
                if (linearLayoutManager.findLastVisibleItemPosition() == recyclerView.getLayoutManager().getItemCount() - 1) {
                    Log.d(TAG,"LastItem");
                    if(mLoading) {
                        Log.d(TAG,"loading");
                    }else if(!mShowAll) {
                        // The page is raised before the call so that req.page carries the new
                        // value; onError lowers it again on a non-404 failure.
                        mCurrentPage++;
                        callMessages();
                    }else{
                        Log.d(TAG,"mShowAll");
                    }
                }
            }
        });

        img_not_found = mRootView. findViewById(R.id.img_not_found);
        // Stays hidden until a page-1 request returns 404.
        img_not_found.setVisibility(View.GONE);

        initFilterDialog();
        callMessages();
    }

    private void initFilterDialog(){
        optionFilterDialog = new OptionSheetDialog(mContext);

        List<MenuOptionInfo> infos = new ArrayList<>();

        // The values are filter codes: an empty string sends no category, and "0", "1" and "2"
        // match the message_category cases handled in callDetail.
        MenuOptionInfo all = new MenuOptionInfo(getString(R.string.message_cate_all),"");
        infos.add(all);
        MenuOptionInfo news = new MenuOptionInfo(getString(R.string.message_cate_news),"0");
        infos.add(news);
        MenuOptionInfo regulations = new MenuOptionInfo(getString(R.string.message_cate_regulations),"1");
        infos.add(regulations);
        MenuOptionInfo promos = new MenuOptionInfo(getString(R.string.message_cate_promos),"2");
        infos.add(promos);

        optionFilterDialog.setOptions(infos);
        // Marks "all" as the selected option, matching the empty current_filter_code.
        optionFilterDialog.setDefault("");
        optionFilterDialog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton optionButton, MenuOptionInfo result) {
                // Restarts paging at page 1 with the chosen category and whatever text is in the
                // search field.
                current_filter_code = result.value;
                mCurrentPage = 1;
                mShowAll = false;
                callMessages();
            }
        });
    }

    private  void callMessages(){

        mLoading = true;
        // Pre-increment, so the captured requestId equals the new value of mRequestId, which the
        // callbacks compare against.
        final int requestId = ++mRequestId;
        MemberMessageParam req = new MemberMessageParam();
        req.org_id = mSharedUtil.getCurrentClubId();
        req.page = mCurrentPage;
        req.message_category = current_filter_code;
        // The search text is read at call time, so next-page requests also use whatever the field
        // holds now.
        req.search_keyword = input_search.getText();

        mApiHelper.callMemberMessages(req, new APIHepler.OnCallCompletedListener<List<OrgMemberMessageHeadRes>>() {
            @Override
            public void onSuccess(List<OrgMemberMessageHeadRes> res) {
                // An outdated response returns here without clearing mLoading; the newest request
                // is the one that clears it.
                if (requestId != mRequestId) return;
                mLoading = false;
                img_not_found.setVisibility(View.GONE);
                layout_detail.setVisibility(View.VISIBLE);
                rv_data.setVisibility(View.VISIBLE);
                // On page 1 a new adapter replaces the whole list, and the detail panel loads the
                // first returned message.
                if(mCurrentPage == 1){
                    NewsletterRecyleAdapter adapter = new NewsletterRecyleAdapter(mContext, navController,
                            res,
                            new NewsletterRecyleAdapter.OnItemClickListener() {
                                @Override
                                public void OnItemClick(OrgMemberMessageHeadRes messageHeadRes) {
                                    callDetail(messageHeadRes.message_id);
                                }
                            });
                    rv_data.setAdapter(adapter);
                    callDetail(res.get(0).message_id);
                }else{
                    // Later pages are added to the existing adapter instead of replacing it, so
                    // the rows already loaded stay in place.
                    NewsletterRecyleAdapter adapter = (NewsletterRecyleAdapter) rv_data.getAdapter();
                    adapter.startLoading();
                    adapter.setMoreData(res);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (requestId != mRequestId) return;
                mLoading = false;
                // On page 1 a 404 means nothing matches: the list and detail are hidden (INVISIBLE
                // keeps the detail's space) and the not-found image is shown. On later pages a 404
                // means the last page has been reached.
                if(code == 404){
                    if(mCurrentPage == 1) {
                        layout_detail.setVisibility(View.INVISIBLE);
                        img_not_found.setVisibility(View.VISIBLE);
                        rv_data.setVisibility(View.GONE);
                    }else{
                        mShowAll = true;
                    }
                } else {
                    // Any other error is reported and the page is rolled back, so the next scroll
                    // asks for it again; the current list stays as it is.
                    mCurrentPage--;
                    mMessageDialog.makeToast(code, message);
                }
            }
        });
    }

    private void initDetailBlock(){
        layout_detail = mRootView. findViewById(R.id.layout_detail);

        txt_title = mRootView. findViewById(R.id.txt_title);
        txt_publish_date = mRootView. findViewById(R.id.txt_publish_date);
        txt_recipient = mRootView. findViewById(R.id.txt_recipient);
        img_category = mRootView. findViewById(R.id.img_category);
        txt_msg_category = mRootView. findViewById(R.id.txt_msg_category);
        txt_from = mRootView. findViewById(R.id.txt_from);
        txt_content = mRootView. findViewById(R.id.txt_content);

        layout_attach_files = mRootView. findViewById(R.id.layout_attach_files);
        // The attachment area starts empty until a message detail is loaded.
        layout_attach_files.removeAllViews();

    }

    /**
     * Fetches one message by its id and the current club id and fills the detail panel with it. It
     * is called for the first row of page 1 and for each row click.
     */
    private void callDetail(String messageId){

        mApiHelper.callGetMemberMessage(messageId, mSharedUtil.getCurrentClubId()
                , new APIHepler.OnCallCompletedListener<MemberMessageInfoRes>() {
                    @Override
                    public void onSuccess(MemberMessageInfoRes res) {

                        txt_title.setText(res.title);
                        txt_publish_date.setText(res.publish_date);
                        // A target_recipient of 0 shows the "all members" text; otherwise the
                        // recipient names are joined with commas, e.g. ["A","B"] becomes "A,B".
                        if (res.target_recipient == 0)
                            txt_recipient.setText(getString(R.string.member_all));
                        else
                            txt_recipient.setText(TextUtils.join(",", res.lst_target_recipient_name));

                        // Codes 0, 1 and 2 match the filter values, and each one sets the icon,
                        // its tint and the label with the same color. Any other value leaves the
                        // previous message's category display unchanged.
                        switch (res.message_category) {
                            case 0:
                                img_category.setImageResource(R.drawable.ic_message_news);
                                img_category.setColorFilter(mContext.getColor(R.color.Primary));
                                txt_msg_category.setText(R.string.message_cate_news);
                                txt_msg_category.setTextColor(mContext.getColor(R.color.Primary));
                                break;
                            case 1:
                                img_category.setImageResource(R.drawable.ic_message_regulations);
                                img_category.setColorFilter(mContext.getColor(R.color.Positive));
                                txt_msg_category.setText(R.string.message_cate_regulations);
                                txt_msg_category.setTextColor(mContext.getColor(R.color.Positive));
                                break;
                            case 2:
                                img_category.setImageResource(R.drawable.ic_message_promo);
                                img_category.setColorFilter(mContext.getColor(R.color.Secondary));
                                txt_msg_category.setText(R.string.message_cate_promos);
                                txt_msg_category.setTextColor(mContext.getColor(R.color.Secondary));
                                break;
                        }
                        txt_from.setText(res.sender);
                        txt_content.setText(res.body);

                        // Cleared before adding, so the attachments of the message shown before do
                        // not remain under the new one.
                        layout_attach_files.removeAllViews();
                        for (AttachFileInfo attachFileInfo : res.lst_attach_file) {
                            AttachemntView attachemntView = new AttachemntView(mContext);
                            attachemntView.setAttachWithViewer(attachFileInfo);
                            layout_attach_files.addView(attachemntView);
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failed detail load goes to alertAndPop with the message built from the
                        // code, while list errors only show a toast.
                        mMessageDialog.alertAndPop(mApiHelper.getCodeMsg(code, message));
                    }
                });
    }
}
