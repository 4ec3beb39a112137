/*
 * Tests the staff overview, search and edit screens, starting from a logged-in staff home with
 * seeded staff reached through logInToStaffHome. The helpers read the screens back from their
 * views: rowNames lists the names in the rv_data list, role reads one row's role, height reads a
 * bar's layout height, and openRow taps a row and waits for its edit sheet. The tests check the
 * overview's counts, chart and sort order, the search rules, and editing permissions and role and
 * removing a staff member, reading each change back from the list.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.AppDriver.find;
import static com.dalletia.spiritconnect.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.chart.BarChartView;
import com.dalletia.spiritconnect.ui.staff.StaffAuthEditDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffHomeFragmentTest extends StaffTestBase {

    @Test
    public void overviewShowsCountsChartSortedListAndRequestDot() {
        String dee = server.createVerifiedAccount("dee@example.com", "secret123", "Dee", "Kim");
        server.seedJoinRequest(club, dee, 4);
        StaffHomeFragment f = logInToStaffHome();
        AppDriver.idle(300);
        AppDriver.savePng(main, "staff-home");

        // Three staff rows (You, Bob Ray, Zoe Park) give a staff count of 3, and only You is an
        // administrator. The last test checks both numbers again after its changes.
        assertEquals("1", ((TextView) view(f, R.id.txt_admin_num)).getText().toString());
        assertEquals("3", ((TextView) view(f, R.id.txt_staff_num)).getText().toString());
        // one bar per permission 4..8, as tall as its count: 1 admin; 2 equipment, classes, members; 1 newsletter
        List<BarChartView> bars = find(view(f, R.id.layout_role_chart), BarChartView.class);
        List<String> names = new ArrayList<>();
        for (BarChartView b : bars) names.add(((TextView) b.findViewById(R.id.txt_bar_name)).getText().toString());
        assertEquals(List.of("Staff", "Equipment", "Classes", "Members", "Newsletter"), names);
        // The first bar has a count of one, so its height is the unit. It must be above zero, or
        // bars that all have zero height would pass the list check below.
        int unit = height(bars.get(0));
        assertTrue(unit > 0);
        assertEquals(List.of(unit, 2 * unit, 2 * unit, 2 * unit, unit),
                List.of(height(bars.get(0)), height(bars.get(1)), height(bars.get(2)), height(bars.get(3)), height(bars.get(4))));
        // the sort button says alphabetical, and so is the list
        assertEquals(List.of("You", "Bob Ray", "Zoe Park"), rowNames(f));
        // The dot shows because a join request for Dee was seeded before logging in.
        assertEquals(View.VISIBLE, view(f, R.id.btn_request).findViewById(R.id.img_indicator).getVisibility());

        tap(view(f, R.id.btn_sort));
        // The sort menu opens as a dialog, and its option whose value is "1" is tapped.
        for (MenuOptionButton o : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), MenuOptionButton.class))
            if (o.getOption() != null && "1".equals(o.getOption().value)) tap(o);
        // The new order doesn't appear at once, so the test waits for Bob Ray to come first before
        // checking the whole order.
        AppDriver.waitUntil(() -> rowNames(f).get(0).equals("Bob Ray"), 5000);
        assertEquals(List.of("Bob Ray", "Zoe Park", "You"), rowNames(f));
    }

    @Test
    public void searchRefusesOneLetterAndShowsEmptyState() {
        tap(view(logInToStaffHome(), R.id.btn_search));
        StaffSearchFragment f = waitFor(StaffSearchFragment.class);
        InputField input = (InputField) view(f, R.id.input_search);
        // A one-letter search only sets the field's message. Two letters clear that message and
        // return the matching row.
        search(input, "b");
        assertEquals(f.getString(R.string.search_letter_limit), ((TextView) input.findViewById(R.id.txt_msg)).getText().toString());

        search(input, "bo");
        AppDriver.waitUntil(() -> ((ViewGroup) view(f, R.id.rv_data)).getChildCount() > 0, 5000);
        assertEquals("", ((TextView) input.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals(List.of("Bob Ray"), rowNames(f));
        // When there are results the not-found image is hidden; when there are none it shows and
        // the list is hidden.
        assertEquals(View.GONE, view(f, R.id.img_not_found).getVisibility());

        search(input, "nobody");
        AppDriver.waitUntil(() -> view(f, R.id.img_not_found).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, view(f, R.id.rv_data).getVisibility());
    }

    static void search(InputField input, String keyword) {
        input.setText(keyword);
        // Sends the keyboard's search action to the EditText inside the field, as pressing search
        // on the keyboard would.
        find(input, EditText.class).get(0).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle(100);
    }

    @Test
    public void editRoleAndPermissionsThenRemoveStaff() {
        StaffHomeFragment f = logInToStaffHome();
        // Row 0 is the logged-in user's own row, and its sheet hides the remove button.
        Dialog own = openRow(f, 0);
        assertEquals(View.GONE, own.findViewById(R.id.btn_remove).getVisibility());
        tap(own.findViewById(R.id.btn_close));

        Dialog edit = openRow(f, 1);
        assertEquals("Bob Ray", ((TextView) edit.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(List.of(6), ((StaffAuthEditDialog) edit).getStaffSelectedPermission());
        tap(edit.findViewById(R.id.btn_staff_classes)); // the last permission can't be unchecked
        // Bob starts with only permission 6, and tapping that permission leaves it set. Adding
        // newsletter then gives [6, 8] once the sheet is submitted.
        assertEquals(List.of(6), ((StaffAuthEditDialog) edit).getStaffSelectedPermission());
        tap(edit.findViewById(R.id.btn_staff_newsletter));
        tap(edit.findViewById(R.id.btn_submit));
        AppDriver.waitUntil(() -> !edit.isShowing(), 5000);
        Dialog again = openRow(f, 1);
        assertEquals(List.of(6, 8), ((StaffAuthEditDialog) again).getStaffSelectedPermission());
        tap(again.findViewById(R.id.layout_admin));
        tap(again.findViewById(R.id.btn_submit));
        // Choosing the admin layout and submitting changes the row's role to Administrator.
        AppDriver.waitUntil(() -> role(f, 1).equals("Administrator"), 5000);

        Dialog zoe = openRow(f, 2);
        tap(zoe.findViewById(R.id.btn_remove));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // Removal asks for confirmation first. After OK the list drops to two rows, and because
        // Bob is now an administrator, both counts read 2.
        AppDriver.waitUntil(() -> rowNames(f).size() == 2, 5000);
        assertEquals(List.of("You", "Bob Ray"), rowNames(f));
        AppDriver.waitUntil(() -> ((TextView) view(f, R.id.txt_admin_num)).getText().toString().equals("2"), 5000);
        assertEquals("2", ((TextView) view(f, R.id.txt_staff_num)).getText().toString());
    }

    /** Taps a staff row and waits for the edit sheet to show the loaded profile. */
    static Dialog openRow(Fragment f, int row) {
        // The dialog shown before the tap is kept so the wait can tell the new sheet from an older
        // one. The sheet counts as ready only once its name field has text.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(((ViewGroup) view(f, R.id.rv_data)).getChildAt(row));
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name)).length() > 0, 5000);
        return ShadowDialog.getLatestDialog();
    }

    static String role(Fragment f, int row) {
        return ((TextView) ((ViewGroup) view(f, R.id.rv_data)).getChildAt(row).findViewById(R.id.txt_role)).getText().toString();
    }

    /**
     * Reads the height the chart set on the bar's layout params, not a measured height.
     */
    static int height(BarChartView bar) { return bar.findViewById(R.id.view_bar).getLayoutParams().height; }

    static List<String> rowNames(Fragment f) {
        List<String> out = new ArrayList<>();
        ViewGroup rv = (ViewGroup) view(f, R.id.rv_data);
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        return out;
    }
}
