/*
 * Drives a club's machine log screen against a StandInServer and checks how it pages, splits
 * entries and reports inserted rows. Each test seeds a club, a machine and its log entries, logs
 * in, and opens the log through the Machines tab's analyze button and the log button. It then
 * reads the MachineLogRecycleAdapter that the screen installs. The first test does this inline,
 * and the later ones use openLog. Paging is driven by scrolling to the last row. Counts are read
 * from the adapter's new and archive sections, because it keeps entries in two groups.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.MachineScreens.BIKE;
import static com.dalletia.spiritconnect.page.MachineScreens.BIKE2;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.MachineSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.machine.MachineLogRecycleAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineLogFragmentTest {
    /**
     * A fresh server is started before each test and stopped after it, so seeded clubs and logs
     * never carry over between tests.
     */
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void clubLogLoadsPageByPageAsTheListIsScrolledToItsEnd() {
        String club = MachineScreens.club(server);
        // Twenty-five entries on one machine: more than the 20 that page 1 holds, so exactly one
        // more page of five exists.
        MachineSeeds.logs(server, MachineSeeds.machine(server, club, BIKE, 3, 40, 1, true), 25);
        FragmentActivity main = MachineScreens.logIn();
        AppDriver.tap(MachineScreens.machinesTab(main).getView().findViewById(R.id.btn_analyze));
        AppDriver.tap(MachineScreens.waitFor(main, MachineAnalyzeFragment.class).getView().findViewById(R.id.layout_btn_log));

        View page = MachineScreens.waitFor(main, MachineLogFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rv_data);
        AppDriver.waitUntil(() -> list.getAdapter() != null, 10000);
        MachineLogRecycleAdapter logs = (MachineLogRecycleAdapter) list.getAdapter();
        AppDriver.savePng(main, "machine-log");
        // Only page 1 is in before any scrolling. New and archived entries are summed because the
        // adapter splits them into two sections.
        assertEquals(20, logs.getNewCount() + logs.getArchiveCount());
        list.smoothScrollToPosition(logs.getItemCount() - 1);
        // Scrolling to the last row, the loading row, asks for page 2, which brings the remaining
        // five entries.
        AppDriver.waitUntil(() -> logs.getNewCount() + logs.getArchiveCount() == 25, 10000);
        list.smoothScrollToPosition(logs.getItemCount() - 1);   // past the end: page 3 answers 404
        AppDriver.idle(2000);
        assertEquals(25, logs.getNewCount() + logs.getArchiveCount());
        // The failed page 3 must not drop the 25 entries already listed, and it must not bring up
        // the not-found image.
        assertEquals(View.GONE, page.findViewById(R.id.img_not_found).getVisibility());
    }

    /** Opens the club's log from the Machines tab and returns its list once page 1 is in. */
    private static RecyclerView openLog(FragmentActivity main) {
        AppDriver.tap(MachineScreens.machinesTab(main).getView().findViewById(R.id.btn_analyze));
        AppDriver.tap(MachineScreens.waitFor(main, MachineAnalyzeFragment.class).getView().findViewById(R.id.layout_btn_log));
        RecyclerView list = MachineScreens.waitFor(main, MachineLogFragment.class).getView().findViewById(R.id.rv_data);
        AppDriver.waitUntil(() -> list.getAdapter() != null, 10000);
        return list;
    }

    @Test
    public void archiveSectionShowsTheArchivedEntriesWhenNewOnesAreListedAbove() {
        String club = MachineScreens.club(server);
        // Two bikes on one club, so a new entry can come from the second bike while the first
        // bike's two entries are already archived.
        String bike = MachineSeeds.machine(server, club, BIKE, 3, 40, 1, true), bike2 = MachineSeeds.machine(server, club, BIKE2, 3, 40, 1, true);
        MachineSeeds.logs(server, bike, 2);
        FragmentActivity main = MachineScreens.logIn();
        RecyclerView list = openLog(main);      // listed once: both are archived from now on
        RecyclerView.Adapter<?> first = list.getAdapter();
        MachineSeeds.logs(server, bike2, 1);
        InputField search = MachineScreens.screen(main).getView().findViewById(R.id.input_search);
        AppDriver.find(search, EditText.class).get(0).onEditorAction(EditorInfo.IME_ACTION_SEARCH);   // searched again, empty
        // The empty search installs a new adapter. The identity check keeps the old adapter's rows
        // from satisfying the wait, and six is the count of the rows the existing comment below
        // lists.
        AppDriver.waitUntil(() -> list.getAdapter() != first && list.getAdapter().getItemCount() == 6, 10000);
        AppDriver.idle(300);

        // Messages name each machine by the nickname the server holds, read back here. The
        // archived pair lists the later-seeded 0x02 above 0x01.
        String bikeNick = MachineSeeds.state(server, bike).nickname(), bike2Nick = MachineSeeds.state(server, bike2).nickname();
        // new title, the new entry, archive title, the two archived entries, loading row
        assertEquals(Arrays.asList(null, "Error code 0x01 reported by " + bike2Nick, null,
                        "Error code 0x02 reported by " + bikeNick, "Error code 0x01 reported by " + bikeNick, null),
                MachineScreens.column(list, R.id.txt_log_msg));
    }

    @Test
    public void laterPageIsToldToTheListAsInsertedRows() {
        String club = MachineScreens.club(server);
        MachineSeeds.logs(server, MachineSeeds.machine(server, club, BIKE, 3, 40, 1, true), 25);
        FragmentActivity main = MachineScreens.logIn();
        RecyclerView list = openLog(main);
        MachineLogRecycleAdapter logs = (MachineLogRecycleAdapter) list.getAdapter();
        // Attached once page 1 is in. After page 2 arrives, its count must equal the adapter's
        // item count.
        AppDriver.RowsTold told = new AppDriver.RowsTold(logs);
        list.smoothScrollToPosition(logs.getItemCount() - 1);
        AppDriver.waitUntil(() -> logs.getNewCount() + logs.getArchiveCount() == 25, 10000);
        // A short idle lets the last change notices reach the observer before the counts are
        // compared.
        AppDriver.idle(300);
        assertEquals(logs.getItemCount(), told.count);
    }
}
