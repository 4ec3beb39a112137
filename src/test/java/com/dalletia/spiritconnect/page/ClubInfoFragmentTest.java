/*
 * Drives the club screens end to end under Robolectric, against a StandInServer that is started
 * before each test and stopped after it. The tests cover adding a club to an empty company,
 * searching clubs and then editing one while adding an administrator, searching with a space and
 * with no match, and deleting a club. Each test seeds accounts and organizations on the server and
 * logs in through AppDriver. It then moves between screens by tapping views and waiting for the
 * current fragment or its views to change. The helper openClub reads the shared field main, so it
 * may only be called after a test has logged in.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.CompanyEditFragmentTest.confirm;
import static com.dalletia.spiritconnect.page.CompanyEditFragmentTest.msg;
import static com.dalletia.spiritconnect.page.CompanyEditFragmentTest.search;
import static com.dalletia.spiritconnect.page.CompanyFragmentTest.companyFromSettings;
import static com.dalletia.spiritconnect.page.CompanyFragmentTest.go;
import static com.dalletia.spiritconnect.page.CompanyFragmentTest.rows;
import static com.dalletia.spiritconnect.page.LoginActivityTest.errorOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.character.CharacterButton;
import com.dalletia.spiritconnect.ui.character.CharacterGroup;
import com.dalletia.spiritconnect.ui.component.InputField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubInfoFragmentTest {
    private StandInServer server;
    /**
     * olga is the owner's account id, and company is the organization seeded with a null first
     * argument; later clubs are seeded with company as that argument.
     */
    private String olga, company;
    /**
     * Set only by AppDriver.logIn inside each test; openClub and the waits read it to find the
     * current screen.
     */
    private Activity main;

    @Before
    public void startServer() {
        server = StandInServer.start();
        olga = server.createVerifiedAccount("olga@example.com", "secret123", "Olga", "Owner");
        company = server.seedOrg(null, olga, "Iron Gym", null);
    }

    @After
    public void stopServer() { server.stop(); }

    /**
     * A missing id gives null here, so the failure would show up as a NullPointerException at the
     * caller.
     */
    private static InputField field(View screen, int id) { return screen.findViewById(id); }

    /** Opens the first club of the company screen's list; returns the club screen once loaded. */
    private View openClub(View company, String name) {
        RecyclerView rv = company.findViewById(R.id.rv_club);
        // The list fills asynchronously, so the test waits for a row before tapping. Only row 0 is
        // opened, which means the caller must make sure the wanted club is listed first.
        AppDriver.waitUntil(() -> rv.getChildCount() > 0, 10000);
        AppDriver.tap(rv.getChildAt(0));
        View club = AppDriver.screen(main).getView();
        // The club screen's view exists before its data arrives, so the name field is polled; this
        // also checks that the right club opened.
        AppDriver.waitUntil(() -> name.equals(field(club, R.id.input_name).getText()), 10000);
        return club;
    }

    @Test
    public void addAClubThenSeeItInTheCompanysList() {
        main = AppDriver.logIn("olga@example.com", "secret123");
        View view = go(main, R.id.action_to_my_comp, "org_id", company);
        View card = view.findViewById(R.id.card_no_club);
        // The no-club card only shows once the company's empty club list has loaded.
        AppDriver.waitUntil(() -> card.getVisibility() == View.VISIBLE, 10000);
        AppDriver.tap(card);
        View form = AppDriver.screen(main).getView();
        // Saving the empty form keeps the form open and puts an error on each required field; the
        // errors are checked right away, with no wait.
        AppDriver.tap(form.findViewById(R.id.btn_save));
        assertEquals(main.getString(R.string.club_form_name_msg_enter), errorOf(field(form, R.id.input_name)));
        assertEquals(main.getString(R.string.club_form_city_msg_enter), errorOf(field(form, R.id.input_city)));
        assertEquals(main.getString(R.string.club_form_address_msg_enter), errorOf(field(form, R.id.input_address)));

        field(form, R.id.input_name).setText("Harbour");
        field(form, R.id.input_city).setText("Keelung");
        field(form, R.id.input_address).setText("1 Pier Road");
        AppDriver.tap(form.findViewById(R.id.btn_save));
        // Success returns to a CompanyFragment. Requiring a different view from the first company
        // screen rules out reading the old, stale list.
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof CompanyFragment && AppDriver.screen(main).getView() != view, 10000);
        RecyclerView rv = AppDriver.screen(main).getView().findViewById(R.id.rv_club);
        // rows waits until both the adapter and the laid-out children hold exactly one row.
        assertEquals(List.of("Harbour"), rows(rv, R.id.txt_club_name, 1));
        assertEquals(List.of("Keelung"), rows(rv, R.id.txt_city, 1));
    }

    @Test
    public void searchOpenEditAndPickAnAdministrator() {
        // Two clubs make the search filter. Sam gets a job only in Harbour, and he is the single
        // candidate the picker is expected to offer below.
        server.seedOrg(company, olga, "Downtown", "Taipei");
        String sam = server.createVerifiedAccount("sam@example.com", "secret123", "Sam", "Staff");
        server.seedJob(server.seedOrg(company, olga, "Harbour", "Keelung"), sam, 4);
        main = AppDriver.logIn("olga@example.com", "secret123");
        AppDriver.tap(go(main, R.id.action_to_my_comp, "org_id", company).findViewById(R.id.btn_club_search));
        View find = AppDriver.screen(main).getView();
        InputField keyword = field(find, R.id.input_search);
        // A one-letter keyword is refused with the letter-limit message instead of being searched.
        search(keyword, "h");
        assertEquals(main.getString(R.string.search_letter_limit), msg(keyword));
        // The lower-case "harb" still finds Harbour, and the field message then reports the count,
        // here "1 ".
        search(keyword, "harb");
        assertEquals(List.of("Harbour"), rows(find.findViewById(R.id.rv_club), R.id.txt_club_name, 1));
        assertEquals("1 " + main.getString(R.string.results_found), msg(keyword));

        View club = openClub(find, "Harbour");
        field(club, R.id.input_city).setText("Keelung Port");
        field(club, R.id.input_address).setText("1 Pier Road");
        CharacterGroup admins = club.findViewById(R.id.group_admin);
        // After edit mode is turned on, the group's last CharacterButton is the one that opens the
        // picker screen.
        AppDriver.tap(admins.findViewById(R.id.btn_edit));
        List<CharacterButton> tiles = AppDriver.find(admins, CharacterButton.class);
        AppDriver.tap(tiles.get(tiles.size() - 1));
        View pick = AppDriver.screen(main).getView();
        AppDriver.waitUntil(() -> AppDriver.find(pick, CharacterButton.class).size() == 1, 10000);
        CharacterButton samTile = AppDriver.find(pick, CharacterButton.class).get(0);
        assertEquals("Sam Staff", samTile.getData().full_name);
        AppDriver.tap(samTile);
        AppDriver.tap(pick.findViewById(R.id.btn_grant_access));
        // Granting access returns asynchronously; the group then holds two ids, Sam's among them.
        AppDriver.waitUntil(() -> admins.getDataIds().size() == 2, 10000);
        View save = club.findViewById(R.id.btn_save);
        // The unsaved city and address edits are what make the save button visible.
        assertEquals(View.VISIBLE, save.getVisibility());
        AppDriver.tap(save);
        // the save button hides once the club re-read from the server equals the edits
        AppDriver.waitUntil(() -> save.getVisibility() == View.GONE, 10000);
        AppDriver.savePng(main, "club-info-saved");
        assertEquals("Keelung Port", field(club, R.id.input_city).getText());
        assertEquals("1 Pier Road", field(club, R.id.input_address).getText());
        assertEquals(2, admins.getDataIds().size());
    }

    @Test
    public void searchWithASpaceThenOneThatFindsNothing() {
        server.seedOrg(company, olga, "Cycle Lab", "Taipei");
        server.seedOrg(company, olga, "Cycle Hub", "Taipei");
        main = AppDriver.logIn("olga@example.com", "secret123");
        AppDriver.tap(go(main, R.id.action_to_my_comp, "org_id", company).findViewById(R.id.btn_club_search));
        View find = AppDriver.screen(main).getView();
        InputField keyword = field(find, R.id.input_search);
        RecyclerView list = find.findViewById(R.id.rv_club);
        // The keyword with a space is matched as a whole, so Cycle Hub is left out.
        search(keyword, "Cycle Lab");
        assertEquals(List.of("Cycle Lab"), rows(list, R.id.txt_club_name, 1));
        search(keyword, "Timbuktu");
        // With no match, the message shows a zero count and the list is hidden rather than shown
        // empty.
        AppDriver.waitUntil(() -> msg(keyword).equals("0 " + main.getString(R.string.results_found)), 10000);
        assertEquals(View.GONE, list.getVisibility());
        search(keyword, "cycle");
        // Both clubs match "cycle"; they are listed Hub before Lab, and the list is visible again.
        assertEquals(List.of("Cycle Hub", "Cycle Lab"), rows(list, R.id.txt_club_name, 2));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void deleteAClub() {
        String harbour = server.seedOrg(company, olga, "Harbour", "Keelung");
        main = AppDriver.logIn("olga@example.com", "secret123");
        // Harbour is the company's only club, so it is the first row that openClub taps.
        View club = openClub(companyFromSettings(main), "Harbour");
        AppDriver.tap(club.findViewById(R.id.btn_delete));
        confirm();
        // Deleting and confirming lands on HomeFragment; the server is then asked directly whether
        // the club still exists.
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof HomeFragment, 10000);
        assertFalse(server.hasOrg(harbour));
    }
}
