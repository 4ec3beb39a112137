/*
 * Logs in an account that belongs to no club and checks the first screen MainActivity shows,
 * against a StandInServer started and stopped around the test. The current screen is found through
 * the nav host's primary navigation fragment, and its home_section child must be
 * NoCompanyFragment.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void userWithNoClubSeesNoCompany() {
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        Activity main = AppDriver.logIn("ann@example.com", "secret123");
        assertEquals(MainActivity.class, main.getClass());
        AppDriver.idle(500);
        AppDriver.savePng(main, "main-no-company");
        // The nav host's primary navigation fragment is its current destination, which must be
        // HomeFragment.
        Fragment home = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.home_section) instanceof NoCompanyFragment);
    }
}
