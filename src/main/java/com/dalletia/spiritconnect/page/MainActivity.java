package com.dalletia.spiritconnect.page;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 *  Post-login shell: the navigation host of every fragment screen and the bottom menu
 *  (settings, home, scan) that BaseFragment shows, hides and marks.
 */
public class MainActivity extends BaseActivity {

    private NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the current club: set once after log-in or auto sign-in, from the stored login, and
        // again when the login no longer holds a job at the stored club
        OrgLoginRes auth = mSharedUtil.getAuth();
        String current = mSharedUtil.getCurrentClubId();
        // This runs before setContentView, so the screens the layout creates already see the
        // chosen club.
        if (auth != null && auth.map_job_info != null && (current.isEmpty() || !auth.map_job_info.has(current))) {
            if (auth.map_job_info.size() > 0) {
                String clubId = auth.last_selected_org_id;
                if (clubId == null || !auth.map_job_info.has(clubId)) {
                    // When the last selected club is missing or no longer a job of this login, the
                    // first key the map yields is used.
                    clubId = auth.map_job_info.keySet().iterator().next();
                }
                mSharedUtil.setCurrentClubId(clubId);
            } else {
                // With no job at all, both values are cleared, so home shows NoCompanyFragment.
                mSharedUtil.clearCurrentClubId();
                mSharedUtil.clearCurrentJob();
            }
        }
        setContentView(R.layout.activity_main);

        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHost.getNavController();

        BottomNavigationView bottom_nav = findViewById(R.id.bottom_nav);
        // The item is selected before the listener is set, so this initial selection does not
        // trigger any navigation.
        bottom_nav.setSelectedItemId(R.id.nav_home);
        bottom_nav.setOnNavigationItemSelectedListener(item -> {
            int destination = item.getItemId();
            if (destination == R.id.nav_home) {
                // Home returns to the existing nav_home entry instead of creating a new one, which
                // keeps HomeFragment and its kept view.
                navController.popBackStack(R.id.nav_home, false);
                return true;
            }
            // on a tablet the settings item opens the two-pane settings
            if (destination == R.id.nav_setting && mGeneralUtil.isTablet()) {
                destination = R.id.nav_tablet_setting;
            }
            // Single top plus popping to nav_home (which stays) leaves at most home and one menu
            // screen on the stack. Tapping the current item again does not stack a copy.
            navController.navigate(destination, null, new NavOptions.Builder()
                    .setLaunchSingleTop(true).setPopUpTo(R.id.nav_home, false).build());
            return true;
        });
    }
}
