/*
 * Shared setup for the staff screen tests: each test gets a fresh server seeded with three
 * accounts and one club, and the server is stopped afterwards. Helpers log Ann in, find the nav
 * host's current screen or the home section inside it, and wait for a given fragment type. main is
 * replaced on every login and must be set before screen or home is called.
 */
package com.dalletia.spiritconnect.page;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;

import org.junit.After;
import org.junit.Before;

/** A club run by Ann (logged-in administrator) with staff Zoe (equipment, members) and Bob (classes). */
abstract class StaffTestBase {
    StandInServer server;
    /**
     * Ids the server returns for the accounts and the club; they are passed back to it when
     * seeding.
     */
    String club, ann, zoe, bob;
    Activity main;

    @Before
    public void seedClub() {
        server = StandInServer.start();
        ann = server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        zoe = server.createVerifiedAccount("zoe@example.com", "secret123", "Zoe", "Park");
        bob = server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Ray");
        club = server.seedClub(ann, "Spirit Gyms", "Downtown");
        // Zoe holds codes 4, 5 and 7; Bob holds 4 and 6.
        server.seedJob(club, zoe, 4, 5, 7);
        server.seedJob(club, bob, 4, 6);
    }

    @After
    public void stopServer() { server.stop(); }

    /** Logs Ann in and waits for the staff overview. */
    StaffHomeFragment logInToStaffHome() {
        main = AppDriver.logIn("ann@example.com", "secret123");
        // Waiting for full alpha lets any fade-in finish before a test taps.
        AppDriver.waitUntil(() -> home() instanceof StaffHomeFragment && home().getView() != null
                && home().getView().getAlpha() == 1, 10000);
        return (StaffHomeFragment) home();
    }

    Fragment home() {
        Fragment nav = screen();
        // Null unless the current destination is a HomeFragment.
        return nav instanceof HomeFragment ? nav.getChildFragmentManager().findFragmentById(R.id.home_section) : null;
    }

    /** The nav host's current destination. */
    Fragment screen() {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    <T extends Fragment> T waitFor(Class<T> type) {
        // Waits up to 10 seconds for a destination of that type that has a view.
        AppDriver.waitUntil(() -> type.isInstance(screen()) && screen().getView() != null, 10000);
        return type.cast(screen());
    }

    static View view(Fragment f, int id) { return f.requireView().findViewById(id); }
}
