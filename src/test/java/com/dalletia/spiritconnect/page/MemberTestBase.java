package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A club owner logged in through the login screen, with the stand-in server holding the club. */
abstract class MemberTestBase {
    /**
     * Set fresh before each test. main stays null until logIn runs.
     */
    StandInServer server;
    String userId, clubId;
    FragmentActivity main;

    @Before
    public void startServer() {
        // A new server per test, so seeded data never leaks between tests.
        server = StandInServer.start();
        userId = server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        // The logged-in account owns the club, which the member screens need.
        clubId = server.seedOwnedClub(userId, "Downtown");
    }

    @After
    public void stopServer() { server.stop(); }

    void logIn() {
        main = (FragmentActivity) AppDriver.logIn("ann@example.com", "secret123");
        // Lets the main screen settle before a caller looks up fragments.
        AppDriver.idle(300);
    }

    /** Logs in and opens the home's member tab. */
    Fragment openMembers() {
        logIn();
        Fragment home = current();
        ((TabLayout) view(home, R.id.tab_home)).getTabAt(1).select();
        AppDriver.idle(300);
        // The member screen is a child of the home fragment, not of the nav host.
        return home.getChildFragmentManager().findFragmentById(R.id.home_section);
    }

    /** Logs in and opens the newsletter list from the member tab. */
    Fragment openNewsletters(int destination) {
        AppDriver.tap(view(openMembers(), R.id.btn_newsletter));
        return waitFor(destination);
    }

    NavHostFragment navHost() {
        return (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    NavController nav() { return navHost().getNavController(); }

    /** The fragment the nav host shows now. */
    Fragment current() { return navHost().getChildFragmentManager().getPrimaryNavigationFragment(); }

    /** Waits until the nav host shows that destination and its view is up. */
    Fragment waitFor(int destination) {
        // Both must hold, because the destination switches before the new fragment's view exists.
        AppDriver.waitUntil(() -> nav().getCurrentDestination().getId() == destination && current() != null
                && current().getView() != null, 10000);
        return current();
    }

    <T extends View> T view(Fragment f, int id) { return f.getView().findViewById(id); }

    String text(Fragment f, int id) { return text(f.getView(), id); }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** The message line under an input field. */
    static String msg(InputField field) { return ((TextView) field.findViewById(R.id.txt_msg)).getText().toString(); }

    /** Types into the field and presses the keyboard's action key. */
    static void submit(InputField field, String value) {
        field.setText(value);
        ((TextView) field.findViewById(R.id.input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle(100);
    }

    /** Taps the option with that text in the option sheet shown last. */
    static void pickOption(String optionText) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Searches the whole window of the last dialog and taps only the first option with that
        // text.
        for (MenuOptionButton b : AppDriver.find(sheet.getWindow().getDecorView(), MenuOptionButton.class))
            if (optionText.equals(b.getOption().text)) { AppDriver.tap(b); return; }
        throw new AssertionError("no option " + optionText);
    }

    /** Taps the view with that id in the dialog shown last. */
    static void tapInDialog(int id) {
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The text of that view in each row the list shows, top down. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are missing from the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            // Rows that lack that view or are hidden are skipped.
            if (t != null && list.getChildAt(i).getVisibility() == View.VISIBLE) out.add(t.getText().toString());
        }
        return out;
    }
}
