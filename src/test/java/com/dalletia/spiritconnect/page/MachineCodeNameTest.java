/*
 * Covers giving a machine a code name right after it is added, and editing that name later from
 * its profile. Each test starts a StandInServer with a club and one seeded machine, adds a
 * StandInBikes bike advertising CB1000-0001 at BIKE, and logs in through MachineScreens.
 * addCodeName opens the add step directly through the nav controller with the arguments the scan
 * screen passes, while profile and editCodeName reach the editor through the machines list. Each
 * result is checked three ways: the nickname on the profile, the name the bike advertises, and the
 * machine's server record read with MachineSeeds.state.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.MachineScreens.BIKE;
import static org.junit.Assert.assertEquals;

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
import com.dalletia.spiritconnect.ui.component.InputField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The code name: set right after a machine is added (MachineAddCodeNameFragment) and edited later (MachineEditCodeNameFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineCodeNameTest {
    private StandInServer server;
    private StandInBikes bikes;
    private StandInBikes.Bike bike;
    private String club, machine;
    private FragmentActivity main;

    @Before
    public void start() {
        server = StandInServer.start();
        bikes = StandInBikes.start();
        club = MachineScreens.club(server);
        // This seeded machine is the one whose server record the tests compare after saving.
        machine = MachineSeeds.machine(server, club, BIKE, 0, 0, -1, false);
        bike = bikes.add("CB1000-0001", BIKE, "CB1000");
        main = MachineScreens.logIn();
    }

    @After
    public void stop() { bikes.stop(); server.stop(); }

    /** The code-name step the scan screen opens once it has registered the machine. */
    private View addCodeName() { return addCodeName(BIKE, "CB1000-0001"); }

    private View addCodeName(String mac, String nick) {
        // Going to the machines tab first puts its fragment in the nav host, and that fragment's
        // controller then opens the add step.
        MachineScreens.machinesTab(main);
        Bundle args = new Bundle();
        args.putString("model", "CB1000");
        args.putString("mac_address", mac);
        args.putString("nick_name", nick);
        // The nick_name passed here is what the profile and the bike still show after the step is
        // skipped.
        NavHostFragment.findNavController(MachineScreens.screen(main)).navigate(R.id.nav_machine_add_code_name, args);
        View page = MachineScreens.waitFor(main, MachineAddCodeNameFragment.class).getView();
        // view_ant_plus turning visible is taken to mean the page has finished loading the
        // machine.
        AppDriver.waitUntil(() -> page.findViewById(R.id.view_ant_plus).getVisibility() == View.VISIBLE, 10000);
        return page;
    }

    /** The profile of the machine with that nickname, opened from the overview's list. */
    private void profile(String nick) {
        RecyclerView list = MachineScreens.machinesTab(main).getView().findViewById(R.id.rv_data);
        // The list fills from the server, so the row is found by its nickname once it appears, not
        // by its position.
        AppDriver.waitUntil(() -> MachineScreens.column(list, R.id.txt_nick_name).contains(nick), 10000);
        AppDriver.tap(list.getChildAt(MachineScreens.column(list, R.id.txt_nick_name).indexOf(nick)));
        nickOnProfile(main);
    }

    /** The code-name editor the profile's edit button opens. */
    private View editCodeName() {
        AppDriver.tap(MachineScreens.screen(main).getView().findViewById(R.id.btn_edit_code_name));
        View page = MachineScreens.waitFor(main, MachineEditCodeNameFragment.class).getView();
        AppDriver.waitUntil(() -> page.findViewById(R.id.view_ant_plus).getVisibility() == View.VISIBLE, 10000);
        return page;
    }

    private static String nickOnProfile(FragmentActivity main) {
        View profile = MachineScreens.waitFor(main, MachineProfileFragment.class).getView();
        // The profile's content fades in; waiting for alpha 1 means the nickname is not read
        // before it is filled.
        AppDriver.waitUntil(() -> profile.findViewById(R.id.layout_page_content).getAlpha() == 1, 10000);
        return ((TextView) profile.findViewById(R.id.txt_nick_name)).getText().toString();
    }

    @Test
    public void codeNameAfterAddingHasExactlySixCharactersAndIsWrittenToTheBike() {
        View page = addCodeName();
        InputField code = page.findViewById(R.id.input_code_name);
        // Five characters are refused with machine_code_name_msg_length. Six are accepted and
        // become the profile's nickname, the bike's advertised name, and the first two fields of
        // the server's MachineState.
        MachineScreens.type(code, "10010");
        AppDriver.tap(page.findViewById(R.id.btn_save));
        assertEquals(main.getString(R.string.machine_code_name_msg_length), LoginActivityTest.errorOf(code));

        MachineScreens.type(code, "100107");
        AppDriver.tap(page.findViewById(R.id.btn_save));
        assertEquals("100107", nickOnProfile(main));
        assertEquals("100107", bike.name());
        assertEquals(new MachineSeeds.MachineState("100107", "100107", null, 0, 0, false, 0), MachineSeeds.state(server, machine));
    }

    @Test
    public void skippingTheCodeNameOpensTheProfileUnchanged() {
        AppDriver.tap(addCodeName().findViewById(R.id.btn_skip));
        assertEquals("CB1000-0001", nickOnProfile(main));
        assertEquals("CB1000-0001", bike.name());
    }

    @Test
    public void editedCodeNameHasAtMostSixCharactersAndIsWrittenToTheBike() {
        RecyclerView list = MachineScreens.machinesTab(main).getView().findViewById(R.id.rv_data);
        // Only the one seeded machine is listed, so row 0 opens its profile.
        AppDriver.waitUntil(() -> list.getChildCount() == 1, 10000);
        AppDriver.tap(list.getChildAt(0));
        nickOnProfile(main);
        AppDriver.tap(MachineScreens.screen(main).getView().findViewById(R.id.btn_edit_code_name));
        View page = MachineScreens.waitFor(main, MachineEditCodeNameFragment.class).getView();
        AppDriver.waitUntil(() -> page.findViewById(R.id.view_ant_plus).getVisibility() == View.VISIBLE, 10000);

        InputField code = page.findViewById(R.id.input_code_name);
        // Seven characters are refused while four are accepted, so editing allows shorter names,
        // whereas adding needs exactly six.
        MachineScreens.type(code, "1001234");
        AppDriver.tap(page.findViewById(R.id.btn_save));
        assertEquals(main.getString(R.string.machine_code_name_msg_length), LoginActivityTest.errorOf(code));

        MachineScreens.type(code, "4321");
        AppDriver.tap(page.findViewById(R.id.btn_save));
        AppDriver.waitUntil(() -> MachineScreens.screen(main) instanceof MachineProfileFragment, 10000);
        AppDriver.waitUntil(() -> "4321".equals(nickOnProfile(main)), 10000);
        assertEquals("4321", bike.name());
        assertEquals("4321", MachineSeeds.state(server, machine).antNickname());
    }

    @Test
    public void refusedPermissionsAreToldOnceWhenAddingAndSkipStillOpensTheProfile() {
        // Bluetooth is denied before the page opens, so the refusal is dealt with once there. A
        // later save shows permission_title again instead of writing, while skip still reaches the
        // profile with the old name.
        MachineScreens.denyBluetooth();
        View page = addCodeName();
        MachineScreens.refusePermissions(main);

        MachineScreens.type(page.findViewById(R.id.input_code_name), "100107");
        AppDriver.tap(page.findViewById(R.id.btn_save));
        assertEquals(main.getString(R.string.permission_title), MachineScreens.dialogText());
        AppDriver.tap(page.findViewById(R.id.btn_skip));
        assertEquals("CB1000-0001", nickOnProfile(main));
        assertEquals("CB1000-0001", bike.name());
    }

    @Test
    public void refusedPermissionsAreToldOnceWhenEditingAndSavingASyncedNameAsksForThem() {
        profile("CB1000-0001");
        MachineScreens.denyBluetooth();
        View page = editCodeName();
        MachineScreens.refusePermissions(main);

        MachineScreens.type(page.findViewById(R.id.input_code_name), "4321");
        // After the refusal, saving 4321 asks for permissions with permission_title, and the bike
        // keeps CB1000-0001.
        AppDriver.tap(page.findViewById(R.id.btn_save));
        assertEquals(main.getString(R.string.permission_title), MachineScreens.dialogText());
        assertEquals("CB1000-0001", bike.name());
    }

    @Test
    public void aRefusedSaveAfterAddingWritesTheOldCodeNameBackToTheBike() {
        // A second machine and bike, both named 200200, are added so that the rollback can be told
        // apart from the first bike.
        String added = server.seedMachine(club, MachineScreens.BIKE2, "200200");
        StandInBikes.Bike bike2 = bikes.add("200200", MachineScreens.BIKE2, "CB1000");
        View page = addCodeName(MachineScreens.BIKE2, "200200");
        // Only the next profile PUT fails with 500. The bike has already been renamed 100107 by
        // the time the refusal dialog shows.
        server.refuseNext("PUT /api/org/machine/profile", 500);
        MachineScreens.type(page.findViewById(R.id.input_code_name), "100107");
        AppDriver.tap(page.findViewById(R.id.btn_save));
        AppDriver.waitUntil(() -> MachineScreens.dialogText().equals("Refused by the test"), 10000);
        assertEquals("100107", bike2.name());

        // After OK is tapped, the bike is renamed back to 200200, and both the profile and the
        // server keep 200200.
        MachineScreens.tapOk();
        // the bike advertises its new name now: it is found by that one and given the old one back
        AppDriver.waitUntil(() -> bike2.name().equals("200200"), 15000);
        assertEquals("200200", nickOnProfile(main));
        assertEquals("200200", MachineSeeds.state(server, added).nickname());
    }

    @Test
    public void aRefusedSaveAfterEditingWritesTheOldNamesBack() {
        String seeded = server.seedMachine(club, MachineScreens.BIKE2, "200200");
        StandInBikes.Bike bike2 = bikes.add("200200", MachineScreens.BIKE2, "CB1000");
        profile("200200");
        View page = editCodeName();
        // The PUT fails once more, but this time the new name is typed into the ANT+ field.
        server.refuseNext("PUT /api/org/machine/profile", 500);
        MachineScreens.type(page.findViewById(R.id.input_antP_name), "4321");   // copied into the code name
        AppDriver.tap(page.findViewById(R.id.btn_save));
        AppDriver.waitUntil(() -> MachineScreens.dialogText().equals("Refused by the test"), 10000);
        assertEquals("4321", bike2.name());

        MachineScreens.tapOk();
        AppDriver.waitUntil(() -> bike2.name().equals("200200"), 15000);
        AppDriver.waitUntil(() -> MachineScreens.screen(main) instanceof MachineProfileFragment, 10000);
        // After the rollback, both of the machine's names on the server are still 200200, and the
        // app is back on the profile.
        assertEquals("200200", MachineSeeds.state(server, seeded).nickname());
        assertEquals("200200", MachineSeeds.state(server, seeded).antNickname());
    }
}
