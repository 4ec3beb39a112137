/*
 * Drives a seeded machine's profile screen against a StandInServer and a StandInBikes set of
 * advertising bikes. Setup starts both, seeds one bike-type machine on a club and logs in.
 * profile() opens the screen by tapping the overview's only row. The tests then check what the
 * screen shows and cover deleting the machine, a maintenance read over Bluetooth, and refused or
 * disabled Bluetooth. They also cover scan timeouts, an auto connect behind a delayed server
 * reply, and the 24-hour format of log times.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.MachineScreens.BIKE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.MachineSeeds;
import com.dalletia.spiritconnect.standin.StandInBikes;
import com.dalletia.spiritconnect.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineProfileFragmentTest {
    private StandInServer server;
    /**
     * Plays the bikes the connect button scans for. stop() shuts it down before the server.
     */
    private StandInBikes bikes;
    private String machine;
    private FragmentActivity main;

    @Before
    public void start() {
        server = StandInServer.start();
        bikes = StandInBikes.start();
        // The seeded 12 and 340 reappear on the profile as total usage and total distance.
        machine = MachineSeeds.machine(server, MachineScreens.club(server), BIKE, 12, 340, 1, false);
        main = MachineScreens.logIn();
    }

    @After
    public void stop() { bikes.stop(); server.stop(); }

    /** Opens the machine's profile from the overview's list, as a user taps its row. */
    private View profile() {
        RecyclerView list = MachineScreens.machinesTab(main).getView().findViewById(R.id.rv_data);
        // Only one machine is seeded, so the overview must settle on exactly one row before it is
        // tapped.
        AppDriver.waitUntil(() -> list.getChildCount() == 1, 10000);
        AppDriver.tap(list.getChildAt(0));
        View page = MachineScreens.waitFor(main, MachineProfileFragment.class).getView();
        // Waits for the content's fade-in to reach full alpha, so the reads that follow see the
        // loaded profile.
        AppDriver.waitUntil(() -> page.findViewById(R.id.layout_page_content).getAlpha() == 1, 10000);
        return page;
    }

    private static String text(View page, int id) { return ((TextView) page.findViewById(id)).getText().toString(); }

    @Test
    public void profileShowsTheMachineAndDeleteRemovesItAfterConfirming() {
        View page = profile();
        AppDriver.savePng(main, "machine-profile");
        // Six fields joined by spaces: nickname, model, type, MAC, total distance and total usage.
        assertEquals("CB1000-0001 CB1000 Bike 00:1A:2B:3C:00:01 340 12", String.join(" ", text(page, R.id.txt_nick_name),
                text(page, R.id.txt_model), text(page, R.id.txt_type), text(page, R.id.txt_macaddress),
                text(page, R.id.txt_total_distance), text(page, R.id.txt_total_usage)));

        AppDriver.tap(page.findViewById(R.id.layout_btn_del));
        // Delete first asks for confirmation, and only OK removes the machine on the server and
        // returns to the home screen.
        assertEquals(main.getString(R.string.machine_del_msg), MachineScreens.dialogText());
        MachineScreens.tapOk();
        MachineScreens.waitFor(main, HomeFragment.class);
        assertNull(MachineSeeds.state(server, machine));
    }

    @Test
    public void maintenanceReadTakesTheBikesLogsAndOdometerToTheServer() {
        // The bike matching the machine's MAC carries two error codes and an odometer. A second
        // bike also advertises, so connecting has to pick the right one.
        StandInBikes.Bike bike = bikes.add("CB1000-0001", BIKE, "CB1000").errors(0x21, 0x35).odometer(420, 9876);
        bikes.add("CB1000-0101", MachineScreens.BIKE2, "CB1000");
        View page = profile();
        AppDriver.tap(page.findViewById(R.id.btn_connect));
        AppDriver.waitUntil(() -> bike.connected() && MachineScreens.dialog().isShowing(), 10000);
        MachineScreens.pickOption(main.getString(R.string.machine_row_option_maintenance));

        // The bike's two error codes come back as the two logs named in the message.
        AppDriver.waitUntil(() -> MachineScreens.dialogText().equals("2 logs retrieved."), 10000);
        MachineSeeds.MachineState state = MachineSeeds.state(server, machine);
        // The server's record now holds the odometer's 420 and 9876 and two logs.
        assertEquals(new MachineSeeds.MachineState("CB1000-0001", "CB1000-0001", null, 420, 9876, true, 2), state);
        AppDriver.waitUntil(() -> text(page, R.id.txt_total_usage).equals("420"), 10000);
        // The read ends with the bike disconnected.
        assertFalse(bike.connected());
    }

    @Test
    public void connectingWithBluetoothOffAsksToTurnItOn() {
        bikes.add("CB1000-0001", BIKE, "CB1000");
        View page = profile();
        // Bluetooth is switched off only after the profile has opened, so the connect tap itself
        // must catch it. The alert is asserted without any wait.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppDriver.tap(page.findViewById(R.id.btn_connect));
        assertEquals(main.getString(R.string.bluetooth_not_enable), MachineScreens.dialogText());
    }

    @Test
    public void aBikeOutOfRangeEndsInAConnectFailureAfterTheScanTimesOut() {
        // Only the second bike advertises, so the machine's own MAC never turns up in the scan.
        bikes.add("CB1000-0101", MachineScreens.BIKE2, "CB1000");
        View page = profile();
        AppDriver.tap(page.findViewById(R.id.btn_connect));
        // the service times its 6 s scan by the wall clock, checked as advertisements arrive
        AppDriver.waitUntil(() -> MachineScreens.dialogText().equals(main.getString(R.string.machine_connect_failure)), 15000);
    }

    @Test
    public void withNoBikeAdvertisingTheScanStillTimesOutInAConnectFailure() {
        // No bike is added, so nothing advertises, yet the scan must still give up within the 15 s
        // wait.
        View page = profile();
        AppDriver.tap(page.findViewById(R.id.btn_connect));
        AppDriver.waitUntil(() -> MachineScreens.dialogText().equals(main.getString(R.string.machine_connect_failure)), 15000);
    }

    @Test
    public void refusedPermissionsAreToldOnceAndConnectAsksForThem() {
        // The permissions are taken back before the profile opens, so opening it raises the
        // request that refusePermissions answers.
        MachineScreens.denyBluetooth();
        View page = profile();
        MachineScreens.refusePermissions(main);

        AppDriver.tap(page.findViewById(R.id.btn_connect));
        // After the refusal, connect shows the permission alert instead of scanning.
        assertEquals(main.getString(R.string.permission_title), MachineScreens.dialogText());
    }

    @Test
    public void autoConnectWaitsForASlowProfileAndThenConnects() throws Exception {
        StandInBikes.Bike bike = bikes.add("CB1000-0001", BIKE, "CB1000");
        // Loads the Machines tab first, so navigation to the profile starts from the loaded home
        // screen.
        MachineScreens.machinesTab(main);
        Bundle args = new Bundle();
        args.putString("machine_id", machine);
        args.putBoolean("auto_connect", true);
        // the stand-in answers each call holding its store, so while the test holds it the profile stays unanswered
        Field store = StandInServer.class.getDeclaredField("db");
        store.setAccessible(true);
        // Only the navigation and the idle run under the lock. Leaving the block lets the profile
        // load answer, and the auto connect must still follow.
        synchronized (store.get(server)) {
            NavHostFragment.findNavController(MachineScreens.screen(main)).navigate(R.id.nav_machine_profile, args);
            AppDriver.idle(1500);   // past the auto connect's one second
        }
        AppDriver.waitUntil(() -> bike.connected() && MachineScreens.dialog().isShowing(), 10000);
        // Waiting for the slow profile must not have moved the app off the profile screen.
        assertTrue(MachineScreens.screen(main) instanceof MachineProfileFragment);
    }

    @Test
    public void maintenanceLogsAreTimedOnTheTwentyFourHourClock() {
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 3 pm, which a 12-hour clock writes as 03
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 11, 24) - 11;
        // %+03d writes a sign and two digits, giving names such as GMT+05:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        try {
            StandInBikes.Bike bike = bikes.add("CB1000-0001", BIKE, "CB1000").errors(0x21, 0x35);
            View page = profile();
            AppDriver.tap(page.findViewById(R.id.btn_connect));
            AppDriver.waitUntil(() -> bike.connected() && MachineScreens.dialog().isShowing(), 10000);
            MachineScreens.pickOption(main.getString(R.string.machine_row_option_maintenance));
            AppDriver.waitUntil(() -> MachineScreens.dialogText().equals("2 logs retrieved."), 10000);

            AppDriver.tap(page.findViewById(R.id.layout_btn_log));
            RecyclerView list = MachineScreens.waitFor(main, MachineLogFragment.class).getView().findViewById(R.id.rv_data);
            // Header rows have no time view, so column gives null for them, and only the two log
            // rows are counted.
            AppDriver.waitUntil(() -> MachineScreens.column(list, R.id.txt_log_time).stream().filter(Objects::nonNull).count() == 2, 10000);
            for (String time : MachineScreens.column(list, R.id.txt_log_time))
                if (time != null) assertTrue(time, Integer.parseInt(time.substring(0, 2)) >= 13);
        } finally {
            // Restored in finally, so later tests run in the original zone even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }
}
