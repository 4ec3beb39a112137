/*
 * Lists machine log entries page by page, either for one machine or for the whole organisation,
 * filtered by the search text sent as log_type. Page 1 installs a new adapter, and later pages are
 * appended when scrolling reaches the last item. mRequestId lets callbacks drop stale responses,
 * and mLoading blocks overlapping scroll loads. A 404 sets mShowAll, which stops further paging
 * until a new search resets it.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MachineLogParam;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineLogMessageRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.machine.MachineLogRecycleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.List;

public class MachineLogFragment  extends BaseFragment {
    private String TAG = "f_machine_log";
    private InputField input_search;
    private RecyclerView rv_data;
    private ImageView img_not_found;
    private int mCurrentPage = 1;
    private boolean mLoading = false;
    private int mRequestId = 0;
    private boolean mShowAll = false;
    private boolean mIsTablet = false;
    private String machine_id = "";
    private String mOrgId = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // When no arguments are given, mOrgId stays empty; when org_id is missing or empty, it
            // falls back to mCurrentClubId.
            machine_id = getArguments().getString("machine_id");
            mOrgId = getArguments().getString("org_id");
            if (mOrgId == null || mOrgId.isEmpty())
                mOrgId = mCurrentClubId;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) return mRootView;

        mRootView= inflater.inflate(R.layout.fragment_machine_log, container, false);

        input_search = mRootView.findViewById(R.id.input_search);
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField inputField, String text) {
                // A new search restarts at page 1 and clears mShowAll so paging can resume.
                // mLoading is not checked here, and the newer request id makes any pending older
                // response get discarded.
                mCurrentPage = 1;
                mShowAll = false;
                callMachineLogs();
            }
        });

        rv_data = mRootView.findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext, true));

        rv_data.addOnScrollListener(new RecyclerView.OnScrollListener (){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Checked only when the scroll state changes. For example, with 20 items and
                // position 19 visible, the next page is requested.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    Log.d(TAG, "LastItem");
                    if (!mShowAll) {
                        if (!mLoading) {
                            // The page is advanced before the call; onError rolls it back for any
                            // error other than 404.
                            mCurrentPage++;
                            callMachineLogs();
                        }
                    } else {
                        Log.d(TAG, "mShowAll");
                    }

                }
            }
        });
        img_not_found = mRootView.findViewById(R.id.img_not_found);
        img_not_found.setVisibility(View.GONE);

        mIsTablet = mGeneralUtil.isTablet();

        callMachineLogs();
        return mRootView;
    }


 private void callMachineLogs(){
    MachineLogParam param = new MachineLogParam();
    param.org_id = mOrgId;
    param.machine_id = machine_id;
    param.log_type = input_search.getText();
    param.page = mCurrentPage;
    // The page and request id are captured so each callback knows which request it answers and
    // whether a newer one has replaced it.
    final int page = mCurrentPage;
    final int requestId = ++mRequestId;
    mLoading = true;
    mApiHelper.callMachineLogQuery(param, new APIHepler.OnCallCompletedListener<List<OrgMachineLogMessageRes>>() {
        @Override
        public void onSuccess(List<OrgMachineLogMessageRes> result) {
            if (requestId != mRequestId) return;
            mLoading = false;
            if (page == 1) {
                img_not_found.setVisibility(View.GONE);
                rv_data.setVisibility(View.VISIBLE);
                // The third argument is true when machine_id is null or empty, meaning the list
                // spans every machine of the organisation.
                MachineLogRecycleAdapter adapter = new MachineLogRecycleAdapter(mContext, result, machine_id != null && !machine_id.isEmpty() ? false : true);
                rv_data.setAdapter(adapter);
            } else {
                MachineLogRecycleAdapter adapter = (MachineLogRecycleAdapter) rv_data.getAdapter();

                // On later pages the existing adapter is reused and the new rows are appended to
                // it.
                adapter.startLoading();
                adapter.setMoreData(result);
            }

        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            if (requestId != mRequestId) return;
            mLoading = false;
            // A 404 is treated as "no more data": on page 1 the not-found image replaces the list,
            // and on any page further scroll loads stop. Other errors restore the page number so
            // the next scroll retries it; for example, a failed page 3 resets the counter to 2,
            // and the next scroll asks for page 3 again.
            if (errorCode == 404) {
                if (page == 1){
                    img_not_found.setVisibility(View.VISIBLE);
                    rv_data.setVisibility(View.GONE);
                }
                mShowAll = true;
            }else {
                mCurrentPage = page - 1;
                mMessageDialog.makeToast(errorCode, errorMessage);
            }

        }
    });
    }
}
