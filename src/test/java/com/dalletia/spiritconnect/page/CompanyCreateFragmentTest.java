/*
 * Tests company creation under Robolectric, with a StandInServer for each test. The first path
 * starts on the home screen of a user with no company; it checks the required-field errors, then
 * creates a company that opens on its own screen. The second path starts from settings and enters
 * an id that already exists. The static helpers choose and doneTitle both read Robolectric's
 * latest dialog, so they must run right after the action that opens it.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.LoginActivityTest.errorOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyCreateFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    /** Picks the option with that value in an option-dialog field, as a finger would. */
    static void choose(InputField field, String value) {
        // Tapping the field's inner TextInputEditText opens the option sheet, which is then taken
        // to be the latest dialog.
        AppDriver.tap(AppDriver.find(field, TextInputEditText.class).get(0));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Every button whose option value matches is tapped, and buttons without an option are
        // skipped. If nothing matches, nothing is chosen and no error is raised here.
        for (MenuOptionButton b : AppDriver.find(sheet, MenuOptionButton.class))
            if (b.getOption() != null && value.equals(b.getOption().value)) AppDriver.tap(b);
    }

    /** Waits for the done dialog and returns its title. */
    static String doneTitle() {
        // The latest dialog can exist before its title view does, so both are polled.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg_title) != null, 10000);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg_title)).getText().toString();
    }

    @Test
    public void createFromNoCompanyChecksTheFormThenOpensTheCompany() {
        server.createVerifiedAccount("olga@example.com", "secret123", "Olga", "Owner");
        Activity main = AppDriver.logIn("olga@example.com", "secret123");
        // The pause lets the home section's child fragment, which holds the add-company button for
        // a user with no company, be created.
        AppDriver.idle(500);
        Fragment none = AppDriver.screen(main).getChildFragmentManager().findFragmentById(R.id.home_section);
        AppDriver.tap(none.getView().findViewById(R.id.btn_add_company));
        View form = AppDriver.screen(main).getView();
        // Creating with an empty form keeps the form and marks the required fields, checked right
        // after the tap.
        AppDriver.tap(form.findViewById(R.id.btn_create));
        assertEquals(main.getString(R.string.comp_form_taxid_msg_enter), errorOf(form.findViewById(R.id.input_taxid)));
        assertEquals(main.getString(R.string.comp_form_taxid_msg_enter), errorOf(form.findViewById(R.id.input_company_name)));
        assertEquals(main.getString(R.string.comp_form_country_msg_enter), errorOf(form.findViewById(R.id.input_country)));

        ((InputField) form.findViewById(R.id.input_taxid)).setText("TX-100");
        ((InputField) form.findViewById(R.id.input_company_name)).setText("Iron Gym");
        // "TWN" is the option value; the company screen later shows the country's display name,
        // checked below as starting with "Taiwan".
        choose(form.findViewById(R.id.input_country), "TWN");
        AppDriver.tap(form.findViewById(R.id.btn_create));
        // A done dialog is shown first, and the move to CompanyFragment follows it.
        assertEquals(main.getString(R.string.comp_create_success), doneTitle());
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof CompanyFragment, 10000);
        View company = AppDriver.screen(main).getView();
        TextView name = company.findViewById(R.id.txt_comp_name);
        // The company is loaded after its screen appears, so the name is polled.
        AppDriver.waitUntil(() -> "Iron Gym".equals(name.getText().toString()), 10000);
        AppDriver.savePng(main, "company-created");
        // The id entered as TX-100 is shown with an "ID #" prefix.
        assertEquals("ID #TX-100", ((TextView) company.findViewById(R.id.txt_comp_taxid)).getText().toString());
        assertTrue(((TextView) company.findViewById(R.id.txt_more_info)).getText().toString().startsWith("Taiwan"));
        // a new company has no clubs: its admin is offered the "add a club" card
        AppDriver.waitUntil(() -> company.findViewById(R.id.card_no_club).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void aCompanyIdAlreadyTakenIsRefusedAndTheFormStays() {
        String olga = server.createVerifiedAccount("olga@example.com", "secret123", "Olga", "Owner");
        // The organization is seeded with "TX-100" as its third argument; the lower-case "tx-100"
        // typed below is expected to clash with it.
        server.seedOrg(null, olga, "TX-100", null);
        Activity main = AppDriver.logIn("olga@example.com", "secret123");
        AppDriver.tap(main.findViewById(R.id.nav_setting));
        AppDriver.tap(AppDriver.screen(main).getView().findViewById(R.id.layout_creat_comp));
        Fragment create = AppDriver.screen(main);
        View form = create.getView();
        ((InputField) form.findViewById(R.id.input_taxid)).setText("tx-100");
        ((InputField) form.findViewById(R.id.input_company_name)).setText("Iron Gym");
        choose(form.findViewById(R.id.input_country), "TWN");
        AppDriver.tap(form.findViewById(R.id.btn_create));
        // The refusal shows as a dialog whose txt_msg view holds the server's message text.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null, 10000);
        TextView toast = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals("A company with this ID already exists", toast.getText().toString());
        // The same fragment instance is still current, so the app did not navigate away.
        assertTrue(AppDriver.screen(main) == create);
    }
}
