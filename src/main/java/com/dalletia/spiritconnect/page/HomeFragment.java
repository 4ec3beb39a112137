/*
 * Builds the home screen once and keeps the view. When there is no current club id or no stored
 * job, the section slot gets NoCompanyFragment and the tabs and club name are hidden. Otherwise
 * the club name is shown and opens the club change, and the four sections take turns in the slot
 * as tabs are picked. The sections array, the added flags and shown together record which child
 * fragments the child FragmentManager holds and which one is on screen. Only showSection changes
 * these three.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.JobInfo;
import com.google.android.material.tabs.TabLayout;

/**
 *  The home destination (nav_home): NoCompanyFragment for a user who works for no club, else the
 *  current club's staff, member, machine and class sections as child fragments, one at a time.
 */
public class HomeFragment extends BaseFragment {

    /**
     * The order must match the tab order, because a tab's position is used as the index here. The
     * fragments are created with this HomeFragment and reused for its whole life.
     */
    private final Fragment[] sections = { new StaffHomeFragment(), new MemberHomeFragment(), new MachineHomeFragment(), new ClassesHomeFragment() };
    /**
     * Set once a section has been added to the child FragmentManager. After that it is only
     * attached or detached, never added a second time.
     */
    private final boolean[] added = new boolean[sections.length];
    /**
     * The section now in the slot; null until the first showSection call.
     */
    private Fragment shown;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept, so the no-company check, the club name and the first section are set
        // up only when it is first built, not on each return to this screen.
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);

        TabLayout tab_home = mRootView.findViewById(R.id.tab_home);
        TextView txt_club = mRootView.findViewById(R.id.txt_club);
        JobInfo job = mSharedUtil.getCurrentJob();
        // On this path the section fields stay untouched and no tab listener is set.
        if (mCurrentClubId.isEmpty() || job == null) {
            tab_home.setVisibility(View.GONE);
            txt_club.setVisibility(View.GONE);
            getChildFragmentManager().beginTransaction().add(R.id.home_section, new NoCompanyFragment()).commit();
            return mRootView;
        }
        txt_club.setText(job.org_name);
        txt_club.setOnClickListener(v -> navController.navigate(R.id.action_to_club_change));
        tab_home.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of tab reaches here, since reselecting the shown tab does nothing.
                showSection(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        // Puts the first section on screen before any tab event arrives.
        showSection(0);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, including when the user comes back to this screen, not only the
        // first time.
        activeHomeMenu();
    }

    /** A section left is detached, not removed: its loads still under way find it attached to the activity. */
    private void showSection(int index) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The first call has nothing to detach.
        if (shown != null) transaction.detach(shown);
        if (added[index]) transaction.attach(sections[index]);
        else transaction.add(R.id.home_section, sections[index]);
        // Marked before the commit runs, so a later call already treats the section as added.
        added[index] = true;
        shown = sections[index];
        transaction.commit();
    }
}
