/*
 * Landing screen for a user without a company, with two tiles. One opens the scan screen to join
 * an existing company, and the other opens company creation. The view is built once and reused,
 * and onStart marks the home menu active each time the screen is shown.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.button.TileButton;

public class NoCompanyFragment extends BaseFragment {
    private TileButton btn_join_company;
    private TileButton btn_add_company;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("NoClubFragment", "onCreate");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("NoClubFragment", "onCreateView");
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_no_company, container, false);

        // Applies setLayoutMargin to layout_for_margin with the value 2.
        setLayoutMargin(R.id.layout_for_margin, 2);

        btn_join_company = mRootView.findViewById(R.id.btn_join_company);
        btn_join_company.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton btn) {
                Bundle bundle = new Bundle();
                // The scan destination receives scan_type set to 1 in its navigation arguments.
                bundle.putInt("scan_type", 1);
                navController.navigate(R.id.action_to_scan, bundle);
            }
        });

        btn_add_company = mRootView.findViewById(R.id.btn_add_company);
        btn_add_company.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton btn) {
                navController.navigate(R.id.action_to_comp_create);
            }
        });
        return mRootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d("NoClubFragment", "onStart");
        // Kept in onStart rather than onCreateView, because onCreateView returns early with the
        // cached view and would skip this on return.
        activeHomeMenu();
    }

}
