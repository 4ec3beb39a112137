package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.MachineSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reaches the machine screens as a club administrator does: logged in, the home's Machines tab, the nav host's screens. */
final class MachineScreens {
    static final String EMAIL = "max@example.com", PASSWORD = "secret123";
    // MACs in the stand-in server's catalog: 00:01 CB1000 bike, 00:02 CT1000 treadmill, 00:03 CE1000 elliptical, 01:01 CB1000 bike
    static final String TREADMILL = "00:1A:2B:3C:00:02", ELLIPTICAL = "00:1A:2B:3C:00:03", BIKE = "00:1A:2B:3C:00:01", BIKE2 = "00:1A:2B:3C:01:01";

    private MachineScreens() { }

    /** An administrator account with a company and one club; returns the club's org_id. */
    static String club(StandInServer server) {
        server.createVerifiedAccount(EMAIL, PASSWORD, "Max", "Ray");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Android creates the manifest's providers at app start; Robolectric only on first use, and Picasso.get() needs its own
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalletia.spiritconnect.com.squareup.picasso");
        return MachineSeeds.club(server, EMAIL, "Downtown");
    }

    /** Takes back the Bluetooth permissions club() granted, so the next machine screen opened asks for them. */
    static void denyBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /** Answers the permission request the system shows as a user refusing all of it, and checks that the refusal is told once: no new request, the permission alert, which OK closes. */
    static void refusePermissions(FragmentActivity main) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        Intent shown = shadowOf(main).getNextStartedActivityForResult().intent;
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(main).receiveResult(shown, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        AppDriver.idle(100);
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        assertEquals(main.getString(R.string.permission_title), dialogText());
        tapOk();
    }

    static FragmentActivity logIn() { return (FragmentActivity) AppDriver.logIn(EMAIL, PASSWORD); }

    /** Taps the home's Machines tab and waits for its overview to load. */
    static MachineHomeFragment machinesTab(FragmentActivity main) {
        TabLayout tabs = main.findViewById(R.id.tab_home);
        AppDriver.tap(tabs.getTabAt(0).view);
        AppDriver.tap(tabs.getTabAt(2).view);
        Fragment home = screen(main);
        AppDriver.waitUntil(() -> home.getChildFragmentManager().findFragmentById(R.id.home_section) instanceof MachineHomeFragment
                && home.getChildFragmentManager().findFragmentById(R.id.home_section).getView().getAlpha() == 1, 10000);
        return (MachineHomeFragment) home.getChildFragmentManager().findFragmentById(R.id.home_section);
    }

    /** The nav host's current screen. */
    static Fragment screen(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T waitFor(FragmentActivity main, Class<T> type) {
        AppDriver.waitUntil(() -> type.isInstance(screen(main)) && screen(main).getView() != null, 10000);
        AppDriver.idle(300);
        return (T) screen(main);
    }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /** The text of the latest toast, alert or confirm ("" when none shows). */
    static String dialogText() {
        Dialog d = dialog();
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.txt_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    static void tapOk() { AppDriver.tap(dialog().findViewById(R.id.btn_ok)); }

    /** Taps into the field and types the text in place of what it held. */
    static void type(InputField field, String text) {
        EditText edit = AppDriver.find(field, EditText.class).get(0);
        AppDriver.tap(edit);
        edit.setText(text);
        AppDriver.idle(100);
    }

    /** Taps the option with that text in the latest option sheet. */
    static void pickOption(String text) {
        for (MenuOptionButton b : AppDriver.find(dialog().getWindow().getDecorView(), MenuOptionButton.class))
            if (text.equals(b.getOption().text)) { AppDriver.tap(b); return; }
        throw new AssertionError("no option " + text);
    }

    /** The texts of the given view in each shown row of the list, in order. */
    static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            out.add(v == null ? null : ((TextView) v).getText().toString());
        }
        return out;
    }
}
