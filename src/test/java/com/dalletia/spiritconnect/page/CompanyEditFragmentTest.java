/*
 * Exercises the company edit screen reached from settings: renaming the company and switching it
 * to imperial units, deleting it, and handing ownership to a club administrator found by search.
 * Each test logs in as the owner Olga against a fresh StandInServer seeded with her company, then
 * checks both the screens and the server's records. The package-level helpers search, msg and
 * confirm type a keyword and press the search key, read an InputField's message line, and accept
 * the latest dialog. The default TimeZone is saved when the test instance is built and restored in
 * stopServer, because the transfer test changes it.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.CompanyFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyEditFragmentTest {
    private StandInServer server;
    private String olga, company;
    private Activity main;

    @Before
    public void startServer() {
        server = StandInServer.start();
        olga = server.createVerifiedAccount("olga@example.com", "secret123", "Olga", "Owner");
        company = server.seedOrg(null, olga, "Iron Gym", null);
    }

    @After
    public void stopServer() { server.stop(); TimeZone.setDefault(deviceZone); }

    /**
     * Field initializers run when JUnit builds the test instance, before startServer, so this
     * holds the device zone from before any test changed it.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    /** Logs the owner in and opens her company from the settings list; returns the company screen. */
    private View companyFromSettings() {
        // main is kept in a field so that tests can ask AppDriver.screen which fragment the nav
        // host shows.
        main = AppDriver.logIn("olga@example.com", "secret123");
        return CompanyFragmentTest.companyFromSettings(main);
    }

    /** Types the keyword and presses the keyboard's search key. */
    static void search(InputField field, String keyword) {
        field.setText(keyword);
        // The search key is sent to the first TextInputEditText found inside the InputField, and
        // the 100 ms idle lets the screen react.
        AppDriver.find(field, TextInputEditText.class).get(0).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle(100);
    }

    static String msg(InputField field) { return ((TextView) field.findViewById(R.id.txt_msg)).getText().toString(); }

    static void confirm() {
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
    }

    @Test
    public void editThenDeleteTheCompany() {
        AppDriver.tap(companyFromSettings().findViewById(R.id.btn_goto_edit));
        View form = AppDriver.screen(main).getView();
        InputField name = form.findViewById(R.id.input_company_name);
        // The form is filled from the server after it opens, so the name is polled for before it
        // is overwritten.
        AppDriver.waitUntil(() -> "Iron Gym".equals(name.getText()), 10000);
        name.setText("Steel Gym");
        AppDriver.tap(form.findViewById(R.id.cb_imperial));
        CTAButton save = form.findViewById(R.id.btn_save);
        AppDriver.tap(save);
        // The save button switching to MODE_Positive marks the save as done.
        AppDriver.waitUntil(() -> save.getBtnMode() == CTAButton.MODE_Positive, 10000);
        AppDriver.tap(form.findViewById(R.id.btn_back));
        View view = AppDriver.screen(main).getView();
        TextView title = view.findViewById(R.id.txt_comp_name);
        AppDriver.waitUntil(() -> "Steel Gym".equals(title.getText().toString()), 10000);
        // Ticking cb_imperial shows up on the company screen as the imperial unit after the
        // country.
        assertEquals("United States," + main.getString(R.string.imperial_unit),
                ((TextView) view.findViewById(R.id.txt_more_info)).getText().toString());

        AppDriver.tap(view.findViewById(R.id.btn_goto_edit));
        AppDriver.tap(AppDriver.screen(main).getView().findViewById(R.id.btn_delete));
        // Once the deletion is confirmed, the app returns to settings and the server no longer has
        // the company.
        confirm();
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof SettingFragment, 10000);
        assertFalse(server.hasOrg(company));
    }

    @Test
    public void transferOwnershipToAClubAdministrator() {
        String harbour = server.seedOrg(company, olga, "Harbour", "Keelung");
        String sam = server.createVerifiedAccount("sam@example.com", "secret123", "Sam", "Staff");
        // Harbour is a club under the company, and Sam is given a job there with 2, which puts him
        // in the transfer list.
        server.seedJob(harbour, sam, 2);
        AppDriver.tap(companyFromSettings().findViewById(R.id.btn_goto_edit));
        AppDriver.tap(AppDriver.screen(main).getView().findViewById(R.id.btn_transfer));
        View view = AppDriver.screen(main).getView();
        InputField keyword = view.findViewById(R.id.input_search);
        rows(view.findViewById(R.id.rv_data), R.id.txt_name, 3);
        // A one-letter keyword is refused with search_letter_limit, while three letters narrow the
        // list down to Sam.
        search(keyword, "s");
        assertEquals(main.getString(R.string.search_letter_limit), msg(keyword));
        search(keyword, "sam");
        assertEquals("[Sam Staff]", rows(view.findViewById(R.id.rv_data), R.id.txt_name, 1).toString());
        AppDriver.tap(((androidx.recyclerview.widget.RecyclerView) view.findViewById(R.id.rv_data)).getChildAt(0));
        // The zone switched to is whichever of Pacific/Auckland and America/New_York differs from
        // the company's, so the device zone always differs from the company's zone.
        String zone = server.timezoneOf(company);
        // handed over from a device in another timezone, the company keeps its own
        TimeZone.setDefault(TimeZone.getTimeZone(zone.equals("Pacific/Auckland") ? "America/New_York" : "Pacific/Auckland"));
        AppDriver.tap(view.findViewById(R.id.btn_transfer));
        confirm();
        assertEquals(main.getString(R.string.comp_transfer_owner_success), CompanyCreateFragmentTest.doneTitle());
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof SettingFragment, 10000);
        assertEquals(sam, server.ownerOf(company));
        assertEquals(zone, server.timezoneOf(company));
    }

    @Test
    public void aTransferSearchWithNoMatchShowsNoResults() {
        AppDriver.tap(companyFromSettings().findViewById(R.id.btn_goto_edit));
        AppDriver.tap(AppDriver.screen(main).getView().findViewById(R.id.btn_transfer));
        View view = AppDriver.screen(main).getView();
        InputField keyword = view.findViewById(R.id.input_search);
        rows(view.findViewById(R.id.rv_data), R.id.txt_name, 1);
        search(keyword, "nobody");
        // With no match, the not-found image shows, the message reads 0 followed by results_found,
        // and both the list and the transfer button are hidden.
        AppDriver.waitUntil(() -> view.findViewById(R.id.img_not_found).getVisibility() == View.VISIBLE, 10000);
        assertEquals("0 " + main.getString(R.string.results_found), msg(keyword));
        assertEquals(View.GONE, view.findViewById(R.id.rv_data).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_transfer).getVisibility());
    }
}
