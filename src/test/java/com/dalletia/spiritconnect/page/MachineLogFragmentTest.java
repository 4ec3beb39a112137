package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.MachineScreens.BIKE;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.MachineSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.machine.MachineLogRecycleAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineLogFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void clubLogLoadsPageByPageAsTheListIsScrolledToItsEnd() {
        String club = MachineScreens.club(server);
        // 25 logs for one machine: a full first page of 20 and a partial second page of 5.
        MachineSeeds.logs(server, MachineSeeds.machine(server, club, BIKE, 3, 40, 1, true), 25);
        FragmentActivity main = MachineScreens.logIn();
        AppDriver.tap(MachineScreens.machinesTab(main).getView().findViewById(R.id.btn_analyze));
        AppDriver.tap(MachineScreens.waitFor(main, MachineAnalyzeFragment.class).getView().findViewById(R.id.layout_btn_log));

        View page = MachineScreens.waitFor(main, MachineLogFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rv_data);
        AppDriver.waitUntil(() -> list.getAdapter() != null, 10000);
        MachineLogRecycleAdapter logs = (MachineLogRecycleAdapter) list.getAdapter();
        AppDriver.savePng(main, "machine-log");
        // The first page holds 20 entries, split between new and archive.
        assertEquals(20, logs.getNewCount() + logs.getArchiveCount());
        list.smoothScrollToPosition(logs.getItemCount() - 1);
        // Scrolling to the end loads page 2, bringing the total to 25.
        AppDriver.waitUntil(() -> logs.getNewCount() + logs.getArchiveCount() == 25, 10000);
        list.smoothScrollToPosition(logs.getItemCount() - 1);   // past the end: page 3 answers 404
        // Page 3 answers 404 and ends paging. Idling gives any further load time to show before
        // the checks.
        AppDriver.idle(2000);
        assertEquals(25, logs.getNewCount() + logs.getArchiveCount());
        // A 404 on a later page must not show the not-found image over entries already loaded.
        assertEquals(View.GONE, page.findViewById(R.id.img_not_found).getVisibility());
    }
}
