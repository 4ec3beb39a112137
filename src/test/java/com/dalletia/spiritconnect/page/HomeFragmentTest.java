/*
 * Drives the logged-in home screen end to end under Robolectric with native graphics, each test
 * against a fresh StandInServer that @Before starts and @After stops. Each test seeds accounts and
 * clubs on the server before logging in through AppDriver, so the app's first requests already see
 * that data. The tests check which child fragment fills home_section, which club name shows, how
 * the bottom navigation swaps screens and moves its marker, how picking another club restarts
 * MainActivity, and how automatic sign-in reacts when the stored club no longer employs the user.
 * clubShown and markerShown read the screen state that the assertions compare.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.HomeSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.company.SelClubView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void userWithClubSeesSectionsAndBottomNavSwitches() {
        // Bob owns a company with the single club Downtown, so he lands on the staff section with
        // that club named.
        server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Ray");
        HomeSeeds.company(server, "bob@example.com", "Bob Gyms", "Downtown");
        Activity main = AppDriver.logIn("bob@example.com", "secret123");
        assertEquals("Downtown", clubShown(main));
        HomeFragment home = (HomeFragment) AppDriver.screen(main);
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.home_section) instanceof StaffHomeFragment);
        AppDriver.savePng(main, "home-staff");

        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        ((TabLayout) main.findViewById(R.id.tab_home)).getTabAt(1).select();
        nav.setSelectedItemId(R.id.nav_scan);
        // Each navigation switch is followed by a 500 ms idle so the nav host finishes its
        // transaction before the screen and the marker are read.
        AppDriver.idle(500);
        assertTrue(AppDriver.screen(main) instanceof ScanFragment);
        assertEquals(2, markerShown(main));
        nav.setSelectedItemId(R.id.nav_setting);
        AppDriver.idle(500);
        assertTrue(AppDriver.screen(main) instanceof SettingFragment);
        assertEquals(0, markerShown(main));
        AppDriver.savePng(main, "settings");
        nav.setSelectedItemId(R.id.nav_home);
        AppDriver.idle(500);
        assertTrue(AppDriver.screen(main) instanceof HomeFragment);
        assertEquals(1, markerShown(main));
    }

    /** The marker shown under the bottom menu: 0 settings, 1 home, 2 scan. */
    private static int markerShown(Activity main) {
        ViewGroup line = main.findViewById(R.id.layout_line);
        // Returns the index of the first visible child, so if several markers were visible the
        // lowest index wins; -1 means none is visible.
        for (int i = 0; i < line.getChildCount(); i++) if (line.getChildAt(i).getVisibility() == View.VISIBLE) return i;
        return -1;
    }

    @Test
    public void switchClubRestartsMainOnIt() {
        server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Ray");
        // Both clubs are seeded in this order and the log-in lands on Downtown, so choosing Uptown
        // is a real change.
        HomeSeeds.company(server, "bob@example.com", "Bob Gyms", "Downtown", "Uptown");
        Activity main = AppDriver.logIn("bob@example.com", "secret123");
        AppDriver.idle(500);
        AppDriver.tap(AppDriver.screen(main).getView().findViewById(R.id.txt_club));
        ClubChangeFragment change = (ClubChangeFragment) AppDriver.screen(main);
        // The club rows load asynchronously; waiting up to 5000 ms for at least one SelClubView
        // keeps the search below from running on an empty list.
        AppDriver.waitUntil(() -> AppDriver.find(change.getView(), SelClubView.class).size() > 0, 5000);
        TextView uptown = AppDriver.find(change.getView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals("Uptown")).findFirst().get();
        // The tap goes to the label's parent, the row holding "Uptown", not to the TextView
        // itself.
        AppDriver.tap((View) uptown.getParent());
        // Choosing a club starts a new MainActivity and finishes the old one, so from here the
        // test reads from restarted rather than main.
        Activity restarted = AppDriver.follow(main, 5000);
        assertEquals(MainActivity.class, restarted.getClass());
        assertTrue(main.isFinishing());
        AppDriver.idle(500);
        assertEquals("Uptown", clubShown(restarted));
        // the server keeps the choice: the next log-in starts on it
        assertEquals("Uptown", clubShown(AppDriver.logIn("bob@example.com", "secret123")));
    }

    private static String clubShown(Activity main) {
        // The 500 ms idle lets the screen settle before txt_club is read, so callers need not idle
        // first.
        AppDriver.idle(500);
        return ((TextView) AppDriver.screen(main).getView().findViewById(R.id.txt_club)).getText().toString();
    }

    @Test
    public void backOnHomeAfterVisitingSettingsLeavesTheApp() {
        server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Ray");
        HomeSeeds.company(server, "bob@example.com", "Bob Gyms", "Downtown");
        Activity main = AppDriver.logIn("bob@example.com", "secret123");
        AppDriver.idle(500);
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // Visiting settings and going back to home through the bottom navigation must not leave
        // settings to return to: one back press on home finishes the activity.
        nav.setSelectedItemId(R.id.nav_setting);
        AppDriver.idle(500);
        nav.setSelectedItemId(R.id.nav_home);
        AppDriver.idle(500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void autoSignInMovesOffAClubTheUserNoLongerWorksAt() {
        server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Ray");
        List<String> clubs = HomeSeeds.company(server, "bob@example.com", "Bob Gyms", "Downtown");
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        // Ann is hired at Bob's first club, taken from the ids that company returned, so her first
        // log-in shows Downtown.
        HomeSeeds.hire(server, "ann@example.com", clubs.get(0));
        assertEquals("Downtown", clubShown(AppDriver.logIn("ann@example.com", "secret123")));
        HomeSeeds.fire(server, "ann@example.com", clubs.get(0));
        // After she is fired, a fresh launch signs in without the form, and the test follows it
        // for up to 5000 ms to the MainActivity it leads to.
        Activity main = AppDriver.follow(AppDriver.launch(), 5000);
        assertEquals(MainActivity.class, main.getClass());
        AppDriver.idle(500);
        Fragment home = AppDriver.screen(main);
        // The club she was on no longer includes her, so home shows NoCompanyFragment instead of
        // the staff section.
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.home_section) instanceof NoCompanyFragment);
    }
}
