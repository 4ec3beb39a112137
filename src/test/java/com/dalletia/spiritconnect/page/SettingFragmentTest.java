/*
 * Runs the settings screen in Robolectric against a fresh StandInServer for each test, with one
 * verified account for Ann. openSettings logs in, pauses, then selects the settings tab in the
 * bottom navigation, and both tests start from there. One test signs out and follows the app
 * through the splash screen to login, checking that the stored login is gone. The other forces a
 * large landscape screen and checks that settings shows a tablet layout whose right pane swaps
 * fragments.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.utils.SharedUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
    }

    @After
    public void stopServer() { server.stop(); }

    /** Logs in and opens settings from the bottom navigation. */
    static Activity openSettings(String email) {
        // The password must match the one given to createVerifiedAccount in startServer, because
        // openSettings takes no password.
        Activity main = AppDriver.logIn(email, "secret123");
        AppDriver.idle(300);
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_setting);
        // The pauses let the main screen settle before the tab is switched, and let the settings
        // fragment attach before callers look it up.
        AppDriver.idle(500);
        return main;
    }

    @Test
    public void signOutClearsLoginAndReturnsToLaunchScreens() {
        Activity main = openSettings("ann@example.com");
        AppDriver.tap(AppDriver.screen(main).getView().findViewById(R.id.layout_sign_out));
        Activity splash = AppDriver.follow(main, 5000);
        assertEquals(SplashActivity.class, splash.getClass());
        // Sign-out clears both the stored auth and the refresh token, so the splash screen has
        // nothing to sign in with and moves on to login, as checked next.
        assertNull(new SharedUtil(splash).getAuth());
        assertEquals("", new SharedUtil(splash).getRefreshToken());
        assertEquals(LoginActivity.class, AppDriver.follow(splash, 5000).getClass());
    }

    /**
     * These qualifiers give a 720dp smallest width in landscape, and under them the settings tab
     * shows SettingTabletFragment.
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletSettingsOpenWithRightPane() {
        Activity main = openSettings("ann@example.com");
        assertTrue(AppDriver.screen(main) instanceof SettingTabletFragment);
        AppDriver.idle(500);
        AppDriver.savePng(main, "settings-tablet");
        // Before any row is tapped, the right pane R.id.fragment_layout already holds the profile;
        // tapping the job row replaces it in the same container.
        assertTrue(AppDriver.screen(main).getChildFragmentManager()
                .findFragmentById(R.id.fragment_layout) instanceof MyProfileFragment);
        AppDriver.tap(AppDriver.screen(main).getView().findViewById(R.id.layout_job));
        AppDriver.idle(500);
        assertTrue(AppDriver.screen(main).getChildFragmentManager()
                .findFragmentById(R.id.fragment_layout) instanceof MyJobsFragment);
    }
}
