/*
 * Robolectric tests of the staff permission screen, reached by tapping the role count on Ann's
 * staff overview in the club that StaffTestBase seeds. The first test checks the total, the legend
 * of per-permission counts, the pie slice sizes and each group's members, then removes Zoe from
 * group 5 through edit mode. The second adds Zoe to group 6 through the assign screen. Groups are
 * found by their integer tag, and the static helpers read members, legend lines and pie pixels
 * straight from the fragment's views, so they can be polled inside waitUntil.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.AppDriver.find;
import static com.dalletia.spiritconnect.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.character.CharacterButton;
import com.dalletia.spiritconnect.ui.character.CharacterGroup;
import com.dalletia.spiritconnect.ui.component.LegendView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffPermissionFragmentTest extends StaffTestBase {

    @Test
    public void pieAndGroupsThenRemoveAMemberFromAGroup() {
        tap(view(logInToStaffHome(), R.id.layout_role_count));
        StaffPermissionFragment f = waitFor(StaffPermissionFragment.class);
        // Legend and groups fill in asynchronously, so both must be loaded before any assertion;
        // waiting on only one could read a half-built screen.
        AppDriver.waitUntil(() -> legend(f).size() == 5 && members(f, 5).size() == 1, 5000);
        AppDriver.savePng(main, "staff-permission");
        assertEquals("5", ((TextView) view(f, R.id.txt_permission_num)).getText().toString());
        assertEquals(List.of("1 Staff", "2 Equipment", "2 Classes", "2 Members", "1 Newsletter"), legend(f));
        // the pie is drawn from the counts: equipment (2) takes more of it than newsletter (1)
        assertTrue(pixels(f, R.color.Multi_02) > 1.5 * pixels(f, R.color.Multi_05));
        assertEquals(List.of("Ann Lee"), members(f, 4));
        assertEquals(List.of("Zoe Park"), members(f, 5));
        // Group 4 holds only the administrator and offers no edit button, unlike group 5.
        assertEquals(View.GONE, group(f, 4).findViewById(R.id.btn_edit).getVisibility());

        // Edit mode, a tap on the first member tile, then done removes Zoe; tiles skips buttons
        // without data, so index 0 is a member.
        tap(group(f, 5).findViewById(R.id.btn_edit));
        tap(tiles(f, 5).get(0));
        tap(group(f, 5).findViewById(R.id.btn_edit_done));
        // The group empties before the legend is rebuilt, so each is awaited in turn; the second
        // legend entry then drops from 2 to 1.
        AppDriver.waitUntil(() -> members(f, 5).isEmpty(), 5000);
        AppDriver.waitUntil(() -> legend(f).size() == 5, 5000);
        assertEquals("1 Equipment", legend(f).get(1));
    }

    @Test
    public void assignPermissionToStaffNotYetInTheGroup() {
        tap(view(logInToStaffHome(), R.id.layout_role_count));
        StaffPermissionFragment f = waitFor(StaffPermissionFragment.class);
        AppDriver.waitUntil(() -> members(f, 6).size() == 1, 5000);
        tap(group(f, 6).findViewById(R.id.btn_edit));
        // In edit mode the group also shows a button in Mode_Add, and tapping it opens the assign
        // screen for that group.
        for (CharacterButton b : find(group(f, 6), CharacterButton.class)) if (b.getMode() == CharacterButton.Mode_Add) tap(b);

        StaffPermissionAssignFragment a = waitFor(StaffPermissionAssignFragment.class);
        AppDriver.waitUntil(() -> !find(view(a, R.id.gridlayout_staff), CharacterButton.class).isEmpty(), 5000);
        assertEquals("Choose the staff who can manage Classes.", ((TextView) view(a, R.id.txt_desc)).getText().toString());
        // the administrator and Bob, who has the permission already, are not offered
        List<CharacterButton> offered = find(view(a, R.id.gridlayout_staff), CharacterButton.class);
        // Of the three accounts, only Zoe is left to offer.
        assertEquals(1, offered.size());
        assertEquals("Zoe Park", offered.get(0).getData().full_name);
        tap(offered.get(0));
        // The badge counts the staff selected so far.
        assertEquals("1", ((TextView) view(a, R.id.txt_badge)).getText().toString());
        tap(view(a, R.id.btn_grant_access));

        // f is still queried after this, so its view must be live again; requireView throws
        // otherwise.
        waitFor(StaffPermissionFragment.class);
        AppDriver.waitUntil(() -> members(f, 6).size() == 2 && legend(f).size() == 5, 5000);
        assertEquals(List.of("Zoe Park", "Bob Ray"), members(f, 6));
        assertEquals("3 Classes", legend(f).get(2));
    }

    /**
     * The code is autoboxed and matched against each view's tag with equals; if no group has that
     * tag, the result is null.
     */
    static CharacterGroup group(StaffPermissionFragment f, int code) { return view(f, R.id.layout_staff_group).findViewWithTag(code); }

    static List<CharacterButton> tiles(StaffPermissionFragment f, int code) {
        List<CharacterButton> out = new ArrayList<>();
        CharacterGroup g = group(f, code);
        // A missing group yields an empty list rather than an exception, so waitUntil can keep
        // polling before the group exists.
        if (g != null) for (CharacterButton b : find(g, CharacterButton.class)) if (b.getData() != null) out.add(b);
        return out;
    }

    static List<String> members(StaffPermissionFragment f, int code) {
        List<String> out = new ArrayList<>();
        for (CharacterButton b : tiles(f, code)) out.add(b.getData().full_name);
        return out;
    }

    /**
     * Each entry reads as count then type, e.g. "2 Equipment", in the order of the legend grid.
     */
    static List<String> legend(StaffPermissionFragment f) {
        List<String> out = new ArrayList<>();
        for (LegendView l : find(view(f, R.id.grid_permission_legend), LegendView.class))
            out.add(((TextView) l.findViewById(R.id.txt_num)).getText() + " " + ((TextView) l.findViewById(R.id.txt_type)).getText());
        return out;
    }

    /**
     * Draws the pie into an ARGB_8888 bitmap and counts the pixels exactly equal to the resolved
     * colour, alpha included. Blended edge pixels don't match, so the counts only roughly track
     * slice size. createBitmap throws unless the pie has been laid out with a non-zero size.
     */
    static int pixels(StaffPermissionFragment f, int colorRes) {
        View pie = view(f, R.id.piechart_permission);
        Bitmap b = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(b));
        int color = f.getResources().getColor(colorRes, null), n = 0;
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == color) n++;
        return n;
    }
}
