/*
 * Lists the current club's classes in a grid, one column on phones and two on tablets, with a card
 * that starts creating a new class. The list is fetched on every onStart and a new adapter is set
 * each time. The root view stays transparent until the response arrives, success or error. Tapping
 * a class's submit action opens its class board, and tapping its card opens its profile; both pass
 * class_id.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgClassHeadInfoRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.classes.ClassesRecyleAdapter;
import com.dalletia.spiritconnect.ui.company.MyGridView;
import com.dalletia.spiritconnect.ui.component.card.EmptyStatesCard;

import java.util.List;

public class ClassesHomeFragment extends BaseFragment {

    private String TAG = "f_class_home";

    private EmptyStatesCard card_add;
    private MyGridView gv_data;
    private boolean mIsTablet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Read once at creation and used for both the column count and the adapter's layout.
        mIsTablet = mGeneralUtil.isTablet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_classes_home, container, false);
        // Kept hidden until callClasses responds, so an unfilled grid is not shown while loading.
        mRootView.setAlpha(0);

        card_add = mRootView.findViewById(R.id.card_add);
        card_add.setOnCardClickListener(new EmptyStatesCard.OnCardClickListener() {
            @Override
            public void onCardClick() {
                navController.navigate(R.id.action_to_classes_new);
            }
        });

        gv_data = mRootView.findViewById(R.id.gv_data);
        gv_data.setNumColumns(mIsTablet ? 2 : 1);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches whenever the page starts, so coming back from creating or editing a class
        // shows current data.
        callClasses();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Asks the existing view for a fresh layout pass each time the page resumes.
        getView().requestLayout();
    }

    private void callClasses() {
        mApiHelper.callClassrooms(mCurrentClubId, new APIHepler.OnCallCompletedListener<List<OrgClassHeadInfoRes>>() {
            @Override
            public void onSuccess(List<OrgClassHeadInfoRes> dataList) {

                ClassesRecyleAdapter adapter = new ClassesRecyleAdapter(mContext, dataList, new ClassesRecyleAdapter.OnActionListener() {
                    @Override
                    public void onSubmit(OrgClassHeadInfoRes data) {
                        // go to class board
                        Bundle bundle = new Bundle();
                        bundle.putString("class_id", data.class_id);
                        navController.navigate(R.id.nav_class_board, bundle);
                    }

                    @Override
                    public void onCardClick(OrgClassHeadInfoRes data) {
                        // go to class profile
                        Bundle bundle = new Bundle();
                        bundle.putString("class_id", data.class_id);
                        navController.navigate(R.id.action_to_classes_profile, bundle);
                    }
                }, mIsTablet);
                gv_data.setAdapter(adapter);
                mRootView.setAlpha(1);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                // On error the grid is left as it was, with no message; the view is only made
                // visible.
                mRootView.setAlpha(1);
            }
        });
    }
}
