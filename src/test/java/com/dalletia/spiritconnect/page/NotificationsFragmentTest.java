/*
 * Drives the notifications list that opens from the settings screen, against a StandInServer
 * seeded through HomeSeeds. Each test creates Bob's company and club, puts Ann on its staff and
 * sends her notices. It then checks paging, the read state on the server, tap targets by category,
 * the new and earlier sections, and the saved notification settings. Helpers find views on
 * whatever screen the nav host shows now, and they count list rows by their text.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.HomeSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.button.CheckButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    /**
     * Looks up the view on the screen shown at the time of the call, so it follows the app across
     * navigation.
     */
    private static View view(Activity main, int id) { return AppDriver.screen(main).getView().findViewById(id); }

    /**
     * Counts only the rows laid out at the time of the call, so 1 means the text is shown once,
     * while 0 can also mean it is scrolled out of view.
     */
    private static long rows(Activity main, String text) {
        return AppDriver.find(view(main, R.id.rv_data), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(text)).count();
    }

    @Test
    public void listPagedMarkedReadTapOpensCategoryAndSettingsSaved() {
        server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Ray");
        List<String> clubs = HomeSeeds.company(server, "bob@example.com", "Bob Gyms", "Downtown");
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        HomeSeeds.hire(server, "ann@example.com", clubs.get(0));
        // Twenty-one notices without a source, plus one below with the club as its source, make
        // the 22 unread that the badge shows.
        for (int i = 0; i < 21; i++) HomeSeeds.notify(server, "ann@example.com", clubs.get(0), 4, 0, null, "Class " + i + " started");
        HomeSeeds.notify(server, "ann@example.com", clubs.get(0), 1, 0, clubs.get(0), "Bob added you to Downtown");
        Activity main = SettingFragmentTest.openSettings("ann@example.com");
        AppDriver.waitUntil(() -> view(main, R.id.txt_notification_badge).getVisibility() == View.VISIBLE, 5000);
        assertEquals("22", ((TextView) view(main, R.id.txt_notification_badge)).getText().toString());

        AppDriver.tap(view(main, R.id.layout_notification));
        RecyclerView list = (RecyclerView) view(main, R.id.rv_data);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 23, 5000); // title, "new", 20, footer
        AppDriver.savePng(main, "notifications");
        list.smoothScrollToPosition(22);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 25, 8000); // + page 2's two
        // Jumps to the last row so that page 2's rows are laid out and can be counted.
        list.scrollToPosition(24);
        AppDriver.idle(300);
        // "Class 0", the oldest notice, sits on page 2 and must be shown exactly once.
        assertEquals(1, rows(main, "Class 0 started"));
        AppDriver.waitUntil(() -> HomeSeeds.unread(server, "ann@example.com") == 0, 5000); // both pages marked read

        // a tap opens the screen of its category: "added you to a club" opens My jobs
        list.scrollToPosition(0);
        AppDriver.idle(300);
        View added = AppDriver.find(list, TextView.class).stream()
                .filter(t -> t.getText().toString().equals("Bob added you to Downtown")).findFirst().get();
        while (added.getParent() != list) added = (View) added.getParent();
        AppDriver.tap(added);
        assertTrue(AppDriver.screen(main) instanceof MyJobsFragment);
        // Two backs: from My jobs to the list, then from the list to settings.
        main.onBackPressed();
        AppDriver.idle(300);
        main.onBackPressed();
        AppDriver.idle(500);
        assertTrue(AppDriver.screen(main) instanceof SettingFragment);

        // opened again, the read ones are listed under "earlier"; then notification settings:
        // switch machines (category 2) off, save, open again
        AppDriver.tap(view(main, R.id.layout_notification));
        String earlier = main.getString(R.string.notifications_earlier_title);
        // All the notices are now read, so they fall under the earlier title, which appears once.
        AppDriver.waitUntil(() -> rows(main, earlier) == 1, 5000);
        AppDriver.tap(view(main, R.id.btn_setting));
        AppDriver.waitUntil(() -> AppDriver.find(view(main, R.id.layout_setting), CheckButton.class).size() == 4, 5000);
        // Index 1 is the machines switch, and the tap turns it off.
        AppDriver.tap(AppDriver.find(view(main, R.id.layout_setting), CheckButton.class).get(1));
        AppDriver.tap(view(main, R.id.btn_save));
        // Saving returns to the list.
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof NotificationsFragment, 5000);
        AppDriver.tap(view(main, R.id.btn_setting));
        AppDriver.waitUntil(() -> AppDriver.find(view(main, R.id.layout_setting), CheckButton.class).size() == 4, 5000);
        List<CheckButton> switches = AppDriver.find(view(main, R.id.layout_setting), CheckButton.class);
        // Reopened, the settings kept their state: the first switch is on and machines is off.
        assertTrue(switches.get(0).isChecked());
        assertFalse(switches.get(1).isChecked());
    }

    /** Bob's company with one club, Ann on its staff; returns the club's id. */
    private String annAtBobsClub() {
        server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Ray");
        String club = HomeSeeds.company(server, "bob@example.com", "Bob Gyms", "Downtown").get(0);
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        HomeSeeds.hire(server, "ann@example.com", club);
        return club;
    }

    /** Opens the list from the settings screen and waits for its first page. */
    private static RecyclerView openList(Activity main) {
        AppDriver.tap(view(main, R.id.layout_notification));
        RecyclerView list = (RecyclerView) view(main, R.id.rv_data);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2, 10000);
        return list;
    }

    @Test
    public void rowWithoutSourceOpensNothingAfterItsRowShowedOneWithASource() {
        String club = annAtBobsClub();
        for (int i = 0; i < 10; i++) HomeSeeds.notify(server, "ann@example.com", club, 4, 0, null, "Class " + i + " started");
        // The sourced notices are seeded last, so they are the newest and sit above the ten
        // without a source.
        for (int i = 0; i < 10; i++) HomeSeeds.notify(server, "ann@example.com", club, 1, 0, club, "Bob added you to Downtown " + i);
        Activity main = SettingFragmentTest.openSettings("ann@example.com");
        RecyclerView list = openList(main);
        // scrolled to the end, the rows that left the top (all with a source) are shown again below
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.waitUntil(() -> rows(main, "Class 0 started") == 1, 10000);
        AppDriver.idle(500);

        List<View> plain = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View arrow = list.getChildAt(i).findViewById(R.id.img_arrow);
            // A gone arrow marks a row without a source.
            if (arrow != null && arrow.getVisibility() == View.GONE) plain.add(list.getChildAt(i));
        }
        // Makes sure at least one row was tapped, so the loop below proves something.
        assertFalse(plain.isEmpty());
        for (View row : plain) {
            AppDriver.tap(row);
            // Each tap on a sourceless row must leave the list on screen.
            assertEquals(NotificationsFragment.class, AppDriver.screen(main).getClass());
        }
    }

    @Test
    public void laterPageOfUnreadsAndReadsShowsUnderItsTitlesAndIsToldAsInsertedRows() {
        String club = annAtBobsClub();
        for (int i = 0; i < 21; i++) HomeSeeds.notify(server, "ann@example.com", club, 4, 0, null, "Class " + i + " started");
        Activity main = SettingFragmentTest.openSettings("ann@example.com");
        openList(main);
        // Page 1's twenty are marked read when shown, while "Class 0" on page 2 was never scrolled
        // to.
        AppDriver.waitUntil(() -> HomeSeeds.unread(server, "ann@example.com") == 1, 10000);   // page 1 read, "Class 0" not
        main.onBackPressed();
        AppDriver.idle(500);
        for (int i = 0; i < 10; i++) HomeSeeds.notify(server, "ann@example.com", club, 4, 0, null, "Note " + i);
        openList(main);
        // The ten notes are read as well, so "Class 0" stays the only unread notice.
        AppDriver.waitUntil(() -> HomeSeeds.unread(server, "ann@example.com") == 1, 10000);   // the notes read too
        main.onBackPressed();
        AppDriver.idle(500);

        RecyclerView list = openList(main);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 23, 10000);   // title, "earlier", 20 read, footer
        AppDriver.RowsTold told = new AppDriver.RowsTold(list.getAdapter());
        list.smoothScrollToPosition(22);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 35, 10000);   // + "new", "Class 0", "Class 10" to "Class 1"
        AppDriver.idle(500);
        List<String> shown = MachineScreens.column(list, R.id.txt_content);
        shown.removeIf(t -> t == null);
        assertEquals(new ArrayList<>(new LinkedHashSet<>(shown)), shown);   // each notice shown once
        assertEquals(list.getAdapter().getItemCount(), told.count);           // the rows told equal the rows held

        list.scrollToPosition(0);
        AppDriver.idle(500);
        assertEquals(main.getString(R.string.notifications_new_title), MachineScreens.column(list, R.id.txt_title).get(1));
        // From the top: the title, the new header, "Class 0", the earlier header, then "Note 9",
        // the newest read notice. The later page's unread notice moves up under the new header.
        assertEquals(Arrays.asList(null, null, "Class 0 started", null, "Note 9"), MachineScreens.column(list, R.id.txt_content).subList(0, 5));
    }
}
