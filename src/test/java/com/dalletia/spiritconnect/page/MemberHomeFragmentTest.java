/*
 * Tests the member overview, search and removal screens of a club. MemberTestBase supplies the
 * server, clubId, main and the helpers used here. Each test seeds members with join times, opens
 * the members screen and polls the shown totals, bar chart and list until they match. barHeight
 * reads one bar of the monthly chart.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.InputField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDateTime;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberHomeFragmentTest extends MemberTestBase {

    private static int barHeight(LinearLayout chart, int i) {
        View bar = chart.getChildAt(i).findViewById(R.id.view_bar);
        // A bar that is not visible counts as height 0, whatever its layout height holds.
        return bar.getVisibility() == View.VISIBLE ? bar.getLayoutParams().height : 0;
    }

    @Test
    public void overviewShowsTotalsMonthlyBarsSortedListAndRemovesAMember() {
        server.seedMember(clubId, "Zoe", "Park", LocalDateTime.now());
        // Two members join this month and one two months ago, so the total is 3 and this month
        // shows +2.
        server.seedMember(clubId, "Bob", "Ray", LocalDateTime.now().minusMonths(2));
        server.seedMember(clubId, "Cid", "Moe", LocalDateTime.now());
        Fragment members = openMembers();
        AppDriver.waitUntil(() -> text(members, R.id.txt_member_num).equals("3"), 10000);
        assertEquals("+2", text(members, R.id.txt_member_this_month_num));
        LinearLayout chart = view(members, R.id.layout_bar_chart);
        // The chart has six month columns, and the assertions put this month last. With index 5 at
        // this month and index 3 two months back, 2 members give a bar twice as tall as 1, and
        // last month at index 4 is empty.
        AppDriver.waitUntil(() -> chart.getChildCount() == 6, 5000);
        assertTrue(barHeight(chart, 3) > 0);
        assertEquals(2 * barHeight(chart, 3), barHeight(chart, 5));
        assertEquals(0, barHeight(chart, 4));

        RecyclerView list = view(members, R.id.rv_member);
        AppDriver.waitUntil(() -> rows(list, R.id.txt_name).size() == 3, 5000);
        // The default order is alphabetical by name.
        assertEquals(List.of("Bob Ray", "Cid Moe", "Zoe Park"), rows(list, R.id.txt_name));
        AppDriver.tap(view(members, R.id.btn_sort));
        pickOption(main.getString(R.string.sort_by_last_join));
        AppDriver.waitUntil(() -> rows(list, R.id.txt_name).get(0).equals("Cid Moe"), 5000);
        // By last join, Cid, seeded after Zoe, comes first, and Bob, who joined two months ago,
        // comes last.
        assertEquals(List.of("Cid Moe", "Zoe Park", "Bob Ray"), rows(list, R.id.txt_name));
        AppDriver.savePng(main, "member-home");

        // The second row, Zoe Park, is removed through the row's option sheet and a confirm.
        AppDriver.tap(list.getChildAt(1));
        pickOption(main.getString(R.string.member_remove));
        tapInDialog(R.id.btn_ok);
        AppDriver.waitUntil(() -> text(members, R.id.txt_member_num).equals("2"), 10000);
        AppDriver.waitUntil(() -> rows(list, R.id.txt_name).size() == 2, 5000);
        assertEquals(List.of("Cid Moe", "Bob Ray"), rows(list, R.id.txt_name));
    }

    @Test
    public void searchFindsMembersByNameOrShowsNoneFound() {
        server.seedMember(clubId, "Zoe", "Park", LocalDateTime.now());
        server.seedMember(clubId, "Bob", "Ray", LocalDateTime.now());
        Fragment members = openMembers();
        AppDriver.tap(view(members, R.id.btn_search));
        Fragment search = waitFor(R.id.nav_member_search);
        InputField field = view(search, R.id.input_search);
        RecyclerView list = view(search, R.id.rv_data);
        submit(field, "PAR");
        // "PAR" matches "Zoe Park" whatever the case, and the field's message starts with the
        // match count.
        AppDriver.waitUntil(() -> msg(field).startsWith("1 "), 10000);
        assertEquals(List.of("Zoe Park"), rows(list, R.id.txt_name));
        submit(field, "xyz");
        AppDriver.waitUntil(() -> msg(field).startsWith("0 "), 10000);
        // With no match the not-found picture shows and the list is hidden.
        assertEquals(View.VISIBLE, view(search, R.id.img_not_found).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void removingTheLastMemberEmptiesTheOverview() {
        server.seedMember(clubId, "Zoe", "Park", LocalDateTime.now());
        Fragment members = openMembers();
        RecyclerView list = view(members, R.id.rv_member);
        AppDriver.waitUntil(() -> rows(list, R.id.txt_name).size() == 1, 10000);
        AppDriver.tap(list.getChildAt(0));
        pickOption(main.getString(R.string.member_remove));
        tapInDialog(R.id.btn_ok);
        AppDriver.waitUntil(() -> text(members, R.id.txt_member_num).equals("0"), 10000);
        AppDriver.waitUntil(() -> list.getVisibility() == View.GONE, 10000);
        // With no members left, the this-month count reads "0" with no plus sign.
        assertEquals("0", text(members, R.id.txt_member_this_month_num));
    }
}
