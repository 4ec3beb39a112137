/*
 * Drives the member newsletter composer end to end under Robolectric, on top of MemberTestBase's
 * logged-in club owner and seeded club. Each test reaches the composer through openNewsletters and
 * works it by tapping views and answering the activity's shadow. attach writes a real file into
 * the app's files folder and answers the ACTION_GET_CONTENT intent with that file's URI, and
 * tapTile picks recipient tiles by name. The tests then follow the flow through preview and send
 * to the refreshed list or detail, waiting on each destination with waitFor, and check what comes
 * back from the server.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.character.CharacterButton;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberNewsletterAddFragmentTest extends MemberTestBase {

    /**
     * Reads the error set on the TextInputLayout found by input_layout inside the InputField; it
     * is null while no error shows, which is what the title check after a valid entry relies on.
     */
    private static CharSequence error(InputField field) {
        return ((TextInputLayout) field.findViewById(R.id.input_layout)).getError();
    }

    /** Taps the tile showing that name (or the add tile for null) in the group. */
    private static void tapTile(View group, String name) {
        // Walks the CharacterButtons under the group in the order AppDriver.find returns them and
        // taps only the first match, so of two tiles with the same name only the first is tapped;
        // no match fails the test with the name in the message.
        for (CharacterButton b : AppDriver.find(group, CharacterButton.class))
            if (name == null ? b.getMode() == CharacterButton.Mode_Add : b.getData() != null && name.equals(b.getData().full_name)) {
                AppDriver.tap(b);
                return;
            }
        throw new AssertionError("no tile " + name);
    }

    /** Opens the composer from the (phone) newsletter list. */
    private Fragment openComposer() {
        Fragment letters = openNewsletters(R.id.nav_member_news_letter);
        AppDriver.tap(view(letters, R.id.btn_add));
        return waitFor(R.id.nav_member_newsletter_add);
    }

    /** Taps attach and answers the file picker with a file of that name and content on the device. */
    private void attach(Fragment add, String name, String content) throws Exception {
        // The file is written into the activity's own files folder as UTF-8, so an empty content
        // string gives a zero-length file, which is what the empty-file test needs.
        File file = new File(main.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        AppDriver.tap(view(add, R.id.btn_attach));
        // The attach tap must have started an activity for result; its intent is taken off the
        // shadow's queue so the reply can be paired with that same request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Replies as a picker would, with RESULT_OK and the file's URI as data, then idles 100 ms;
        // callers still wait for the file row, since it can appear later.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppDriver.idle(100);
    }

    @Test
    public void composeAttachChooseRecipientPreviewAndSend() throws Exception {
        server.seedMember(clubId, "Bob", "Ray", LocalDateTime.now());
        server.seedMember(clubId, "Zoe", "Park", LocalDateTime.now());
        Fragment add = openComposer();

        // title and body are required, each with its own message
        InputField title = view(add, R.id.input_title);
        // The body is a plain layout rather than an InputField, so its error is read from
        // input_msg_layout directly.
        TextInputLayout body = view(add, R.id.input_msg_layout);
        // Previewing with both fields empty sets both errors in one pass and stays on the
        // composer.
        AppDriver.tap(view(add, R.id.btn_see_preview));
        assertEquals(main.getString(R.string.message_form_title_msg_enter), error(title));
        assertEquals(main.getString(R.string.message_form_message_msg_enter), body.getError());
        // With only the title filled, the title error clears while the body error remains, showing
        // each field is checked on its own.
        title.setText("Pool closed");
        AppDriver.tap(view(add, R.id.btn_see_preview));
        assertNull(error(title));
        assertEquals(main.getString(R.string.message_form_message_msg_enter), body.getError());
        ((TextView) view(add, R.id.input_msg)).setText("Cleaning on Monday");

        attach(add, "plan.pdf", "PDF plan");
        LinearLayout files = view(add, R.id.layout_attach_files);
        // One child in layout_attach_files means exactly one attachment row; the wait allows up to
        // 10 seconds for it.
        AppDriver.waitUntil(() -> files.getChildCount() == 1, 10000);
        assertEquals("plan.pdf", text(files, R.id.txt_file_name));

        // chosen members instead of all
        AppDriver.tap(view(add, R.id.cb_target_custom));
        // The tile group becomes visible only once the custom target is chosen; its add tile,
        // matched by a null name, opens the recipients screen.
        View group = view(add, R.id.characterGroup);
        assertEquals(View.VISIBLE, group.getVisibility());
        tapTile(group, null);
        Fragment recipients = waitFor(R.id.nav_member_newsletter_recipients);
        GridLayout grid = view(recipients, R.id.gridlayout_character);
        // Both seeded members must be on the grid before one is picked, since the grid fills
        // asynchronously.
        AppDriver.waitUntil(() -> AppDriver.find(grid, CharacterButton.class).size() == 2, 10000);
        tapTile(grid, "Zoe Park");
        // a pick stays picked when a later search no longer shows it
        submit(view(recipients, R.id.input_search), "Bob");
        // Searching "Bob" narrows the grid to one tile; Zoe, picked earlier, must still reach the
        // preview.
        AppDriver.waitUntil(() -> AppDriver.find(grid, CharacterButton.class).size() == 1, 10000);
        AppDriver.tap(view(recipients, R.id.btn_done));
        // Done returns to the composer, and add is looked up again rather than reusing the earlier
        // reference.
        add = waitFor(R.id.nav_member_newsletter_add);
        AppDriver.savePng(main, "newsletter-add");

        AppDriver.tap(view(add, R.id.btn_see_preview));
        Fragment preview = waitFor(R.id.nav_member_newsletter_preview);
        assertEquals("Pool closed", text(preview, R.id.txt_title));
        assertEquals("Cleaning on Monday", text(preview, R.id.txt_content));
        // The recipient line shows only the one picked member, and the sender is Ann Lee, the
        // owner MemberTestBase creates.
        assertEquals("Zoe Park", text(preview, R.id.txt_recipient));
        assertEquals("Ann Lee", text(preview, R.id.txt_from));
        assertEquals("plan.pdf", text(preview, R.id.txt_file_name));
        AppDriver.savePng(main, "newsletter-preview");

        AppDriver.tap(view(preview, R.id.btn_send));
        // The send is confirmed by a showing dialog that has a txt_msg_title view; the null and
        // isShowing checks keep an older or closed dialog from passing.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg_title) != null, 10000);
        Fragment list = waitFor(R.id.nav_member_news_letter);
        RecyclerView rows = view(list, R.id.rv_data);
        // The list must hold exactly one row titled "Pool closed", the newsletter just sent.
        AppDriver.waitUntil(() -> rows(rows, R.id.txt_title).equals(List.of("Pool closed")), 10000);
        // The recipient column joins the count and the members string, here "1 " for one chosen
        // member.
        assertEquals("1 " + main.getString(R.string.members), rows(rows, R.id.txt_recipient).get(0));

        // it reads back with the uploaded attachment
        AppDriver.tap(rows.getChildAt(0));
        // The detail fills after it opens, so its recipient is awaited before the file name is
        // read.
        Fragment detail = waitFor(R.id.nav_member_newsletter_detail);
        AppDriver.waitUntil(() -> text(detail, R.id.txt_recipient).equals("Zoe Park"), 10000);
        assertEquals("plan.pdf", text(detail, R.id.txt_file_name));
    }

    /**
     * The landscape 1024dp by 768dp qualifiers give the tablet list, with a detail pane beside the
     * rows.
     */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void tabletListShowsTheSentNewsletter() {
        // One newsletter is seeded first, so the pane starts on it and the order after sending can
        // be checked.
        server.seedNewsletter(clubId, userId, 0, "Open late", "Till midnight");
        Fragment letters = openNewsletters(R.id.nav_member_news_letter_tablet);
        View pane = view(letters, R.id.layout_detail);
        AppDriver.waitUntil(() -> text(pane, R.id.txt_title).equals("Open late"), 10000);
        AppDriver.tap(view(letters, R.id.btn_add));
        Fragment add = waitFor(R.id.nav_member_newsletter_add);
        ((InputField) view(add, R.id.input_title)).setText("Pool closed");
        ((TextView) view(add, R.id.input_msg)).setText("Cleaning on Monday");
        AppDriver.tap(view(add, R.id.btn_see_preview));
        AppDriver.tap(view(waitFor(R.id.nav_member_newsletter_preview), R.id.btn_send));
        // Sending returns to the very same list fragment, compared by reference, not a new
        // instance.
        assertTrue(letters == waitFor(R.id.nav_member_news_letter_tablet));
        AppDriver.waitUntil(() -> text(pane, R.id.txt_title).equals("Pool closed"), 10000);
        // Rows are listed newest first: the new letter above the seeded one.
        assertEquals(List.of("Pool closed", "Open late"), rows(view(letters, R.id.rv_data), R.id.txt_title));
    }

    @Test
    public void previewWithAnAttachmentSurvivesGoingToTheBackground() throws Exception {
        Fragment add = openComposer();
        ((InputField) view(add, R.id.input_title)).setText("Pool closed");
        ((TextView) view(add, R.id.input_msg)).setText("Cleaning on Monday");
        attach(add, "plan.pdf", "PDF plan");
        AppDriver.waitUntil(() -> ((LinearLayout) view(add, R.id.layout_attach_files)).getChildCount() == 1, 10000);
        AppDriver.tap(view(add, R.id.btn_see_preview));
        waitFor(R.id.nav_member_newsletter_preview);
        // as the system does when the app is sent to the background: save the state and parcel it
        Bundle state = new Bundle();
        // Has the activity save its state, including the preview's, into the bundle.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle into a Parcel flattens every value it holds, so the test fails if the
        // saved state has a value that cannot be parcelled; no assertion is needed beyond that.
        parcel.writeBundle(state);
        parcel.recycle();
    }

    @Test
    public void anEmptyFileIsRefusedAndNotAttached() throws Exception {
        Fragment add = openComposer();
        attach(add, "empty.txt", "");
        // The refusal is a dialog whose txt_msg holds api_response_1528; the text is read from the
        // dialog's decor view, and the null check waits until that view exists.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg)
                .equals(main.getString(R.string.api_response_1528)), 10000);
        // The refused file leaves no row in the attachment list.
        assertEquals(0, ((LinearLayout) view(add, R.id.layout_attach_files)).getChildCount());
    }
}
