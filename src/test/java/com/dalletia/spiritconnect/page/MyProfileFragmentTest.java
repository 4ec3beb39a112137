/*
 * Exercises the My profile screen and the screens it opens, reached by logging in and going
 * through settings. The tests edit the name, switch the photo to a preset, a camera picture or a
 * gallery pick, change the password and delete the account. Camera and gallery intents are
 * answered through the activity's shadow. Each result is checked in the saved login read through
 * SharedUtil and, where it matters, by logging in again or fetching the photo URL, so the server's
 * copy is checked as well.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.HomeSeeds;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.ProfileImgButton;
import com.dalletia.spiritconnect.utils.SharedUtil;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() {
        // Each test gets a fresh server with Ann's verified account.
        server = StandInServer.start();
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        // Android starts the manifest's providers with the process; Picasso.get() needs its one
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FileProvider keeps its roots per process, but each test has its own data folder
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() { server.stop(); }

    /** Logs in, opens settings, then My profile. */
    private static Activity openProfile(String email) {
        // Uses the same settings entry as the settings tests, then taps the profile row.
        Activity main = SettingFragmentTest.openSettings(email);
        AppDriver.tap(AppDriver.screen(main).getView().findViewById(R.id.layout_profile));
        AppDriver.idle(300);
        // Fails at once if the tap did not open MyProfileFragment.
        assertTrue(AppDriver.screen(main) instanceof MyProfileFragment);
        return main;
    }

    /**
     * Looks the id up in whatever fragment the activity shows now, so after navigating it finds
     * the new screen's views.
     */
    private static View view(Activity main, int id) { return AppDriver.screen(main).getView().findViewById(id); }

    /**
     * Confirms the latest dialog and idles 100 ms so its click handling runs.
     */
    private static void tapDialogOk() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_ok).performClick();
        AppDriver.idle(100);
    }

    @Test
    public void changeNameSavedAndShownAfterRefresh() {
        Activity main = openProfile("ann@example.com");
        InputField first = (InputField) view(main, R.id.input_first_name);
        // An empty first name is refused on save with the form_first_msg_enter error.
        first.setText("");
        AppDriver.tap(view(main, R.id.btn_save));
        assertEquals(main.getString(R.string.form_first_msg_enter), LoginActivityTest.errorOf(first));

        first.setText("Anna");
        AppDriver.tap(view(main, R.id.btn_save));
        // The header joins first and last name, so "Anna Lee" shows that the save came back.
        AppDriver.waitUntil(() -> "Anna Lee".equals(((TextView) view(main, R.id.txt_name)).getText().toString()), 5000);
        assertEquals("Anna", new SharedUtil(main).getAuth().first_name);
        // The save button hides once the change is saved.
        assertEquals(View.GONE, view(main, R.id.btn_save).getVisibility());
        // saved on the server: a new log-in gets it
        assertEquals("Anna", new SharedUtil(AppDriver.logIn("ann@example.com", "secret123")).getAuth().first_name);
    }

    @Test
    public void changePhotoToPresetThenToCameraPicture() throws Exception {
        Activity main = openProfile("ann@example.com");
        // upload_avatar opens ChangeMyProfileFragment, whose preset tiles are ProfileImgButtons
        // found by photo name.
        AppDriver.tap(view(main, R.id.upload_avatar));
        assertTrue(AppDriver.screen(main) instanceof ChangeMyProfileFragment);
        ProfileImgButton m05 = AppDriver.find(view(main, R.id.grid_avatar), ProfileImgButton.class).stream()
                .filter(b -> "m05".equals(b.getPhotoName())).findFirst().get();
        AppDriver.tap(m05);
        AppDriver.tap(view(main, R.id.btn_save));
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof MyProfileFragment, 5000);
        // The stored name adds ".png" to the tile's name: "m05" is saved as "m05.png".
        assertEquals("m05.png", new SharedUtil(main).getAuth().default_photo_name);

        // a picture from the camera: the test is the camera app and writes the picture it was given
        AppDriver.tap(view(main, R.id.upload_avatar));
        AppDriver.tap(view(main, R.id.layout_open_camera));
        // The camera intent carries EXTRA_OUTPUT, the URI the app expects the picture at; the test
        // writes the bytes there itself through the content resolver.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        try (OutputStream out = main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture);
        }
        // The result has no data intent, since the picture is already at the output URI.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        AppDriver.idle(300);
        AppDriver.tap(view(main, R.id.btn_save));
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof MyProfileFragment, 5000);
        // Fetching photo_url and comparing every byte shows the exact written picture was uploaded
        // and served back.
        String url = new SharedUtil(main).getAuth().photo_url;
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void changePasswordChecksBothFieldsThenNewOneLogsIn() {
        Activity main = openProfile("ann@example.com");
        AppDriver.tap(view(main, R.id.btn_change_pwd));
        assertTrue(AppDriver.screen(main) instanceof ChangePwdFragment);
        InputField old = (InputField) view(main, R.id.input_old_pwd), neu = (InputField) view(main, R.id.input_new_pwd);
        // With the old password empty and "short" as the new one, both errors show in one pass:
        // one asks for the password, the other says the new one is not valid.
        neu.setText("short");
        AppDriver.tap(view(main, R.id.btn_update));
        assertEquals(main.getString(R.string.form_pwd_msg_enter), LoginActivityTest.errorOf(old));
        assertEquals(main.getString(R.string.form_pwd_msg_novaild), LoginActivityTest.errorOf(neu));

        old.setText("secret123");
        neu.setText("newpass456");
        AppDriver.tap(view(main, R.id.btn_update));
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof MyProfileFragment, 5000);
        // Reaching MainActivity with the new password shows the server kept the change.
        assertEquals(MainActivity.class, AppDriver.logIn("ann@example.com", "newpass456").getClass());
    }

    @Test
    public void deleteAccountRefusedForOwnerElseConfirmedAndDeleted() {
        server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Ray");
        // Bob owns a company, so deleting his account is refused with the owner message and only
        // an OK to close it.
        HomeSeeds.company(server, "bob@example.com", "Bob Gyms", "Downtown");
        Activity owner = openProfile("bob@example.com");
        AppDriver.tap(view(owner, R.id.btn_del_account));
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(owner.getString(R.string.profile_delete_is_owner_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        tapDialogOk();

        Activity main = openProfile("ann@example.com");
        AppDriver.tap(view(main, R.id.btn_del_account));
        // Ann owns nothing, so she gets a confirm dialog, told apart by its cancel button.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null, 5000);
        tapDialogOk();
        // Deleting leads to SplashActivity with the saved login gone, then on to LoginActivity.
        Activity splash = AppDriver.follow(main, 5000);
        assertEquals(SplashActivity.class, splash.getClass());
        assertNull(new SharedUtil(splash).getAuth());
        assertEquals(LoginActivity.class, AppDriver.follow(splash, 5000).getClass());
        // Logging in with the old details now returns null.
        assertNull(AppDriver.logIn("ann@example.com", "secret123"));
    }

    @Test
    public void presetPickedAfterAPictureIsTheOneSaved() throws Exception {
        Activity main = openProfile("ann@example.com");
        AppDriver.tap(view(main, R.id.upload_avatar));
        AppDriver.tap(view(main, R.id.layout_open_album));
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        File picture = new File(main.getCacheDir(), "me.png");
        java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The gallery pick is answered with a cache-folder file URI holding three bytes.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.idle(300);
        // Picking the first preset after the picture replaces it: the save keeps no photo_url and
        // stores that tile's name, d01.png.
        AppDriver.tap(AppDriver.find(view(main, R.id.grid_avatar), ProfileImgButton.class).get(0));
        AppDriver.tap(view(main, R.id.btn_save));
        AppDriver.waitUntil(() -> AppDriver.screen(main) instanceof MyProfileFragment, 5000);
        assertNull(new SharedUtil(main).getAuth().photo_url);
        assertEquals("d01.png", new SharedUtil(main).getAuth().default_photo_name);
    }
}
