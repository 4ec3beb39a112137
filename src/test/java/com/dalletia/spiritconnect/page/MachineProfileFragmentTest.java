package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.MachineScreens.BIKE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineProfileFragmentTest {
    private StandInServer server;
    private StandInBikes bikes;
    private String machine;
    private FragmentActivity main;

    @Before
    public void start() {
        server = StandInServer.start();
        bikes = StandInBikes.start();
        // The seed's 12 and 340 come back on the profile as total usage 12 and total distance 340.
        machine = MachineSeeds.machine(server, MachineScreens.club(server), BIKE, 12, 340, 1, false);
        main = MachineScreens.logIn();
    }

    @After
    public void stop() { bikes.stop(); server.stop(); }

    /** Opens the machine's profile from the overview's list, as a user taps its row. */
    private View profile() {
        RecyclerView list = MachineScreens.machinesTab(main).getView().findViewById(R.id.rv_data);
        // Only one machine is seeded, so its row is child 0.
        AppDriver.waitUntil(() -> list.getChildCount() == 1, 10000);
        AppDriver.tap(list.getChildAt(0));
        View page = MachineScreens.waitFor(main, MachineProfileFragment.class).getView();
        // The content fades in, and alpha 1 marks it loaded.
        AppDriver.waitUntil(() -> page.findViewById(R.id.layout_page_content).getAlpha() == 1, 10000);
        return page;
    }

    private static String text(View page, int id) { return ((TextView) page.findViewById(id)).getText().toString(); }

    @Test
    public void profileShowsTheMachineAndDeleteRemovesItAfterConfirming() {
        View page = profile();
        AppDriver.savePng(main, "machine-profile");
        // In order: nick name, model, type, MAC, total distance, total usage.
        assertEquals("CB1000-0001 CB1000 Bike 00:1A:2B:3C:00:01 340 12", String.join(" ", text(page, R.id.txt_nick_name),
                text(page, R.id.txt_model), text(page, R.id.txt_type), text(page, R.id.txt_macaddress),
                text(page, R.id.txt_total_distance), text(page, R.id.txt_total_usage)));

        AppDriver.tap(page.findViewById(R.id.layout_btn_del));
        // Delete asks first. The machine stays on the server until OK is tapped.
        assertEquals(main.getString(R.string.machine_del_msg), MachineScreens.dialogText());
        MachineScreens.tapOk();
        // After deleting, the app returns to home and the server no longer holds the machine.
        MachineScreens.waitFor(main, HomeFragment.class);
        assertNull(MachineSeeds.state(server, machine));
    }

    @Test
    public void maintenanceReadTakesTheBikesLogsAndOdometerToTheServer() {
        // The bike's two error codes become the "2 logs retrieved" below. Its odometer values 420
        // and 9876 land in the server state.
        StandInBikes.Bike bike = bikes.add("CB1000-0001", BIKE, "CB1000").errors(0x21, 0x35).odometer(420, 9876);
        // A second bike also advertises, so the connect must pick the profile's MAC and not just
        // any bike it sees.
        bikes.add("CB1000-0101", MachineScreens.BIKE2, "CB1000");
        View page = profile();
        AppDriver.tap(page.findViewById(R.id.btn_connect));
        // The option sheet appears only once the bike is connected.
        AppDriver.waitUntil(() -> bike.connected() && MachineScreens.dialog().isShowing(), 10000);
        MachineScreens.pickOption(main.getString(R.string.machine_row_option_maintenance));

        AppDriver.waitUntil(() -> MachineScreens.dialogText().equals("2 logs retrieved."), 10000);
        MachineSeeds.MachineState state = MachineSeeds.state(server, machine);
        // Expected state: the same nick names, the odometer pair, a true flag and 2 logs.
        assertEquals(new MachineSeeds.MachineState("CB1000-0001", "CB1000-0001", null, 420, 9876, true, 2), state);
        AppDriver.waitUntil(() -> text(page, R.id.txt_total_usage).equals("420"), 10000);
        // The maintenance read leaves the bike disconnected once done.
        assertFalse(bike.connected());
    }

    @Test
    public void connectingWithBluetoothOffAsksToTurnItOn() {
        bikes.add("CB1000-0001", BIKE, "CB1000");
        View page = profile();
        // Bluetooth is turned off only after the profile has loaded, so only the connect tap meets
        // it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppDriver.tap(page.findViewById(R.id.btn_connect));
        assertEquals(main.getString(R.string.bluetooth_not_enable), MachineScreens.dialogText());
    }

    @Test
    public void aBikeOutOfRangeEndsInAConnectFailureAfterTheScanTimesOut() {
        // Only BIKE2 advertises, so the profile's BIKE is never found.
        bikes.add("CB1000-0101", MachineScreens.BIKE2, "CB1000");
        View page = profile();
        AppDriver.tap(page.findViewById(R.id.btn_connect));
        // the service times its 6 s scan by the wall clock, checked as advertisements arrive
        AppDriver.waitUntil(() -> MachineScreens.dialogText().equals(main.getString(R.string.machine_connect_failure)), 15000);
    }

    @Test
    public void withNoBikeAdvertisingTheScanStillTimesOutInAConnectFailure() {
        View page = profile();
        AppDriver.tap(page.findViewById(R.id.btn_connect));
        // 15 s leaves margin over the 6 s scan even when no advertisement ever arrives.
        AppDriver.waitUntil(() -> MachineScreens.dialogText().equals(main.getString(R.string.machine_connect_failure)), 15000);
    }
}
