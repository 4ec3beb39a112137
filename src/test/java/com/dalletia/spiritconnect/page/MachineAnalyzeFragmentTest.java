/*
 * Opens the machine analytics screen from the Machines tab and checks what it draws from the
 * seeded machines. MachineScreens.club creates the administrator and the club, MachineSeeds adds
 * three machines before log-in, and the test then taps btn_analyze on the overview. It waits until
 * both the legend and the chart list hold one entry per machine type before asserting. texts joins
 * a legend entry's labels so that each entry can be compared as one string.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.MachineScreens.BIKE;
import static com.dalletia.spiritconnect.page.MachineScreens.BIKE2;
import static com.dalletia.spiritconnect.page.MachineScreens.TREADMILL;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.MachineSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.LegendView;
import com.dalletia.spiritconnect.ui.machine.MachineAnalyzeChart;
import com.dalletia.spiritconnect.ui.machine.MachineBarChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineAnalyzeFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void analyticsShowUsageShareChartsPerTypeAndWarningDot() {
        String club = MachineScreens.club(server);
        MachineSeeds.machine(server, club, TREADMILL, 30, 500, 1, false);
        // The two bike MACs count as one Bike type, so the legend sums them: 4 + 6 = 10 against
        // the treadmill's 30, giving 30/40 = 75% and 10/40 = 25%. This bike is the only machine
        // seeded with true, and the log indicator checked at the end is visible.
        MachineSeeds.machine(server, club, BIKE, 4, 90, 1, true);
        MachineSeeds.machine(server, club, BIKE2, 6, 110, 1, false);
        FragmentActivity main = MachineScreens.logIn();
        AppDriver.tap(MachineScreens.machinesTab(main).getView().findViewById(R.id.btn_analyze));

        View page = MachineScreens.waitFor(main, MachineAnalyzeFragment.class).getView();
        ViewGroup legend = page.findViewById(R.id.grid_legend), charts = page.findViewById(R.id.layout_machine_analyze);
        // Both containers fill asynchronously; waiting for two children in each keeps the
        // assertions off a half-built page.
        AppDriver.waitUntil(() -> legend.getChildCount() == 2 && charts.getChildCount() == 2, 10000);
        AppDriver.savePng(main, "machine-analytics");
        assertEquals("2", ((TextView) page.findViewById(R.id.txt_machine_type_num)).getText().toString());
        assertEquals(List.of("Treadmill 30 75%", "Bike 10 25%"), List.of(texts(legend.getChildAt(0)), texts(legend.getChildAt(1))));
        for (int i = 0; i < 2; i++)   // usage hours and distance for each type
            assertEquals(2, AppDriver.find(charts.getChildAt(i), MachineBarChart.class).size());
        assertEquals(0, ((MachineAnalyzeChart) charts.getChildAt(0)).getMachineType());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_log_indicator).getVisibility());
    }

    private static String texts(View legendView) {
        LegendView l = (LegendView) legendView;
        List<String> out = new ArrayList<>();
        // Labels are read in type, number and unit order and joined with single spaces, so
        // "Treadmill", "30" and "75%" become "Treadmill 30 75%".
        for (int id : new int[] {R.id.txt_type, R.id.txt_num, R.id.txt_unit}) out.add(((TextView) l.findViewById(id)).getText().toString());
        return String.join(" ", out);
    }
}
