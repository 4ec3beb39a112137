/*
 * Checks the class profile's edits against what a StandInServer stores: three machines are seeded
 * at the club, a class is seeded with some of them, and after logging in and opening the class
 * through ClassScreens, each tap is followed by polling server.classes for the saved field.
 * tapAndWaitForReload relies on each reload rebuilding the machine map. openAddMachines reaches
 * the add page through the profile's machine edit mode.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.machine.BoardStateButton;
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
public class ClassesProfileFragmentTest {
    private StandInServer server;
    private String club, b1, b2, b3;

    @Before
    public void seed() {
        server = StandInServer.start();
        club = server.seedClub(server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee"), "Acme Fitness", "Downtown");
        b1 = server.seedMachine(club, "00:1A:2B:3C:01:01", "BIKE01");
        b2 = server.seedMachine(club, "00:1A:2B:3C:01:02", "BIKE02");
        b3 = server.seedMachine(club, "00:1A:2B:3C:01:03", "BIKE03");
    }

    @After
    public void stopServer() { server.stop(); }

    /**
     * The server's stored fields for the class with that id.
     */
    private Map<String, Object> stored(String id) { return server.classes(club).get(id); }

    /** From the profile: edit machines, tap the add button, wait for that many idle bikes on the add page. */
    private static View openAddMachines(MainActivity main, View profile, int idle) {
        AppDriver.tap(profile.findViewById(R.id.btn_edit_machine));
        AppDriver.tap(AppDriver.find(profile, MachineButton.class).stream().filter(b -> b.getMode() == MachineButton.Mode_Add).findFirst().get());
        View add = ClassScreens.waitFor(main, ClassAddMachineFragment.class).getView();
        // Callers pass 2 when the class holds b1 and 3 when it holds none, out of the three seeded
        // machines.
        AppDriver.waitUntil(() -> AppDriver.find(add, MachineButton.class).size() == idle, 5000);
        return add;
    }

    /** Taps v and waits for the profile to reload its detail after the save (each load rebuilds the machine map). */
    private static void tapAndWaitForReload(View root, View v) {
        ViewGroup map = root.findViewById(R.id.layout_machine_map);
        // A reload replaces the map's views, so a different first child means the save's reload
        // has landed; the map needs a child before the tap for this to tell anything.
        View before = map.getChildAt(0);
        AppDriver.tap(v);
        AppDriver.waitUntil(() -> map.getChildAt(0) != before, 5000);
    }

    @Test
    public void changesBoardAndHighlightsAddsMachinesEditsAndDeletes() {
        // Class size 12, holding only b1.
        String id = server.seedClass(club, "Spin 101", 12, 0, b1);
        MainActivity main = ClassScreens.openClasses("ann@example.com", "secret123");
        ClassesProfileFragment profile = ClassScreens.openProfile(main, 0);
        View root = profile.getView();

        // The first board state button opens a bottom-sheet dialog; picking its first option
        // stores 4 as the board's first entry.
        AppDriver.tap(AppDriver.find(root, BoardStateButton.class).get(0));
        tapAndWaitForReload(root, AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), MenuOptionButton.class).get(0));
        assertEquals(4, ((List<?>) stored(id).get("board")).get(0));

        // Each highlight picker saves on tap: heart stores colour mapping 2 with the range
        // 150-220, power stores 1.
        tapAndWaitForReload(root, root.findViewById(R.id.picker_highlight_heart));
        assertEquals(2, stored(id).get("color_mapping"));
        assertEquals("150-220", stored(id).get("heart_rate_high_range"));
        tapAndWaitForReload(root, root.findViewById(R.id.picker_highlight_power));
        assertEquals(1, stored(id).get("color_mapping"));
        View thumb = root.findViewById(R.id.picker_highlight_power).findViewById(R.id.layout_thumb_right);
        long t = SystemClock.uptimeMillis();
        // A 30-pixel drag to the right on the power picker's right thumb, from x 10 to x 40, is
        // expected to end with the high range stored as 201-1000.
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 10, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 10, 0));
        AppDriver.waitUntil(() -> stored(id).get("power_high_range").equals("201-1000"), 5000);

        View add = openAddMachines(main, root, 2);
        // The first idle button is b2, since the class then stores b1 then b2.
        AppDriver.tap(AppDriver.find(add, MachineButton.class).get(0));
        AppDriver.tap(add.findViewById(R.id.btn_add));
        ClassScreens.waitFor(main, ClassesProfileFragment.class);
        // The added machine reaches the server after edit mode is finished, so the stored list is
        // polled.
        AppDriver.tap(root.findViewById(R.id.btn_edit_machine_done));
        AppDriver.waitUntil(() -> stored(id).get("machines").equals(List.of(b1, b2)), 5000);
        AppDriver.savePng(main, "classes-profile-changed");

        AppDriver.tap(root.findViewById(R.id.btn_class_edit));
        ClassesEditFragment edit = ClassScreens.waitFor(main, ClassesEditFragment.class);
        InputField name = edit.getView().findViewById(R.id.input_name);
        // The edit form's name is filled in by a load, so the test waits for it before typing over
        // it.
        AppDriver.waitUntil(() -> name.getText().equals("Spin 101"), 5000);
        name.setText("Spin 707");
        AppDriver.tap(edit.getView().findViewById(R.id.btn_save));
        ClassScreens.waitFor(main, ClassesProfileFragment.class);
        AppDriver.waitUntil(() -> ((TextView) root.findViewById(R.id.txt_class_name)).getText().toString().equals("Spin 707"), 5000);
        assertEquals("Spin 707", stored(id).get("name"));
        // Renaming keeps the power highlight set earlier.
        assertEquals(1, stored(id).get("color_mapping"));

        AppDriver.tap(root.findViewById(R.id.btn_del_class));
        // The delete asks for confirmation; clicking its OK deletes the class and returns to home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.waitUntil(() -> ClassScreens.screen(main) instanceof HomeFragment, 5000);
        assertTrue(server.classes(club).isEmpty());
    }

    @Test
    public void addingMachinesStopsAtTheClassSize() {
        server.seedClass(club, "Duo", 2, 0);
        MainActivity main = ClassScreens.openClasses("ann@example.com", "secret123");
        View add = openAddMachines(main, ClassScreens.openProfile(main, 0).getView(), 3);
        // Tapping all three idle bikes in a class of size 2 leaves only two selected, with the
        // badge at 2/2.
        for (MachineButton b : AppDriver.find(add, MachineButton.class)) AppDriver.tap(b);
        assertEquals("2/2", ((TextView) add.findViewById(R.id.txt_badge)).getText().toString());
        assertEquals(2, AppDriver.find(add, MachineButton.class).stream().filter(b -> b.getMode() == MachineButton.Mode_Select_on).count());
    }
}
