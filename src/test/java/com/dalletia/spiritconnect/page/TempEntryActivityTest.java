/*
 * Robolectric tests of the second launcher entry and the developer screens it leads to. The first
 * test starts the entry through the package's launcher intents, taps each of its buttons in turn
 * and checks which activity opens. The second starts the developer activities directly and checks
 * that each one draws. Screenshots are saved along the way.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.AppDriver.follow;
import static com.dalletia.spiritconnect.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The developer entry (second launcher) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempEntryActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        StandInServer server = StandInServer.start();
        try {
            server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
            // Ann is logged in first; the server runs for the whole test and is stopped in
            // finally.
            AppDriver.logIn("ann@example.com", "secret123");
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Index 1 picks the second launcher activity that the package manager returns for this
            // package.
            ResolveInfo dev = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(1);
            Activity entry = AppDriver.start(launcher.setClassName(dev.activityInfo.packageName, dev.activityInfo.name));
            assertEquals(TempEntryActivity.class, entry.getClass());
            AppDriver.savePng(entry, "temp-entry");

            // The two arrays pair by index: each button must open the screen at the same position.
            int[] buttons = {R.id.btn_goto_main, R.id.btn_goto_test, R.id.btn_goto_bluetooth, R.id.btn_goto_page_test, R.id.btn_goto_login};
            Class<?>[] screens = {MainActivity.class, TestActivity.class, BluetoothTestActivity.class, PageTestActivity.class, SplashActivity.class};
            for (int i = 0; i < buttons.length; i++) {
                tap(entry.findViewById(buttons[i]));
                // follow is given 3000 ms, and its result must be the screen paired with the
                // tapped button.
                assertEquals(screens[i], follow(entry, 3000).getClass());
            }
            assertTrue(entry.isFinishing()); // the login flow leaves no way back here
        } finally {
            server.stop();
        }
    }

    @Test
    public void developerScreensOpenAndDraw() {
        Activity test = start(TestActivity.class);
        AppDriver.savePng(test, "dev-test");
        // The label must show this fixed class name.
        assertEquals("測試教室", ((TextView) test.findViewById(R.id.txt_class_name)).getText().toString());
        tap(test.findViewById(R.id.btn_open_dialog));
        Dialog done = ShadowDialog.getLatestDialog();
        // The dialog must be both created and showing.
        assertTrue(done != null && done.isShowing());

        AppDriver.savePng(start(PageTestActivity.class), "dev-page-test");

        Activity coordinator = start(TestCoordinatorActivity.class);
        // A short idle lets pending work run before the screenshot and the visibility check.
        AppDriver.idle(100);
        AppDriver.savePng(coordinator, "dev-coordinator");
        assertEquals(View.VISIBLE, coordinator.findViewById(R.id.btn_change_cover).getVisibility()); // the bar opens expanded
    }

    /**
     * Starts the screen with an explicit intent built on the application context.
     */
    private static Activity start(Class<? extends Activity> screen) {
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }
}
