/*
 * Drives the scan screen through its entry points: the bottom scan tab, the join-company button,
 * and the add or scan tiles on the home tabs for staff, members and machines. QrCamera, installed
 * in setup, lets scan hold a text before the screen's scanner until the screen reads it. The tests
 * then check which dialog or screen that text leads to and what the server lists for the club.
 * Some tests first wait by reflection for the lists the screen fetches on opening, since until
 * those arrive every code looks new. Codes the screen shows are read back by decoding the drawn QR
 * image with ZXing.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.QrCamera;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.company.JoinClubExistsDialog;
import com.dalletia.spiritconnect.ui.company.JoinClubRequestDialog;
import com.dalletia.spiritconnect.ui.machine.MachineEditDialog;
import com.dalletia.spiritconnect.ui.member.MemberAddDialog;
import com.dalletia.spiritconnect.ui.member.MemberExistsDialog;
import com.dalletia.spiritconnect.ui.staff.StaffAuthAddDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFragmentTest {
    private StandInServer server;
    private Activity main;
    /**
     * Olga's user id and her club's id, both set in start.
     */
    private String olga, club;

    @Before
    public void start() {
        server = StandInServer.start();
        // Installed before any screen opens, so the scan screens in the tests can read the shown
        // codes.
        QrCamera.install();
        // the manifest's provider, which Robolectric does not start by itself
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalletia.spiritconnect.com.squareup.picasso");
        olga = server.createVerifiedAccount("olga@example.com", "secret123", "Olga", "Berg");
        // The club's id is also the text of the club's QR code, as showsMyCodeAndMyClubsCode
        // checks.
        club = server.seedClub(olga, "Acme Fitness", "Acme Downtown");
    }

    @After
    public void stop() { server.stop(); }

    /** Reads the QR code drawn in the image (a pure code: the reader's finder misses some drawn codes otherwise). */
    static String decode(ImageView img) throws Exception {
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // The pixel array is width times height long; getPixels fills it row by row with a stride
        // of one width, the layout RGBLuminanceSource reads.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns the luminance into black and white, and PURE_BARCODE tells the
        // reader the image holds only the code; getText is the decoded string.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** Holds a QR code of text in front of the scan screen's camera until the screen has read it. */
    static void scan(Activity main, String text) {
        // Shows the text to the screen's scanner view for at most 10000 ms.
        QrCamera.show(screen(main).getView().findViewById(R.id.scanner), text, 10000);
    }

    /** The code a user's app shows as "my code" (SharedUtil.getStaffQRCode), or a member app's with another category. */
    static String person(String userId, String first, String last, String category) {
        return "{\"firstName\":\"" + first + "\",\"lastName\":\"" + last + "\",\"userId\":\"" + userId + "\",\"email\":\""
                + first.toLowerCase() + "@example.com\",\"category\":\"" + category + "\"}";
    }

    /**
     * The latest dialog created, which may already be closed.
     */
    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    /** Waits until a dialog of that type is showing. */
    static Dialog shown(Class<? extends Dialog> type) {
        // Both checks are needed, since a dialog of that type can be the latest while already
        // dismissed.
        AppDriver.waitUntil(() -> type.isInstance(dialog()) && dialog().isShowing(), 10000);
        return dialog();
    }

    /** Waits until the scan screen holds the list it fetches on opening (myJobs, mMachines): until then every code looks new. */
    static void fetched(Activity main, String list) {
        AppDriver.waitUntil(() -> {
            try {
                // Reads the private list field by name on the shown screen; an empty list keeps
                // the wait going, and a wrong name fails as an AssertionError.
                Field f = ScanFragment.class.getDeclaredField(list);
                f.setAccessible(true);
                return !((List<?>) f.get(screen(main))).isEmpty();
            } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        }, 10000);
    }

    /** Logs Olga in, opens a tab of her home and taps the tile there that opens the scanner. */
    void openScanFromHome(int tab, int tile) {
        // Tab 0 holds staff, tab 1 members and tab 2 machines, as the tests below use them.
        main = AppDriver.logIn("olga@example.com", "secret123");
        AppDriver.idle(500);
        ((TabLayout) main.findViewById(R.id.tab_home)).getTabAt(tab).select();
        AppDriver.idle(500);
        View button = screen(main).getChildFragmentManager().findFragmentById(R.id.home_section).getView().findViewById(tile);
        // Waits until the tile is actually shown, since the section's view can exist before the
        // tile is visible.
        AppDriver.waitUntil(button::isShown, 10000);
        AppDriver.tap(button);
        // The tile must open ScanFragment straight away.
        assertTrue(screen(main) instanceof ScanFragment);
        AppDriver.idle(500);
    }

    @Test
    public void showsMyCodeAndMyClubsCode() throws Exception {
        main = AppDriver.logIn("olga@example.com", "secret123");
        AppDriver.tap(main.findViewById(R.id.nav_scan));
        Fragment scan = screen(main);
        assertTrue(scan instanceof ScanFragment);
        AppDriver.tap(scan.getView().findViewById(R.id.btn_my));
        AppDriver.savePng(main, "scan-my-code");
        // Olga's own code is JSON carrying her user id and the category "gym".
        JSONObject mine = new JSONObject(decode(scan.getView().findViewById(R.id.img_qr_code)));
        assertEquals(olga, mine.getString("userId"));
        assertEquals("gym", mine.getString("category"));
        AppDriver.tap(scan.getView().findViewById(R.id.btn_club));
        // The club code is the club id itself.
        assertEquals(club, decode(scan.getView().findViewById(R.id.img_qr_code)));
    }

    @Test
    public void joinsAClubByScanningItsCode() {
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        main = AppDriver.logIn("ann@example.com", "secret123");
        AppDriver.idle(500);
        // Ann belongs to no club, so her home section offers btn_join_company, which opens the
        // scanner.
        AppDriver.tap(screen(main).getChildFragmentManager().findFragmentById(R.id.home_section).getView().findViewById(R.id.btn_join_company));
        scan(main, "00:1A:2B:3C:00:01");
        // A text that is not a club code is refused with scan_content_invalid; closing the alert
        // lets the camera read again.
        assertEquals(main.getString(R.string.scan_content_invalid), text(dialog(), R.id.txt_msg));
        AppDriver.tap(dialog().findViewById(R.id.btn_ok));
        scan(main, club);
        Dialog request = shown(JoinClubRequestDialog.class);
        assertEquals("Acme Downtown", text(request, R.id.txt_club_name));
        AppDriver.tap(request.findViewById(R.id.btn_request));
        AppDriver.waitUntil(() -> !request.isShowing(), 10000);
        assertEquals(main.getString(R.string.join_club_request_sent), text(dialog(), R.id.txt_msg_title));
        // server.people lists entries as text; a pending join shows as the email followed by
        // "request".
        assertTrue(server.people(club).contains("ann@example.com request"));
    }

    @Test
    public void scanningAClubIWorkForOpensTheExistsDialog() {
        main = AppDriver.logIn("olga@example.com", "secret123");
        AppDriver.tap(main.findViewById(R.id.nav_scan));
        // Waits for myJobs so the club is known as one Olga works for rather than looking new.
        fetched(main, "myJobs");
        scan(main, club);
        assertEquals("Acme Downtown", text(shown(JoinClubExistsDialog.class), R.id.txt_club_name));
    }

    @Test
    public void addsStaffByScanningTheirCode() {
        String bob = server.createVerifiedAccount("bob@example.com", "secret123", "Bob", "Stone");
        openScanFromHome(0, R.id.btn_add);
        scan(main, person(bob, "Bob", "Stone", "gym"));
        Dialog add = dialog();
        assertTrue(add instanceof StaffAuthAddDialog);
        // Picks the staff layout and two extra rights before submitting.
        AppDriver.tap(add.findViewById(R.id.layout_staff));
        AppDriver.tap(add.findViewById(R.id.btn_staff_classes));
        AppDriver.tap(add.findViewById(R.id.btn_staff_newsletter));
        AppDriver.tap(add.findViewById(R.id.btn_submit));
        AppDriver.waitUntil(() -> !add.isShowing(), 10000);
        assertTrue(server.people(club).toString(), server.people(club).contains("bob@example.com 4 [5, 7]"));
        assertEquals(main.getString(R.string.staff_add_success_desc, "Bob Stone"), text(dialog(), R.id.txt_msg_desc));
        // After the success message the app goes back to HomeFragment within the 2 seconds idled.
        AppDriver.idle(2000);
        assertTrue(screen(main) instanceof HomeFragment);
    }

    @Test
    public void addsAMemberByScanningTheirCodeThenMessagesOrRemovesThem() {
        String mia = server.createVerifiedAccount("mia@example.com", "secret123", "Mia", "Park");
        openScanFromHome(1, R.id.btn_add);
        scan(main, person(mia, "Mia", "Park", "member"));
        Dialog add = shown(MemberAddDialog.class);
        AppDriver.tap(add.findViewById(R.id.btn_approve));
        AppDriver.waitUntil(() -> !add.isShowing(), 10000);
        assertTrue(server.people(club).contains("Mia Park member"));
        AppDriver.idle(2000);
        // With Mia added, scanning her again opens MemberExistsDialog, offering the newsletter
        // composer or removal.
        AppDriver.tap(screen(main).getChildFragmentManager().findFragmentById(R.id.home_section).getView().findViewById(R.id.btn_add));
        scan(main, person(mia, "Mia", "Park", "member"));
        AppDriver.tap(shown(MemberExistsDialog.class).findViewById(R.id.btn_goto_message));
        assertTrue(screen(main) instanceof MemberNewsletterAddFragment);
        // Back from the composer lands on the scan screen again, so the next scan finds its
        // scanner.
        AppDriver.tap(screen(main).getView().findViewById(R.id.btn_back));
        scan(main, person(mia, "Mia", "Park", "member"));
        AppDriver.tap(shown(MemberExistsDialog.class).findViewById(R.id.btn_remove));
        // Removal asks for confirmation; the test then waits until the server stops listing her.
        AppDriver.tap(dialog().findViewById(R.id.btn_ok));
        AppDriver.waitUntil(() -> !server.people(club).contains("Mia Park member"), 10000);
    }

    @Test
    public void addsAMachineByScanningItsAddress() {
        // card_add on the machines tab opens the scanner for adding one.
        openScanFromHome(2, R.id.card_add);
        scan(main, "00:1A:2B:3C:00:02");
        Dialog machine = shown(MachineEditDialog.class);
        assertEquals("00:1A:2B:3C:00:02", text(machine, R.id.txt_mac_address));
        AppDriver.tap(machine.findViewById(R.id.btn_submit));
        // the code-name screen opens once the server has registered the machine
        AppDriver.waitUntil(() -> screen(main) instanceof MachineAddCodeNameFragment, 10000);
        // The scanned address is passed to the code-name screen under Bundle_MacAddress.
        assertEquals("00:1A:2B:3C:00:02", screen(main).getArguments().getString(MachineAddCodeNameFragment.Bundle_MacAddress));
    }

    @Test
    public void refusesToAddAMachineAlreadyListed() {
        // The machine is seeded before log-in, so once mMachines is fetched the same address is
        // refused.
        server.seedMachine(club, "00:1A:2B:3C:00:02", "CT1000-0002");
        openScanFromHome(2, R.id.btn_scan_add);
        fetched(main, "mMachines");
        scan(main, "00:1A:2B:3C:00:02");
        assertEquals(main.getString(R.string.equipment_exists), text(dialog(), R.id.txt_msg));
        // The refusal leaves the scan screen open.
        assertTrue(screen(main) instanceof ScanFragment);
        // once the alert is closed the camera reads again: a new address goes on to be added
        AppDriver.tap(dialog().findViewById(R.id.btn_ok));
        scan(main, "00:1A:2B:3C:00:03");
        assertEquals("00:1A:2B:3C:00:03", text(shown(MachineEditDialog.class), R.id.txt_mac_address));
    }

    @Test
    public void opensAMachinesProfileByScanningItsAddress() {
        String machineId = server.seedMachine(club, "00:1A:2B:3C:00:02", "CT1000-0002");
        openScanFromHome(2, R.id.btn_scan_update);
        fetched(main, "mMachines");
        scan(main, "00:1A:2B:3C:00:02");
        Fragment profile = screen(main);
        assertTrue(profile instanceof MachineProfileFragment);
        // The profile opens with the machine's id and auto_connect set.
        assertEquals(machineId, profile.getArguments().getString("machine_id"));
        assertTrue(profile.getArguments().getBoolean("auto_connect"));
        AppDriver.idle(2000); // the profile connects a second after it opens
    }

    @Test
    public void addStaffRefusesAMembersCodeAndSomeoneAlreadyOnTheStaff() {
        openScanFromHome(0, R.id.btn_add);
        // A code with category "member" is refused on the staff scanner.
        scan(main, person("u1", "Mia", "Park", "member"));
        assertEquals(main.getString(R.string.scan_content_invalid), text(dialog(), R.id.txt_msg));
        AppDriver.tap(dialog().findViewById(R.id.btn_ok));
        // Olga's own gym code opens the add dialog, and the refusal comes only on submit.
        scan(main, person(olga, "Olga", "Berg", "gym"));
        Dialog add = dialog();
        AppDriver.tap(add.findViewById(R.id.btn_submit));
        // Waits until a new dialog, the error alert, is the latest; the add dialog stays showing
        // and the club still lists one person.
        AppDriver.waitUntil(() -> dialog() != add, 10000);
        assertEquals("Olga Berg already works here", text(dialog(), R.id.txt_msg));
        assertTrue(add.isShowing());
        assertEquals(1, server.people(club).size());
    }

    @Test
    public void addMachineAlertsAnAddressThatIsNoSpiritMachine() {
        openScanFromHome(2, R.id.card_add);
        scan(main, "00:11:22:33:44:55");
        AppDriver.waitUntil(() -> dialog().findViewById(R.id.txt_msg) != null, 10000);
        // The server rejects this address, and the alert names it through api_response_1413; no
        // edit dialog opens.
        assertEquals(main.getString(R.string.api_response_1413, "00:11:22:33:44:55"), text(dialog(), R.id.txt_msg));
        assertFalse(dialog() instanceof MachineEditDialog);
    }

    @Test
    public void updateMachineRefusesAnAddressNotRegistered() {
        // Only a different address is registered, so the scanned one is refused with
        // equipment_not_exist.
        server.seedMachine(club, "00:1A:2B:3C:00:03", "CT1000-0003");
        openScanFromHome(2, R.id.btn_scan_update);
        scan(main, "00:1A:2B:3C:00:02");
        assertEquals(main.getString(R.string.equipment_not_exist), text(dialog(), R.id.txt_msg));
        assertTrue(screen(main) instanceof ScanFragment);
    }
}
