/*
 * Drives the class screens as the account the club is seeded under: a StandInServer holds that
 * verified account and its club, each test seeds classes and machines, logs in through
 * ClassScreens.openClasses, then taps through the Classes tab, a class profile, its board and the
 * new-class form. Each test checks both what the screens show and what the server stores. Screens
 * are reached by waiting for the nav host's fragment type, and a PNG is saved at each one.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.classes.LeaderboardUnit;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.machine.MachineButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassesHomeFragmentTest {
    private StandInServer server;
    private String club;

    @Before
    public void seed() {
        server = StandInServer.start();
        // seedClub returns the club id that every later seed and every server.classes lookup uses.
        club = server.seedClub(server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee"), "Acme Fitness", "Downtown");
    }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void listsClassesOpensProfileEntersBoard() {
        // Class size 24 with thirteen registered bikes; the test expects these to fill more than
        // one board page, so the counter reads 1/2 and BIKE13 turns up on page 2.
        server.seedClass(club, "Spin 101", 24, 0, ClassScreens.bikes(server, club, 13));
        server.seedClass(club, "Spin 202", 6, 0);
        MainActivity main = ClassScreens.openClasses("ann@example.com", "secret123");
        GridView grid = ClassScreens.screen(main).getView().findViewById(R.id.gv_data);
        // The grid holds only class cards, so two seeded classes give exactly two children; the
        // add card sits outside the grid.
        AppDriver.waitUntil(() -> grid.getChildCount() == 2, 10000);
        AppDriver.savePng(main, "classes-home");
        assertEquals("Create a new class for your club.",
                ((TextView) ClassScreens.screen(main).getView().findViewById(R.id.card_add).findViewById(R.id.txt_desc)).getText().toString());
        assertEquals("Spin 202", ((TextView) grid.getChildAt(1).findViewById(R.id.txt_class_name)).getText().toString());
        // Card 0 is Spin 101, the first class seeded, as the name check below confirms.
        ClassesProfileFragment profile = ClassScreens.openProfile(main, 0);
        AppDriver.savePng(main, "classes-profile");
        assertEquals("Spin 101", ((TextView) profile.getView().findViewById(R.id.txt_class_name)).getText().toString());
        AppDriver.tap(profile.getView().findViewById(R.id.btn_enter_class));

        View board = ClassScreens.waitFor(main, ClassBoardFragment.class).getView();
        // The page counter is filled in after the board's data loads, so it is polled rather than
        // read at once.
        AppDriver.waitUntil(() -> ((TextView) board.findViewById(R.id.txt_page)).getText().toString().equals("1/2"), 5000);
        AppDriver.savePng(main, "class-board");
        AppDriver.tap(board.findViewById(R.id.btn_next));
        AppDriver.idle(500);
        assertEquals("2/2", ((TextView) board.findViewById(R.id.txt_page)).getText().toString());
        // Looks for the nickname in any leaderboard unit on the second page.
        assertTrue(AppDriver.find(board, LeaderboardUnit.class).stream()
                .anyMatch(u -> ((TextView) u.findViewById(R.id.txt_machine_nick_name)).getText().toString().equals("BIKE13")));
    }

    @Test
    public void createsClassCheckingNameAndMachines() {
        // The existing Spin 101 makes the lower-case spin 101 typed below count as taken, so the
        // name check is expected to ignore case.
        server.seedClass(club, "Spin 101", 4, 0);
        String b1 = server.seedMachine(club, "00:1A:2B:3C:01:01", "BIKE01"), b2 = server.seedMachine(club, "00:1A:2B:3C:01:02", "BIKE02");
        // A third machine, TREAD1, is seeded as well, yet the assign page is expected to list only
        // two machine buttons.
        server.seedMachine(club, "00:1A:2B:3C:00:02", "TREAD1");
        MainActivity main = ClassScreens.openClasses("ann@example.com", "secret123");
        HomeFragment home = (HomeFragment) ClassScreens.screen(main);
        AppDriver.tap(home.getView().findViewById(R.id.card_add));

        ClassesNewFragment form = ClassScreens.waitFor(main, ClassesNewFragment.class);
        InputField name = form.getView().findViewById(R.id.input_name);
        name.setText("spin 101");
        // The taken-name message comes from a server check, so the field's error is polled.
        AppDriver.waitUntil(() -> main.getString(R.string.classes_form_name_msg_already_taken).equals(LoginActivityTest.errorOf(name)), 5000);
        name.setText("");
        // each edit starts a name check on a background thread: let the answers still under way land first
        try { Thread.sleep(2000); } catch (InterruptedException e) { throw new AssertionError(e); }
        AppDriver.idle(1000);
        AppDriver.tap(form.getView().findViewById(R.id.btn_next));
        // With an empty name, tapping next keeps the form and shows the enter-a-name error on the
        // field.
        assertEquals(main.getString(R.string.classes_form_name_msg_enter), LoginActivityTest.errorOf(name));
        name.setText("Spin 303");
        AppDriver.tap(form.getView().findViewById(R.id.btn_next));

        ClassesAssignMachineFragment assign = ClassScreens.waitFor(main, ClassesAssignMachineFragment.class);
        AppDriver.waitUntil(() -> AppDriver.find(assign.getView(), MachineButton.class).size() == 2, 5000);
        AppDriver.tap(assign.getView().findViewById(R.id.btn_create));
        // Creating with no machine picked is refused with a dialog, which is dismissed before
        // going on.
        assertEquals(main.getString(R.string.machine_assign_empty_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // a machine picked, then a search that finds nothing: the grid and the pick go; an empty search brings the machines back
        AppDriver.tap(AppDriver.find(assign.getView(), MachineButton.class).get(0));
        InputField search = assign.getView().findViewById(R.id.input_search);
        CompanyEditFragmentTest.search(search, "nothing");
        AppDriver.waitUntil(() -> assign.getView().findViewById(R.id.img_not_found).isShown(), 5000);
        assertEquals(0, AppDriver.find(assign.getView(), MachineButton.class).size());
        CompanyEditFragmentTest.search(search, "");
        AppDriver.waitUntil(() -> AppDriver.find(assign.getView(), MachineButton.class).size() == 2, 5000);
        // The empty search cleared the earlier pick, so tapping each of the two buttons picks
        // both.
        for (MachineButton b : AppDriver.find(assign.getView(), MachineButton.class)) AppDriver.tap(b);
        AppDriver.savePng(main, "classes-assign");
        AppDriver.tap(assign.getView().findViewById(R.id.btn_create));

        ClassesProfileFragment profile = ClassScreens.waitFor(main, ClassesProfileFragment.class);
        AppDriver.waitUntil(() -> ((TextView) profile.getView().findViewById(R.id.txt_class_name)).getText().toString().equals("Spin 303"), 5000);
        // server.classes maps class ids to stored fields; the new class is found by its name, and
        // its machines must be stored in the order b1, b2.
        Map<String, Object> made = server.classes(club).values().stream().filter(k -> k.get("name").equals("Spin 303")).findFirst().get();
        assertEquals(List.of(b1, b2), made.get("machines"));
    }
}
