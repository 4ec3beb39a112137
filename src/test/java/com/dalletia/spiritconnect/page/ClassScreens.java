package com.dalletia.spiritconnect.page;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;

/** Gets a club's staff member to the class screens: logs in, opens the Classes tab, reads the screen shown. */
final class ClassScreens {
    private ClassScreens() { }

    /** Logs in through the login screen (Bluetooth permissions granted, as the user would) and opens home's Classes tab. */
    static MainActivity openClasses(String email, String password) {
        // Granted before login so no Bluetooth permission dialog interrupts. Location is not
        // granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Fails if login does not land on MainActivity.
        MainActivity main = (MainActivity) AppDriver.logIn(email, password);
        AppDriver.idle(300);
        HomeFragment home = (HomeFragment) screen(main);
        ((TabLayout) home.getView().findViewById(R.id.tab_home)).getTabAt(3).select();
        AppDriver.idle(300);
        return main;
    }

    /** The fragment the nav host shows. */
    static Fragment screen(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Idles until the nav host shows a fragment of that type (server calls land meanwhile) and returns it. */
    static <T extends Fragment> T waitFor(Activity main, Class<T> type) {
        // Requires the type and the resumed state. The 300 ms after lets its first server results
        // land.
        AppDriver.waitUntil(() -> type.isInstance(screen(main)) && screen(main).isResumed(), 10000);
        AppDriver.idle(300);
        return type.cast(screen(main));
    }

    static NavController nav(Activity main) { return Navigation.findNavController(main, R.id.nav_host_fragment); }

    /** Taps the class card at that place in the Classes tab's grid and waits for the class's profile to load. */
    static ClassesProfileFragment openProfile(MainActivity main, int index) {
        GridView grid = screen(main).getView().findViewById(R.id.gv_data);
        // The index is 0-based and counts only the cards the GridView has laid out.
        AppDriver.waitUntil(() -> grid.getChildCount() > index, 10000);
        AppDriver.tap(grid.getChildAt(index).findViewById(R.id.layout_main));
        ClassesProfileFragment profile = waitFor(main, ClassesProfileFragment.class);
        TextView name = profile.getView().findViewById(R.id.txt_class_name);
        AppDriver.waitUntil(() -> name.length() > 0, 5000); // its saves need the loaded detail
        return profile;
    }

    /** n Spirit bikes (MAC 00:1A:2B:3C:02:0n, nickname BIKE0n) registered at the club; returns their machine ids. */
    static String[] bikes(StandInServer server, String club, int n) {
        String[] ids = new String[n];
        for (int i = 1; i <= n; i++) {
            // The catalog entry comes first, then the machine under the same MAC. The last MAC
            // byte is hex: i = 10 gives "0A" and nickname BIKE10.
            server.addCatalogMachine(String.format("00:1A:2B:3C:02:%02X", i), "CB1000");
            ids[i - 1] = server.seedMachine(club, String.format("00:1A:2B:3C:02:%02X", i), String.format("BIKE%02d", i));
        }
        return ids;
    }
}
