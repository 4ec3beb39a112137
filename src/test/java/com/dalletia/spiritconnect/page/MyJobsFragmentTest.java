/*
 * Checks the My jobs screen reached from settings: a user hired at two clubs of one company sees
 * both, leaves one, then leaves the other. Each leave taps the row's leave button and confirms the
 * dialog, after which the test checks the list, the job map in the saved login and the current
 * club. Leaving the club in use starts MainActivity again, which must then have no current club
 * and show NoCompanyFragment in its home section.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.HomeSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyJobsFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    /**
     * Collects the text of every TextView with id txt_org_name under the screen's rv_data list, in
     * view-tree order, giving the club names top down.
     */
    private static List<String> clubsListed(Activity main) {
        return AppDriver.find(AppDriver.screen(main).getView().findViewById(R.id.rv_data), TextView.class).stream()
                .filter(t -> t.getId() == R.id.txt_org_name).map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void listJobsAndLeaveOne() {
        server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Ray");
        // Bob owns a company with two clubs; the returned ids are used by index below to hire Ann
        // at both.
        List<String> clubs = HomeSeeds.company(server, "bob@example.com", "Bob Gyms", "Downtown", "Uptown");
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        HomeSeeds.hire(server, "ann@example.com", clubs.get(0));
        HomeSeeds.hire(server, "ann@example.com", clubs.get(1));
        Activity main = SettingFragmentTest.openSettings("ann@example.com");
        AppDriver.tap(AppDriver.screen(main).getView().findViewById(R.id.layout_job));
        AppDriver.waitUntil(() -> clubsListed(main).size() == 2, 5000);
        assertEquals(List.of("Downtown", "Uptown"), clubsListed(main));

        // Before any leave, the current club is the first one Ann was hired at.
        assertEquals(clubs.get(0), new SharedUtil(main).getCurrentClubId());
        leave(main, "Uptown");
        AppDriver.waitUntil(() -> clubsListed(main).equals(List.of("Downtown")), 5000);
        // After leaving Uptown, the saved login's map_job_info drops that club's id and keeps
        // Downtown's.
        assertFalse(new SharedUtil(main).getAuth().map_job_info.has(clubs.get(1)));
        assertTrue(new SharedUtil(main).getAuth().map_job_info.has(clubs.get(0)));

        // leaving the current club: the main screen starts again and picks from the refreshed login
        leave(main, "Downtown");
        // Leaving the current club starts a new MainActivity, whose current club id is then empty.
        Activity again = AppDriver.follow(main, 5000);
        assertEquals(MainActivity.class, again.getClass());
        AppDriver.idle(500);
        assertEquals("", new SharedUtil(again).getCurrentClubId());
        assertTrue(((HomeFragment) AppDriver.screen(again)).getChildFragmentManager().findFragmentById(R.id.home_section) instanceof NoCompanyFragment);
    }

    private static void leave(Activity main, String club) {
        // Takes the first TextView whose text is exactly the club name; get fails the test if no
        // row shows it.
        View row = AppDriver.find(AppDriver.screen(main).getView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(club)).findFirst().get();
        // The leave button sits two parents above the name text, inside the row's layout.
        AppDriver.tap(((View) row.getParent().getParent()).findViewById(R.id.btn_leave));
        // Clicks OK without idling; callers wait for the result themselves.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }
}
