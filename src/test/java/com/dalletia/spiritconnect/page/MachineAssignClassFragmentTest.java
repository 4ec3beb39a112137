/*
 * Walks one bike through a class assignment and back. It goes from the Machines tab to the bike's
 * profile, into MachineAssignClassFragment to pick a class, then back to the profile, where the
 * class is removed after a confirm dialog. Each step waits for the screen or view it needs. The
 * server's record of the bike's class is checked after assigning and after removing, alongside
 * what the profile shows.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.MachineScreens.BIKE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.MachineSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.classes.ClassCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineAssignClassFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void bikeJoinsAChosenClassThenLeavesItFromItsProfile() {
        String club = MachineScreens.club(server);
        // machine returns the bike's id and bikeClass returns the class id, so the later asserts
        // can compare the server's state with them.
        String bike = MachineSeeds.machine(server, club, BIKE, 0, 0, 1, false);
        String spin = MachineSeeds.bikeClass(server, club, "Spin 45", 10);
        FragmentActivity main = MachineScreens.logIn();
        RecyclerView list = MachineScreens.machinesTab(main).getView().findViewById(R.id.rv_data);
        AppDriver.waitUntil(() -> list.getChildCount() == 1, 10000);
        AppDriver.tap(list.getChildAt(0));
        View profile = MachineScreens.waitFor(main, MachineProfileFragment.class).getView();
        // The add-class card shows only once the profile has loaded, so a tap before then would
        // land on a hidden view.
        AppDriver.waitUntil(() -> profile.findViewById(R.id.card_add_class).getVisibility() == View.VISIBLE, 10000);

        AppDriver.tap(profile.findViewById(R.id.card_add_class));
        View assign = MachineScreens.waitFor(main, MachineAssignClassFragment.class).getView();
        AppDriver.waitUntil(() -> !AppDriver.find(assign, ClassCard.class).isEmpty(), 10000);
        AppDriver.tap(AppDriver.find(assign, ClassCard.class).get(0));
        // The assign button is visible once a class card has been selected.
        assertEquals(View.VISIBLE, assign.findViewById(R.id.btn_assign).getVisibility());
        AppDriver.tap(assign.findViewById(R.id.btn_assign));

        MachineScreens.waitFor(main, MachineProfileFragment.class);
        // Assigning returns to the profile, and the profile view captured earlier is polled until
        // its class section shows.
        AppDriver.waitUntil(() -> profile.findViewById(R.id.layout_have_class).getVisibility() == View.VISIBLE, 10000);
        AppDriver.savePng(main, "machine-in-class");
        assertEquals(spin, MachineSeeds.state(server, bike).classId());
        // With a class set, the add-class card is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.card_add_class).getVisibility());

        AppDriver.tap(profile.findViewById(R.id.btn_remove_class));
        // Removal asks first with the machine_remove_from_class_msg confirm; after OK the add card
        // returns and the server holds no class id for the bike.
        assertEquals(main.getString(R.string.machine_remove_from_class_msg), MachineScreens.dialogText());
        MachineScreens.tapOk();
        AppDriver.waitUntil(() -> profile.findViewById(R.id.card_add_class).getVisibility() == View.VISIBLE, 10000);
        assertNull(MachineSeeds.state(server, bike).classId());
    }
}
