/*
 * Searches the sub-clubs of one organization and shows the matches in a RecyclerView along with a
 * result count. The organization id comes from the fragment arguments under Bundle_Org_UUID.
 * Finishing an edit in the search field calls callSubInfo with the typed value. Its callback
 * either swaps in a new adapter and shows the count, or, on a 404, hides the list and reports zero
 * results.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgSearchSubOrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.SubCompaniesParam;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.company.ClubRecyleAdapter;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

public class ClubSearchFragment extends BaseFragment {
    /**
     * Argument key callers must set. onCreate reads it through getArguments(), so the fragment has
     * to be created with an arguments bundle.
     */
    public static String Bundle_Org_UUID = "org_uuid";
    private String org_uuid = "";
    private InputField input_search;
    private ImageView img_not_found;
    private RecyclerView rv_club;

    public ClubSearchFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate and sent as org_id with every search.
        org_uuid = getArguments().getString(Bundle_Org_UUID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_club_search, container, false);

        input_search = mRootView.findViewById(R.id.input_search);
        // on input search
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField inputField, String value) {
                // Exactly one character shows the limit hint and sends nothing. Empty or longer
                // values are searched.
                if (value.length() == 1) {
                    input_search.setMsg(getResources().getString(R.string.search_letter_limit));
                    return;
                }
                callSubInfo(value);
            }
        });

        rv_club = mRootView.findViewById(R.id.rv_club);
        // The RecyclerView has no adapter until the first successful search sets one.
        rv_club.setLayoutManager(new CustomLinearLayoutManager(mContext, false));

        img_not_found = mRootView.findViewById(R.id.img_not_found);
        // The not-found image is shown from the start and stays until a search succeeds.
        img_not_found.setVisibility(View.VISIBLE);

        setLayoutMargin(R.id.layout_for_margin, 2);
        return mRootView;
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    private void callSubInfo(String search_keyword) {
        // Clears the previous count or hint before the new request.
        input_search.clearMsg();

        SubCompaniesParam req = new SubCompaniesParam();
        // Both the organization id and the free-text keyword are sent, so results are limited to
        // that organization's sub-clubs.
        req.org_id = org_uuid;
        req.search_keyword = search_keyword;
        mApiHelper.callSubCompanies(req, new APIHepler.OnCallCompletedListener<OrgSearchSubOrgInfoRes>() {
            @Override
            public void onSuccess(OrgSearchSubOrgInfoRes data) {
                img_not_found.setVisibility(View.GONE);
                rv_club.setVisibility(View.VISIBLE);
                // Each search builds a new adapter, replacing the previous list. The count message
                // uses the size of that same list, for example "3 " followed by the results-found
                // text.
                rv_club.setAdapter(new ClubRecyleAdapter(mContext, navController, data.lst_sub_org));
                input_search.setMsg(data.lst_sub_org.size() + " " + getString(R.string.results_found));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // A 404 is treated as zero results rather than as an error; the list from the last
                // successful search is hidden.
                if (errCode == 404) {
                    rv_club.setVisibility(View.GONE);
                    img_not_found.setVisibility(View.VISIBLE);
                    input_search.setMsg("0 " + getString(R.string.results_found));
                } else {
                    mMessageDialog.makeToast(errCode, errMsg);
                }
            }
        });


    }
}
