/*
 * Tests the company screen under Robolectric, against a StandInServer started for each test. It
 * covers an owner's view with clubs and edit controls, a staff member's read-only view, and
 * uploading a logo from the gallery and a cover from the camera. The static helpers go,
 * companyFromSettings, rows and option drive navigation, list reading and option sheets, and
 * ClubInfoFragmentTest imports several of them. The uploads are completed by handing results back
 * through Robolectric's ShadowActivity and then comparing the bytes the server stored.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.UploadImage;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
        // FileProvider keeps its roots per process, but each test has its own data folder
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() { server.stop(); }

    /** Goes where a screen's button would: the action with one string argument; returns the new screen's view. */
    static View go(Activity main, int action, String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        // Navigates straight through the NavController instead of tapping, with a single string
        // argument. The fixed idle lets the new fragment create its view before it is returned.
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(action, args);
        AppDriver.idle(300);
        return AppDriver.screen(main).getView();
    }

    /** Opens the user's first company from the settings list; returns the company screen. */
    static View companyFromSettings(Activity main) {
        AppDriver.tap(main.findViewById(R.id.nav_setting));
        View settings = AppDriver.screen(main).getView();
        // Tapping the my-company row fills a company list inside the same settings view, so the
        // list is read from that view.
        AppDriver.tap(settings.findViewById(R.id.layout_my_comp));
        LinearLayout list = settings.findViewById(R.id.layout_comp_list);
        // The test waits for exactly one company; a user with none or with several would time out
        // here.
        AppDriver.waitUntil(() -> list.getChildCount() == 1, 10000);
        AppDriver.tap(list.getChildAt(0));
        return AppDriver.screen(main).getView();
    }

    /** Texts of the views with that id in the list, once it has count rows. */
    static List<String> rows(RecyclerView rv, int id, int count) {
        // Both the adapter count and the laid-out child count must equal count, so rows that are
        // not yet bound are never read. A list with more rows times out rather than being cut
        // short.
        AppDriver.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count, 10000);
        List<String> out = new ArrayList<>();
        // Children are read in layout order, which is the order on screen, for example Downtown
        // then Harbour.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * Uses the same value matching as CompanyCreateFragmentTest.choose, but on an option sheet
     * that is already open as the latest dialog.
     */
    static void option(String value) {
        for (MenuOptionButton b : AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), MenuOptionButton.class))
            if (b.getOption() != null && value.equals(b.getOption().value)) AppDriver.tap(b);
    }

    @Test
    public void ownerOpensTheCompanyFromSettingsWithItsClubs() {
        String olga = server.createVerifiedAccount("olga@example.com", "secret123", "Olga", "Owner");
        String company = server.seedOrg(null, olga, "Iron Gym", null);
        server.seedOrg(company, olga, "Harbour", "Keelung");
        server.seedOrg(company, olga, "Downtown", "Taipei");
        Activity main = AppDriver.logIn("olga@example.com", "secret123");
        View view = companyFromSettings(main);
        // The clubs are seeded Harbour then Downtown but are expected to be listed Downtown then
        // Harbour.
        assertEquals(List.of("Downtown", "Harbour"), rows(view.findViewById(R.id.rv_club), R.id.txt_club_name, 2));
        AppDriver.savePng(main, "company-owner");
        assertEquals("Iron Gym", ((TextView) view.findViewById(R.id.txt_comp_name)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_goto_edit).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_club_new).getVisibility());
    }

    @Test
    public void staffWhoIsNoAdministratorSeesItReadOnly() {
        String olga = server.createVerifiedAccount("olga@example.com", "secret123", "Olga", "Owner");
        String company = server.seedOrg(null, olga, "Iron Gym", null);
        String sam = server.createVerifiedAccount("sam@example.com", "secret123", "Sam", "Staff");
        // Sam is linked only to the Harbour club through seedJob, and the company screen is then
        // expected to hide its edit controls from him.
        server.seedJob(server.seedOrg(company, olga, "Harbour", "Keelung"), sam, 4);
        Activity staff = AppDriver.logIn("sam@example.com", "secret123");
        View view = go(staff, R.id.action_to_my_comp, "org_id", company);
        assertEquals(List.of("Harbour"), rows(view.findViewById(R.id.rv_club), R.id.txt_club_name, 1));
        AppDriver.savePng(staff, "company-staff");
        assertEquals(View.GONE, view.findViewById(R.id.btn_goto_edit).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_change_cover).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_club_new).getVisibility());
        // For this user the logo is in mode 2, while the upload test below waits for mode 1 after
        // saving.
        assertEquals(2, ((UploadImage) view.findViewById(R.id.upload_logo)).getMode());
    }

    @Test
    public void logoFromGalleryAndCoverFromCamera() throws Exception {
        String olga = server.createVerifiedAccount("olga@example.com", "secret123", "Olga", "Owner");
        String company = server.seedOrg(null, olga, "Iron Gym", null);
        // Robolectric installs no manifest providers; Picasso gets its context from this one
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalletia.spiritconnect.com.squareup.picasso");
        Activity main = AppDriver.logIn("olga@example.com", "secret123");
        // The shadow records the activities started for a result and lets the test deliver their
        // results.
        ShadowActivity device = shadowOf(main);
        View view = go(main, R.id.action_to_my_comp, "org_id", company);
        UploadImage logo = view.findViewById(R.id.upload_logo);
        TextView name = view.findViewById(R.id.txt_comp_name);
        AppDriver.waitUntil(() -> "Iron Gym".equals(name.getText().toString()), 10000);

        AppDriver.tap(logo);
        option("Photo");
        // Choosing "Photo" starts a gallery pick; its intent is taken from the shadow instead of
        // being run.
        Intent pick = device.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(main.getCacheDir(), "logo.png");
        // Four known bytes are written to a cache file, and its file Uri is returned as the pick's
        // data, so the upload can be compared byte for byte.
        byte[] logoBytes = {1, 2, 3, 4};
        Files.write(picture.toPath(), logoBytes);
        device.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Mode 1 is awaited as the sign that the upload finished; the server must then hold
        // exactly these bytes as the logo.
        AppDriver.waitUntil(() -> logo.getMode() == 1, 10000);
        assertArrayEquals(logoBytes, server.orgImage(company, "logo"));

        AppDriver.tap(view.findViewById(R.id.btn_change_cover));
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof CompanyChangeCoverFragment, 10000);
        View cover = AppDriver.screen(main).getView();
        AppDriver.tap(cover.findViewById(R.id.layout_upload));
        option("Camera");
        Intent shoot = device.getNextStartedActivityForResult().intent;
        // The camera intent carries an output Uri; the cover bytes are written to the file of that
        // name under files/images, and the result comes back OK with no data.
        Uri out = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] coverBytes = {5, 6, 7};
        Files.write(new File(new File(main.getFilesDir(), "images"), out.getLastPathSegment()).toPath(), coverBytes);
        device.receiveResult(shoot, Activity.RESULT_OK, null);
        // The pause lets the cover screen take in the result before save is tapped.
        AppDriver.idle(300);
        AppDriver.tap(cover.findViewById(R.id.btn_save));
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof CompanyFragment, 10000);
        // Saving returns to CompanyFragment, after which the server must hold the three cover
        // bytes.
        assertArrayEquals(coverBytes, server.orgImage(company, "cover"));
    }
}
