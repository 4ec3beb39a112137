/*
 * Lists the signed-in user's jobs and lets them leave one or add one. The list loads through
 * callMyJobs when the view is first built and reloads after a leave. Each load installs a new
 * JobRecyleAdapter whose leave action asks for confirmation and then runs callQuitJob. The add
 * button opens the scan destination with a scan type argument. The shared mMessageDialog loading
 * state is started by callQuitJob and stopped at the end of each callback chain.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMyJobInfoRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.company.JobRecyleAdapter;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.List;

public class MyJobsFragment extends BaseFragment {

    private RecyclerView rv_data;
    private FlatButton btn_add_job;

    public MyJobsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (mRootView != null)
            return mRootView;
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_my_jobs, container, false);
        btn_add_job = mRootView.findViewById(R.id.btn_add_job);
        btn_add_job.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton v) {
                Bundle scanData = new Bundle();
                // The scan destination receives an int under "scan_type", here 1.
                scanData.putInt("scan_type", 1);
                navController.navigate(R.id.nav_scan, scanData);
            }
        });

        rv_data = mRootView.findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext, false));
        // With no item animator, adapter updates are drawn without change animations.
        rv_data.setItemAnimator(null);

        // Tablets hide the back control in the root view, and phones hide the bottom menu instead.
        // This runs only when the view is first built, since a cached root returns earlier.
        if(mGeneralUtil.isTablet())
            hideBack(mRootView);
        else
            hideBottomMenu();
        // The first load happens here once per instance. Later reloads come from callQuitJob.
        callMyJobs();
        return mRootView;

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    private void callMyJobs() {

        mApiHelper.callMyJobs(new APIHepler.OnCallCompletedListener<List<OrgMyJobInfoRes>>() {
            @Override
            public void onSuccess(List<OrgMyJobInfoRes> values) {
                // stopLoading also runs on the first load, when nothing started loading. On
                // reloads it ends the loading started by callQuitJob.
                mMessageDialog.stopLoading();
                rv_data.setVisibility(View.VISIBLE);

                // Each load builds a new adapter that replaces the previous list.
                JobRecyleAdapter adapter = new JobRecyleAdapter(mContext, values, new JobRecyleAdapter.OnLeaveJobClickListener() {
                    @Override
                    public void onLeaveJobClick(String orgId) {
                        // Leaving happens only after the user confirms. Dismissing the dialog does
                        // nothing here.
                        mMessageDialog.confirm(getString(R.string.job_leave_confirm_title), getString(R.string.job_leave_confirm_message),
                                getString(R.string.confirm), new MessageDialog.OnOkClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        callQuitJob(orgId);
                                    }
                                });
                    }
                });

                rv_data.setAdapter(adapter);

            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.stopLoading();
                // A 404 means there are no jobs, so the list is hidden instead of showing a toast.
                if (code == 404) {
                    rv_data.setVisibility(View.GONE);
                } else {
                    mMessageDialog.makeToast(code, msg);
                }
            }
        });
    }

    /**
     * Leaves the organisation and then refreshes the token before reloading, so that the next list
     * request runs with the updated token. Loading stays on until callMyJobs finishes or any step
     * fails. Leaving the current club restarts MainActivity, which picks the current club again
     * from the refreshed login.
     */
    private void callQuitJob(String orgId) {
        mMessageDialog.startLoading();
        mApiHelper.callQuitJob(orgId, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object value) {
                mApiHelper.callRefreshToken(new APIHepler.OnCallCompletedListener<OrgLoginRes>() {
                    @Override
                    public void onSuccess(OrgLoginRes value) {
                        // The comparison runs after the token refresh. When the left organisation
                        // is the current club, the app restarts instead of reloading the list.
                        if (orgId.equals(mSharedUtil.getCurrentClubId())) {
                            mMessageDialog.stopLoading();
                            startActivity(new Intent(mContext, MainActivity.class));
                            // finishAffinity finishes this activity and the ones below it in the
                            // same task, so after the restart the new MainActivity is the one
                            // left. The return skips callMyJobs on the finishing screen.
                            getActivity().finishAffinity();
                            return;
                        }
                        // For any other organisation the list reloads, and callMyJobs stops the
                        // loading state when it completes.
                        callMyJobs();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Here the quit has already succeeded but the list is not reloaded, so it
                        // keeps showing the job until the next load.
                        mMessageDialog.stopLoading();
                        mMessageDialog.makeToast(code, msg);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // A failed quit stops loading and changes nothing in the list.
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, msg);
            }
        });
    }


}
