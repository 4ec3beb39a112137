/*
 * Screen with a collapsing app bar whose scroll offset toggles the cover button and the back
 * button's color. onCreate inflates the layout first and then registers the offset listener,
 * because the app bar view only exists after setContentView.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.google.android.material.appbar.AppBarLayout;

public class TestCoordinatorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_coordinator);
        setAppBar();


    }
    private void setAppBar(){
        AppBarLayout mAppBar = findViewById(R.id.appbar);

        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Only the exact fully collapsed position, an offset equal to minus the scroll
                // range, hides the cover button and grays the back button; every other offset
                // shows it and turns the back button white.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    //  Collapsed
                    findViewById(R.id.btn_change_cover).setVisibility(View.GONE);
                    ((FlatButton)findViewById(R.id.btn_back)).changModeToGray();
                }else {
                    //Expanded
                    findViewById(R.id.btn_change_cover).setVisibility(View.VISIBLE);
                    ((FlatButton)findViewById(R.id.btn_back)).changModeToWhite();
                }
            }
        });
    }
}
