/*
 * Lists the organizations returned for the current search keyword, one SelClubView per main org
 * with its sub-orgs. Picking a club stores its id locally and reports it to the server. On success
 * it refreshes the token and saves the new auth. Every outcome then relaunches MainActivity and
 * finishes this task's activities. A 404 from the list call shows an empty-state image instead of
 * an error toast.
 */
package com.dalletia.spiritconnect.page;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MyOrgParam;
import com.dalletia.spiritconnect.data.apiModels.OrgGroupDataRes;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.company.SelClubView;
import com.dalletia.spiritconnect.ui.component.InputField;

import java.util.List;

public class ClubChangeFragment extends BaseFragment {
    private String TAG = "f_club_change";

    private LinearLayout layout_club_list;
    private InputField input_search;
    private ImageView img_not_found;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_club_change, container, false);

        input_search = mRootView.findViewById(R.id.input_search);
        // Pressing the editor action in the search field re-runs the query with the field's
        // current text.
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField text, String fieldId) {
                bindData();
            }
        });
        layout_club_list = mRootView.findViewById(R.id.layout_club_list);
        // Clears any children the layout was inflated with, so only server results appear.
        layout_club_list.removeAllViews();
        img_not_found = mRootView.findViewById(R.id.img_not_found);
        // Hidden until a list request answers 404.
        img_not_found.setVisibility(View.GONE);
        setLayoutMargin(R.id.layout_for_margin, 2);
        // The first load runs with whatever text the search field starts with.
        bindData();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void bindData() {

        Log.d(TAG, "bindData");
        // Clears any message left on the search field from an earlier search.
        input_search.clearMsg();
        MyOrgParam param = new MyOrgParam();
        param.search_keyword = input_search.getText();
        mApiHelper.callMyOrgs(param, new APIHepler.OnCallCompletedListener<List<OrgGroupDataRes>>() {
            @Override
            public void onSuccess(List<OrgGroupDataRes> response) {
                // The image is hidden and the list emptied on every success, so a new search
                // replaces the old rows rather than appending to them.
                img_not_found.setVisibility(View.GONE);
                layout_club_list.removeAllViews();
                // An empty response leaves the list empty with the image hidden; only a 404 shows
                // the not-found image.
                for (OrgGroupDataRes org : response) {
                    SelClubView selClubView = new SelClubView(mContext, org.main_org_name, org.lst_sub_org);
                    selClubView.setOnSelectedListener(new SelClubView.OnSelectedListener() {
                        @Override
                        public void onSelected(String cluld) {
                            Log.d(TAG, "sel club_id:" + cluld);
                            // Stored before the server call, so the local club id changes even if
                            // callUpdateSelectedClub fails.
                            mSharedUtil.setCurrentClubId(cluld);
                            // Restart the main screen whether or not the server accepted the selection
                            mApiHelper.callUpdateSelectedClub(cluld, new APIHepler.OnCallCompletedListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    // The token refresh is awaited: MainActivity is relaunched
                                    // only once it completes, so setAuth lands before the
                                    // restart.
                                    mApiHelper.callRefreshToken(new APIHepler.OnCallCompletedListener<OrgLoginRes>() {
                                        @Override
                                        public void onSuccess(OrgLoginRes response) {
                                            // Auth is replaced only when the refresh succeeds; on
                                            // a refresh error, MainActivity restarts with the
                                            // previous auth.
                                            mSharedUtil.setAuth(response);
                                            Intent intent = new Intent(mContext, MainActivity.class);
                                            startActivity(intent);
                                            // finishAffinity closes this activity and those below
                                            // it with the same affinity, so Back cannot return to
                                            // the old main screen.
                                            getActivity().finishAffinity();
                                        }
                                        @Override
                                        public void onError(int code, String message) {
                                            Intent intent = new Intent(mContext, MainActivity.class);
                                            startActivity(intent);
                                            getActivity().finishAffinity();
                                        }
                                    });
                                }

                                @Override
                                public void onError(int code, String message) {
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    startActivity(intent);
                                    getActivity().finishAffinity();
                                }
                            });

                        }
                    });
                    layout_club_list.addView(selClubView);
                }
            }

            @Override
            public void onError(int code, String message) {
                // A 404 means no matching clubs: the image is shown and stale rows are removed.
                if (code == 404) {
                    img_not_found.setVisibility(View.VISIBLE);
                    layout_club_list.removeAllViews();
                } else {
                    mMessageDialog.makeToast(code, message);
                }


            }
        });


    }
}
