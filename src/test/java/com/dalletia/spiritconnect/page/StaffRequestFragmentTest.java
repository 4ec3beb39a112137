/*
 * Robolectric tests of the join-request screen, opened from the request button on Ann's staff
 * overview. Requests are seeded on the server before login, then approved, rejected or edited
 * through the row buttons and dialogs. Each test also checks the outcome away from this screen.
 * The first logs in as the requesters to see where they land. The second opens Dee's permission
 * dialog from the staff overview.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.AppDriver.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.staff.StaffAuthEditDialog;
import com.dalletia.spiritconnect.ui.staff.StaffAuthRequestDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffRequestFragmentTest extends StaffTestBase {

    @Test
    public void approveOneRejectOneApproveAllThenApprovedUserWorksThere() {
        // Four verified accounts each ask to join with permissions 4 and 5, and their rows appear
        // in this order.
        for (String name : new String[] {"Dee", "Eve", "Fay", "Gus"})
            server.seedJoinRequest(club, server.createVerifiedAccount(name.toLowerCase() + "@example.com", "secret123", name, "Doe"), 4, 5);
        tap(view(logInToStaffHome(), R.id.btn_request));
        StaffRequestFragment f = waitFor(StaffRequestFragment.class);
        AppDriver.waitUntil(() -> names(f).size() == 4, 5000);
        // The badge shows the number of pending requests.
        assertEquals("4", ((TextView) view(f, R.id.txt_badge)).getText().toString());
        AppDriver.savePng(main, "staff-requests");

        // Approving removes the row, so row 0 becomes the next request: Dee is approved here and
        // Eve is rejected below.
        tap(row(f, 0).findViewById(R.id.btn_approve));
        AppDriver.waitUntil(() -> names(f).equals(List.of("Eve Doe", "Fay Doe", "Gus Doe")), 8000);
        tap(row(f, 0).findViewById(R.id.btn_reject));
        AppDriver.waitUntil(() -> names(f).equals(List.of("Fay Doe", "Gus Doe")), 8000);
        // Approve all handles the remaining two, Fay and Gus, which leaves the empty-state text
        // showing and hides the button.
        tap(view(f, R.id.btn_approve_all));
        AppDriver.waitUntil(() -> view(f, R.id.txt_no_new_request).getVisibility() == View.VISIBLE, 8000);
        assertEquals(View.GONE, view(f, R.id.btn_approve_all).getVisibility());
        tap(view(f, R.id.btn_back)); // no requests left: the overview drops its dot
        AppDriver.waitUntil(() -> home() instanceof StaffHomeFragment
                && view(home(), R.id.btn_request).findViewById(R.id.img_indicator).getVisibility() == View.GONE, 8000);

        // Dee, approved, now works for the club; Eve, rejected, does not
        main = AppDriver.logIn("dee@example.com", "secret123");
        // An approved member lands on the staff overview with the club's branch, seeded as
        // Downtown.
        AppDriver.waitUntil(() -> home() instanceof StaffHomeFragment, 10000);
        assertEquals("Downtown", ((TextView) main.findViewById(R.id.txt_club)).getText().toString());
        main = AppDriver.logIn("eve@example.com", "secret123");
        // A rejected requester has no club and lands on NoCompanyFragment.
        AppDriver.waitUntil(() -> home() instanceof NoCompanyFragment, 10000);
    }

    @Test
    public void approveThroughEditSendsOnlyTheChosenPermissions() {
        // This request asks for 4, 5 and 7.
        server.seedJoinRequest(club, server.createVerifiedAccount("dee@example.com", "secret123", "Dee", "Doe"), 4, 5, 7);
        tap(view(logInToStaffHome(), R.id.btn_request));
        StaffRequestFragment f = waitFor(StaffRequestFragment.class);
        AppDriver.waitUntil(() -> names(f).size() == 1, 5000);
        tap(row(f, 0).findViewById(R.id.btn_auth_edit));
        StaffAuthRequestDialog d = (StaffAuthRequestDialog) ShadowDialog.getLatestDialog();
        // The dialog preselects 5 and 7 but not 4.
        assertEquals(List.of(5, 7), d.getStaffSelectedPermission());
        // This tap leaves only 5 chosen, as the final check expects; the request is then submitted
        // with that set.
        tap(d.findViewById(R.id.btn_staff_member));
        tap(d.findViewById(R.id.btn_submit));
        AppDriver.waitUntil(() -> view(f, R.id.txt_no_new_request).getVisibility() == View.VISIBLE, 8000);

        tap(view(f, R.id.btn_back));
        // Helpers from StaffHomeFragmentTest read the overview rows and open a row's edit dialog.
        AppDriver.waitUntil(() -> home() instanceof StaffHomeFragment && StaffHomeFragmentTest.rowNames(home()).contains("Dee Doe"), 8000);
        StaffAuthEditDialog dee = (StaffAuthEditDialog) StaffHomeFragmentTest.openRow(home(), StaffHomeFragmentTest.rowNames(home()).indexOf("Dee Doe"));
        assertEquals(List.of(5), dee.getStaffSelectedPermission());
    }

    /**
     * getChildAt returns null for an index out of range.
     */
    static View row(StaffRequestFragment f, int i) { return ((ViewGroup) view(f, R.id.grid_request)).getChildAt(i); }

    /**
     * Collects names in grid order, read from each row's txt_name.
     */
    static List<String> names(StaffRequestFragment f) {
        List<String> out = new ArrayList<>();
        ViewGroup grid = (ViewGroup) view(f, R.id.grid_request);
        for (int i = 0; i < grid.getChildCount(); i++)
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        return out;
    }
}
