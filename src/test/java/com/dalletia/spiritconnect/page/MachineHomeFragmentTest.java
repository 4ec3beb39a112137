/*
 * Checks MachineHomeFragment, the Machines tab overview: its empty state, the share of updated
 * machines, the list order and its sort option, and the not-updated list it opens. Machines are
 * seeded through MachineSeeds on the club that MachineScreens.club creates. MachineScreens.column
 * reads the nick name shown in each row, in order, so whole lists can be compared.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.MachineScreens.BIKE;
import static com.dalletia.spiritconnect.page.MachineScreens.ELLIPTICAL;
import static com.dalletia.spiritconnect.page.MachineScreens.TREADMILL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.MachineSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineHomeFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void overviewShowsAddCardThenUpdatedShareAndSortedList() {
        String club = MachineScreens.club(server);
        FragmentActivity main = MachineScreens.logIn();
        View home = MachineScreens.machinesTab(main).getView();
        // With no machines the add card shows and the section for existing machines stays gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_add).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_have_machine).getVisibility());

        MachineSeeds.machine(server, club, TREADMILL, 0, 0, 2, false);
        MachineSeeds.machine(server, club, ELLIPTICAL, 0, 0, 40, false);
        MachineSeeds.machine(server, club, BIKE, 0, 0, -1, false);
        // Calling machinesTab again taps the first tab and then the Machines tab, so the overview
        // reloads and shows the machines seeded after log-in.
        View overview = MachineScreens.machinesTab(main).getView();
        RecyclerView list = overview.findViewById(R.id.rv_data);
        AppDriver.waitUntil(() -> list.getChildCount() == 3, 10000);
        AppDriver.savePng(main, "machine-overview");
        assertEquals(View.GONE, overview.findViewById(R.id.card_add).getVisibility());
        assertEquals("3", ((TextView) overview.findViewById(R.id.txt_total_num)).getText().toString());
        // Only the treadmill counts as updated here; the other two make up the not-updated list in
        // the next test. That gives 1 of 3, shown as 33%.
        assertEquals("33%", ((TextView) overview.findViewById(R.id.txt_update_percentage)).getText().toString());
        assertEquals(List.of("CT1000-0002", "CB1000-0001", "CE1000-0003"), MachineScreens.column(list, R.id.txt_nick_name));

        AppDriver.tap(overview.findViewById(R.id.btn_sort));
        MachineScreens.pickOption(main.getString(R.string.sort_by_last_addes));
        // Sorting by last added lists bike, elliptical, treadmill, the reverse of the seeding
        // order.
        AppDriver.waitUntil(() -> MachineScreens.column(list, R.id.txt_nick_name).equals(List.of("CB1000-0001", "CE1000-0003", "CT1000-0002")), 10000);
    }

    @Test
    public void notUpdatedListOpensFromTheShareAndConnectsToAMachine() {
        String club = MachineScreens.club(server);
        MachineSeeds.machine(server, club, TREADMILL, 0, 0, 2, false);
        MachineSeeds.machine(server, club, ELLIPTICAL, 0, 0, 40, false);
        String bike = MachineSeeds.machine(server, club, BIKE, 0, 0, -1, false);
        FragmentActivity main = MachineScreens.logIn();
        // Tapping the count area opens MachineNoUpdFragment.
        AppDriver.tap(MachineScreens.machinesTab(main).getView().findViewById(R.id.layout_count));

        RecyclerView list = MachineScreens.waitFor(main, MachineNoUpdFragment.class).getView().findViewById(R.id.rv_data);
        // Two rows are expected: the bike and the elliptical, without the updated treadmill.
        AppDriver.waitUntil(() -> list.getChildCount() == 2, 10000);
        AppDriver.savePng(main, "machines-not-updated");
        assertEquals(List.of("CB1000-0001", "CE1000-0003"), MachineScreens.column(list, R.id.txt_nick_name));

        // Connect on the first row, the bike, opens its profile with its machine_id and
        // auto_connect set to true.
        AppDriver.tap(list.getChildAt(0).findViewById(R.id.btn_connect));
        MachineProfileFragment profile = MachineScreens.waitFor(main, MachineProfileFragment.class);
        assertEquals(bike, profile.getArguments().getString("machine_id"));
        assertTrue(profile.getArguments().getBoolean("auto_connect"));
    }
}
