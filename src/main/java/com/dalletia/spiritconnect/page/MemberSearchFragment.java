/*
 * Searches the current club's members by name and lists them with actions to message or remove
 * each one. The club id is read once in onCreate. A search runs only when the editor action fires
 * on input_search, not when the view is built. Each successful result installs a new RecyclerView
 * adapter. A removal calls the remove API and then repeats the search with the current text to
 * refresh the list.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MemberParam;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberInfoHeadRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.member.MemberRecycleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.List;

public class MemberSearchFragment extends BaseFragment {

    private String TAG = "f_member_search";

    /**
     * Read once in onCreate and reused for both searches and removals made by this instance.
     */
    private String mCurrentClubId = "";
    private RecyclerView rv_data;
    private ImageView img_not_found;
    private InputField input_search;

    public MemberSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentClubId = mSharedUtil.getCurrentClubId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A cached root view is returned as is, so listeners and the layout manager are set up
        // only once per instance.
        if (mRootView != null)
            return mRootView;
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_member_search, container, false);

        input_search = mRootView.findViewById(R.id.input_search);
        input_search.setOnTextChangedListener(new InputField.OnTextChangedListener() {
            @Override
            public void onTextChanged(InputField v) {
            }
        });
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField v, String value) {
                callMembers();
            }
        });
        rv_data = mRootView.findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext, false));
        img_not_found = mRootView.findViewById(R.id.img_not_found);
        setLayoutMargin(R.id.layout_for_margin, 2);
        return mRootView;
    }

    private void callMembers() {

        // Each search builds a new MemberParam from the current search text and the stored club
        // id.
        MemberParam param = new MemberParam();
        param.org_id = mCurrentClubId;
        param.username = input_search.getText();
        mApiHelper.callMembers(param, new APIHepler.OnCallCompletedListener<List<OrgMemberInfoHeadRes>>() {
            @Override
            public void onSuccess(List<OrgMemberInfoHeadRes> values) {
                img_not_found.setVisibility(View.GONE);
                rv_data.setVisibility(View.VISIBLE);

                // Every successful search shows a count, for example "5 " followed by the results
                // string for five members.
                input_search.setMsg(values.size() + " " + getString(R.string.results_found));

                // A new adapter replaces the previous list entirely on each search.
                rv_data.setAdapter(new MemberRecycleAdapter(mContext, navController, values, new MemberRecycleAdapter.OnActionListener() {
                    @Override
                    public void onSendMessage(OrgMemberInfoHeadRes row) {
                        // Opens the newsletter compose screen through its navigation action.
                        navController.navigate(R.id.action_to_member_newsletter_add);
                    }

                    @Override
                    public void onRemove(OrgMemberInfoHeadRes row) {

                        // The removal request pairs the row's member id with the same club id used
                        // for the search.
                        OrgMemberIdReq param = new OrgMemberIdReq();
                        param.member_id = row.member_id;
                        param.org_id = mCurrentClubId;
                        mApiHelper.callMemberRemove(param, new APIHepler.OnCallCompletedListener() {
                            @Override
                            public void onSuccess(Object value) {
                                // After a removal the search runs again with whatever text is in
                                // the field now, which rebuilds the list.
                                callMembers();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                mMessageDialog.makeToast(code, msg);
                            }
                        });
                    }
                }));

            }

            @Override
            public void onError(int code, String msg) {
                // A 404 counts as an empty result: the list is hidden and the not-found image is
                // shown. Other codes go through getCodeMsg to alertAndPop.
                if (code == 404) {
                    img_not_found.setVisibility(View.VISIBLE);
                    rv_data.setVisibility(View.GONE);
                } else {
                    mMessageDialog.alertAndPop(mApiHelper.getCodeMsg(code, msg));
                }

                // Both error branches end by showing a count of 0.
                input_search.setMsg(0 + " " + getString(R.string.results_found));
            }
        });
    }

}
