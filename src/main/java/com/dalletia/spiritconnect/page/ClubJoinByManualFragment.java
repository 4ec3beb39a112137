/*
 * Lets the user look up a club by a typed term, lists the sub-organizations the server returns
 * under the main organization's name, and opens a join dialog for the one picked. When the view is
 * first built, it wires the search field and fetches the user's current jobs in the background.
 * Each accepted search clears and rebuilds the list. Picking a club checks the cached jobs to
 * choose between the "already exists" dialog and the join request dialog. The jobs list is shared
 * between that fetch callback and the selection handler, so a pick made before the fetch succeeds
 * is checked against an empty list.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgHead;
import com.dalletia.spiritconnect.data.apiModels.OrgMyJobInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgSearchSubOrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.SubCompaniesParam;
import com.dalletia.spiritconnect.data.apiModels.SubOrgInfo;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.company.JoinClubExistsDialog;
import com.dalletia.spiritconnect.ui.company.JoinClubRequestDialog;
import com.dalletia.spiritconnect.ui.company.SelClubView;
import com.dalletia.spiritconnect.ui.component.InputField;

import java.util.ArrayList;
import java.util.List;

public class ClubJoinByManualFragment extends BaseFragment {
    private String TAG = "f_club_join_manual";
    private InputField input_search;
    private LinearLayout layout_club_list;
    private ImageView img_not_found;

    private String keyWord = "";
    /**
     * Starts empty and is replaced only when callMyJobs succeeds; if that call fails, the list
     * stays empty and checkClubExists returns false for every id.
     */
    private List<OrgMyJobInfoRes> myJobs = new ArrayList<>();
    public ClubJoinByManualFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When mRootView is already set, it is returned as is, so the listener setup and the jobs
        // fetch below run only on the first build.
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_club_join_by_manual, container, false);

        input_search = mRootView.findViewById(R.id.input_search);
        layout_club_list = mRootView.findViewById(R.id.layout_club_list);
        img_not_found = mRootView.findViewById(R.id.img_not_found);

        layout_club_list.removeAllViews();

        initInput();

        callMyJobs();

        setLayoutMargin(R.id.layout_for_margin, 2);
        return mRootView;
    }

    private void initInput() {
        // on input search
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField inputField, String value) {
                input_search.clearMsg();
                // Only a single character is rejected with a hint. An empty value or two or more
                // characters go through, so "a" shows the limit message while "" still searches
                // with an empty keyword.
                if (value.length() == 1) {
                    input_search.setMsg(getResources().getString(R.string.search_letter_limit));
                    return;
                }
                // Stored in the field because bindData reads the keyword from there rather than
                // taking it as a parameter.
                keyWord = value;
                bindData();
            }
        });
    }

    private void bindData() {
        // Clears the previous result, image and message before the request, so the old list is not
        // shown while the new search runs.
        img_not_found.setVisibility(View.GONE);
        layout_club_list.removeAllViews();
        input_search.clearMsg();

        SubCompaniesParam req = new SubCompaniesParam();
        // The keyword is sent as the main organization's self-defined id; search_keyword and
        // org_id are left unset here.
        req.main_org_self_define_id = keyWord;
        mApiHelper.callSubCompanies(req, new APIHepler.OnCallCompletedListener<OrgSearchSubOrgInfoRes>() {
            @Override
            public void onSuccess(OrgSearchSubOrgInfoRes data) {
                // Copies each SubOrgInfo's id, city and name into an OrgHead because SelClubView
                // takes OrgHead items. All results go into one SelClubView headed by the main
                // organization's name.
                List<OrgHead> subHeads = new ArrayList<>();
                for (SubOrgInfo sub :
                        data.lst_sub_org) {
                    OrgHead head = new OrgHead();
                    head.org_id = sub.org_id;
                    head.city = sub.city;
                    head.org_name = sub.org_name;
                    subHeads.add(head);
                }
                SelClubView selClubView = new SelClubView(mContext, data.main_org_name, subHeads);
                selClubView.setOnSelectedListener(new SelClubView.OnSelectedListener() {
                    @Override
                    public void onSelected(String id) {
                        Log.d(TAG, "sel club_id:" + id);
                        // A club whose id is already among myJobs opens JoinClubExistsDialog; any
                        // other id opens JoinClubRequestDialog.
                        if (checkClubExists(id)) {
                            new JoinClubExistsDialog(mContext, navController, id)
                                    .showAfetrGetCompInfo();
                        } else {
                            new JoinClubRequestDialog(mContext, navController, id)
                                    .showAfetrGetCompInfo();
                        }

                    }
                });
                layout_club_list.addView(selClubView);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Both branches show the not-found image. A 404 adds an inline "could not find"
                // message under the field, while any other code shows a toast with the server's
                // code and message.
                if (errCode == 404) {
                    img_not_found.setVisibility(View.VISIBLE);
                    input_search.setMsg(getString(R.string.club_join_m_search_could_not_find));
                } else {
                    img_not_found.setVisibility(View.VISIBLE);
                    mMessageDialog.makeToast(errCode, errMsg);
                }
            }
        });
    }

    private void callMyJobs() {
        mApiHelper.callMyJobs(new APIHepler.OnCallCompletedListener<List<OrgMyJobInfoRes>>() {
            @Override
            public void onSuccess(List<OrgMyJobInfoRes> data) {
                // Replaces the whole list, which checkClubExists then reads on each selection.
                myJobs = data;
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        });
    }

    private boolean checkClubExists(String id) {
        // Returns true if any cached job has an org_id equal to the selected id; an empty list
        // gives false.
        return myJobs.stream().anyMatch(t -> t.org_id.equals(id));
    }

}
