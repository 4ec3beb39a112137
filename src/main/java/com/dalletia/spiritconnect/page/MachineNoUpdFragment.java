/*
 * Loads the current club's machines through mApiHelper and keeps those with no last update date,
 * an unreadable one, or one before the point 30 days back from now. They are listed with a Connect
 * button that opens the machine profile with auto_connect set. Sorting is asked of the server, and
 * the filter keeps the order it receives. The query is sent only when the view is first built.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineParam;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.machine.MachineNoUpdRecycleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;
import com.dalletia.spiritconnect.utils.GeneralUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The club's machines not updated lately (opened from the overview's "updated" share): those never
 * updated or last updated more than 30 days ago, oldest first. Connect opens the machine's profile,
 * which connects to it at once.
 */
public class MachineNoUpdFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept view returns here without a new query, so the list is not refreshed when the user
        // comes back.
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_machine_no_upd, container, false);
        RecyclerView rv_data = mRootView.findViewById(R.id.rv_data);
        // true keeps the list's own scrolling on.
        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext, true));

        OrgMachineParam param = new OrgMachineParam();
        param.org_id = mCurrentClubId;
        // The order comes from the server through these two values; the client does no sorting of
        // its own.
        param.sort = "ASC";
        param.sort_field = 2;
        mApiHelper.callMachineQuery(param, new APIHepler.OnCallCompletedListener<List<OrgMachineHeadInfoRes>>() {
            @Override
            public void onSuccess(List<OrgMachineHeadInfoRes> result) {
                // Computed when the reply arrives, not when the query is sent. A machine updated
                // on the date 30 days back parses to midnight of that date. That lies before since
                // unless it is exactly midnight now, so the machine is listed.
                Date since = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
                List<OrgMachineHeadInfoRes> notUpdated = result.stream().filter(m -> {
                    // A date that does not match yyyy-MM-dd parses to null, and the machine is
                    // listed like one never updated.
                    Date updated = m.last_updated_date == null ? null : GeneralUtil.parseStrToDate(m.last_updated_date, "yyyy-MM-dd");
                    return updated == null || updated.before(since);
                }).collect(Collectors.toList());
                // The adapter is set only on success, so after an error the list stays empty.
                rv_data.setAdapter(new MachineNoUpdRecycleAdapter(mContext, notUpdated, (btn, data) -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("machine_id", data.machine_id);
                    bundle.putBoolean("auto_connect", true);
                    navController.navigate(R.id.nav_machine_profile, bundle);
                }));
            }

            @Override
            public void onError(int code, String msg) {
                // A 404 brings no toast and leaves the empty list; other codes are shown.
                if (code != 404) mMessageDialog.makeToast(code, msg);
            }
        });
        return mRootView;
    }
}
