/*
 * Exercises BluetoothTestActivity against bikes added to StandInBikes: each test types a bike name
 * into the find field, taps the screen's buttons and then polls, through AppDriver.waitUntil, for
 * the bike's state, the newest alert's text or a message logged under the act_my_bluetooth tag.
 * The bikes are started before the activity and stopped after each test. alert() and logged() give
 * null or false until the app's background work lands, so each check after a tap polls rather than
 * reading once.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.AppDriver.tap;
import static com.dalletia.spiritconnect.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInBikes;
import com.dalletia.spiritconnect.ui.component.InputField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTestActivityTest {
    private StandInBikes bikes;
    private Activity screen;

    @Before
    public void start() {
        bikes = StandInBikes.start();
        screen = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BluetoothTestActivity.class));
    }

    @After
    public void stop() { bikes.stop(); }

    @Test
    public void findRenameReadLogSetLedReadDataDisconnect() {
        // The seeded odometer and workout numbers come back in the log: 120 and 3456 as hours and
        // distance, and 85, 210, 130 and 12 as PRM, Watts, HR and Level.
        StandInBikes.Bike bike = bikes.add("SB-01", "AA:BB:CC:00:00:01", "IC5")
                .errors(3, 7).odometer(120, 3456).workout(85, 210, 150, 12, 130, 9);
        // A second bike is present, so the find has to pick SB-01 by its name rather than take the
        // first bike seen.
        bikes.add("SB-09", "AA:BB:CC:00:00:09", "IC5");
        find("SB-01");
        waitUntil(bike::connected, 5000);
        assertEquals("找到machine!", alert());

        type(R.id.input_new_name, "SB-02");
        tap(screen.findViewById(R.id.btn_changeName));
        waitUntil(() -> "改名成功!".equals(alert()), 5000);
        assertEquals("SB-02", bike.name());
        // The rename drops the connection, so the bike is found again under its new name before
        // the next commands.
        assertFalse(bike.connected());

        find("SB-02");
        waitUntil(bike::connected, 5000);
        tap(screen.findViewById(R.id.btn_get_log));
        waitUntil(() -> logged("Request_ODO Reading distance:3456"), 5000);
        assertTrue(logged("Request_ODO Reading hours:120"));

        tap(screen.findViewById(R.id.btn_led_setting));
        waitUntil(() -> "LED 設定成功".equals(alert()), 5000);
        // The LED button is expected to write focus 3 and the values 51 and 80 to the bike.
        assertEquals(3, bike.ledFocus());
        assertArrayEquals(new int[] {51, 80}, bike.ledValues());

        tap(screen.findViewById(R.id.btn_get_specific_data));
        waitUntil(() -> logged("Watts:210"), 5000);
        assertTrue(logged("PRM:85") && logged("HR:130") && logged("Level:12"));

        tap(screen.findViewById(R.id.btn_stop_connect));
        // Disconnecting shows no alert to wait for, so half a second of idling is given before the
        // check.
        AppDriver.idle(500);
        assertFalse(bike.connected());
    }

    @Test
    public void gemBikeIsRenamedOnTheWriteItself() {
        StandInBikes.Bike bike = bikes.add("GB-01", "AA:BB:CC:00:00:02", "IC1000");
        // The GEM module box is checked before the find; this test asserts only the new name, not
        // a dropped connection.
        tap(screen.findViewById(R.id.cb_module_gem));
        find("GB-01");
        waitUntil(bike::connected, 5000);
        type(R.id.input_new_name, "GB-02");
        tap(screen.findViewById(R.id.btn_changeName));
        waitUntil(() -> "改名成功!".equals(alert()), 5000);
        assertEquals("GB-02", bike.name());
    }

    @Test
    public void ledSettingTheBikeDoesNotKeepIsReportedAsFailed() {
        // With ledMax(60) this bike does not keep the LED setting, and the app has to show the
        // failure alert instead of the success one.
        StandInBikes.Bike bike = bikes.add("SB-01", "AA:BB:CC:00:00:01", "IC5").ledMax(60);
        find("SB-01");
        waitUntil(bike::connected, 5000);
        tap(screen.findViewById(R.id.btn_led_setting));
        waitUntil(() -> "LED 失敗".equals(alert()), 5000);
    }

    @Test
    public void noBikeOfThatNameGivesUpAfterSixSeconds() {
        StandInBikes.Bike other = bikes.add("SB-01", "AA:BB:CC:00:00:01", "IC5");
        find("SB-77");
        waitUntil(() -> "無法連線!".equals(alert()), 10000); // the service times its scan by the wall clock
        assertFalse(other.connected());
    }

    @Test
    public void deniedLocationAsksToAllowPermissions() {
        // The screen asks for its three permissions when it starts, so the request is recorded
        // without any tap.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN), Arrays.asList(asked.requestedPermissions));
        // Only fine location is denied and the other two are granted; that is enough to bring up
        // the permissions dialog.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(screen.getString(R.string.permission_title), alert());
    }

    private void find(String name) {
        type(R.id.input_find_device_name, name);
        tap(screen.findViewById(R.id.btn_find_machine));
    }

    private void type(int id, String text) { ((InputField) screen.findViewById(id)).setText(text); }

    /**
     * Text of the newest dialog's message view, or null when no dialog was made or the newest one
     * is no longer showing, so a dismissed alert never matches.
     */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.txt_msg)).getText().toString();
    }

    /**
     * True only when a whole message under the act_my_bluetooth tag equals msg exactly.
     */
    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("act_my_bluetooth").stream().anyMatch(l -> l.msg.equals(msg));
    }
}
