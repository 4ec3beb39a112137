/*
 * Checks that a logged-in user can find a company by typing its id and send a join request to one
 * of its clubs. A StandInServer is started, with QrCamera installed, before the test and stopped
 * after it. The search helper types a keyword, presses the keyboard search key and returns once a
 * message or a club list appears. The test walks from the home section through the manual join
 * screen to the request dialog, then polls the server for the request.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.AppDriver.screen;
import static com.dalletia.spiritconnect.page.ScanFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.QrCamera;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.company.JoinClubRequestDialog;
import com.dalletia.spiritconnect.ui.company.SelClubView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClubJoinByManualFragmentTest {
    private StandInServer server;

    @Before
    public void start() { server = StandInServer.start(); QrCamera.install(); }

    @After
    public void stop() { server.stop(); }

    /** Types the company id and presses the keyboard's search key; returns the field's message, or "" once clubs are listed. */
    static String search(View page, String id) {
        View field = page.findViewById(R.id.input_search);
        TextView msg = field.findViewById(R.id.txt_msg);
        // The InputField wraps an EditText; firing IME_ACTION_SEARCH on that EditText is what the
        // keyboard's search key sends.
        AppDriver.find(field, EditText.class).get(0).setText(id);
        AppDriver.find(field, EditText.class).get(0).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Either outcome ends the wait: a message on the field, or at least one child in the club
        // list.
        AppDriver.waitUntil(() -> msg.getText().length() > 0 || ((LinearLayout) page.findViewById(R.id.layout_club_list)).getChildCount() > 0, 10000);
        return msg.getText().toString();
    }

    @Test
    public void joinsAClubByCompanyId() {
        String olga = server.createVerifiedAccount("olga@example.com", "secret123", "Olga", "Berg");
        // The inner seedOrg makes the parentless company ACME; the outer call seeds a club under
        // it, and that club's id is checked at the end.
        String clubId = server.seedOrg(server.seedOrg(null, olga, "ACME", null), olga, "Acme Downtown", "Springfield");
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        Activity main = AppDriver.logIn("ann@example.com", "secret123");
        // The pause lets the home screen's child section fragment be created before it is looked
        // up.
        AppDriver.idle(500);
        // The join button lives in a child fragment hosted in home_section, so it is found through
        // the child fragment manager.
        AppDriver.tap(screen(main).getChildFragmentManager().findFragmentById(R.id.home_section).getView().findViewById(R.id.btn_join_company));
        AppDriver.tap(screen(main).getView().findViewById(R.id.btn_input_taxid));
        View page = screen(main).getView();
        assertTrue(screen(main) instanceof ClubJoinByManualFragment);
        // "A" hits the one-letter limit, and "NOPE" matches no company. "acme" matches ACME
        // despite the case and lists its clubs, so the message is empty.
        assertEquals(main.getString(R.string.search_letter_limit), search(page, "A"));
        assertEquals(main.getString(R.string.club_join_m_search_could_not_find), search(page, "NOPE"));
        assertEquals("", search(page, "acme"));
        SelClubView clubs = AppDriver.find(page, SelClubView.class).get(0);
        assertEquals("ACME", ((TextView) clubs.findViewById(R.id.txt_main_org_name)).getText().toString());
        AppDriver.tap(((LinearLayout) clubs.findViewById(R.id.layout_clubs)).getChildAt(0));
        AppDriver.tap(shown(JoinClubRequestDialog.class).findViewById(R.id.btn_request));
        AppDriver.waitUntil(() -> server.people(clubId).contains("ann@example.com request"), 10000);
    }
}
