/*
 * Lists pending staff requests for an organization in a grid, with a count badge and an
 * approve-all button. The org id comes from the "org_id" argument, or from mCurrentClubId when
 * there are no arguments. getRequests first puts in an empty adapter and then fetches. On success
 * it shows the badge and button and sets an adapter whose audit callback calls getRequests again,
 * so each audit reloads the list. On error it hides the badge and button and shows the empty
 * state.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgUserRequestRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.company.MyGridView;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.staff.StaffRequestAdapter;

import java.util.ArrayList;
import java.util.List;

public class StaffRequestFragment extends BaseFragment {

    private String TAG = "f_staff_request";

    private TextView txt_badge;
    private TextView txt_no_new_request;
    private ImageView img_not_found;
    private MyGridView grid_request;
    private FlatButton btn_approve_all;

    /**
     * Chooses two grid columns on tablets and one otherwise. It is also passed to the adapters
     * built in onCreateView and getRequests.
     */
    private boolean isTablet = false;
    private String org_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getString returns null when the arguments lack this key, and that null is
            // what gets passed to the request.
            org_id = getArguments().getString("org_id");
        } else {
            org_id = mCurrentClubId;
        }
        isTablet = mGeneralUtil.isTablet();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //防止畫面重疊
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_staff_request, container, false);

        txt_badge = mRootView.findViewById(R.id.txt_badge);
        // The badge, the button and both empty-state views start hidden, and getRequests'
        // callbacks decide which ones appear.
        txt_badge.setVisibility(View.GONE);
        btn_approve_all = mRootView.findViewById(R.id.btn_approve_all);
        btn_approve_all.setVisibility(View.GONE);
        txt_no_new_request = mRootView.findViewById(R.id.txt_no_new_request);
        txt_no_new_request.setVisibility(View.GONE);
        img_not_found = mRootView.findViewById(R.id.img_not_found);
        img_not_found.setVisibility(View.GONE);
        grid_request = mRootView.findViewById(R.id.grid_request);
        grid_request.setNumColumns(isTablet ? 2 : 1);
        grid_request.setAdapter(new StaffRequestAdapter(getContext(), new ArrayList<OrgUserRequestRes>(), isTablet));
        btn_approve_all.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                ((StaffRequestAdapter) grid_request.getAdapter()).allApprove();
            }
        });

        // Runs only when the view is first inflated, because a cached mRootView returns early
        // above. Returning to this screen does not refetch.
        getRequests();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        activeHomeMenu();
        showBottomMenu();
    }

    /**
     * 查詢請求
     */
    private void getRequests() {

        Log.d(TAG, "getRequests");

        // Clears the previous rows right away, so stale requests are not shown while the new call
        // is in flight.
        grid_request.setAdapter(new StaffRequestAdapter(getContext(), new ArrayList<OrgUserRequestRes>(), isTablet));

        APIHepler.OnCallCompletedListener<List<OrgUserRequestRes>> listener = new APIHepler.OnCallCompletedListener<List<OrgUserRequestRes>>() {
            @Override
            public void onSuccess(List<OrgUserRequestRes> list) {

                // An empty list still shows the badge as "0" and the approve-all button.
                txt_badge.setText(list.size() + "");
                txt_badge.setVisibility(View.VISIBLE);
                btn_approve_all.setVisibility(View.VISIBLE);


                StaffRequestAdapter requestAdapter = new StaffRequestAdapter(mContext, list, mGeneralUtil.isTablet());
                requestAdapter.setOnClickListener(new StaffRequestAdapter.OnClickListener() {
                    @Override
                    public void OnAuditDone() {
                        //重新整理
                        getRequests();
                    }
                });
                grid_request.setAdapter(requestAdapter);

            }

            @Override
            public void onError(int code, String message) {

                txt_badge.setVisibility(View.GONE);
                btn_approve_all.setVisibility(View.GONE);

                // Both branches show the same empty state. The only difference is that a 404,
                // which means no requests, shows no toast.
                if (code == 404) {
                    txt_no_new_request.setVisibility(View.VISIBLE);
                    img_not_found.setVisibility(View.VISIBLE);
                } else {
                    txt_no_new_request.setVisibility(View.VISIBLE);
                    img_not_found.setVisibility(View.VISIBLE);
                    mMessageDialog.makeToast(code, message);
                }
            }
        };
        mApiHelper.callGetEmployeesRequests(org_id, listener);
    }
}
