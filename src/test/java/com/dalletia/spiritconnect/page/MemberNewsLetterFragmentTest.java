/*
 * Drives the member newsletter screens, building on MemberTestBase's server, club, member and
 * helpers. Each test seeds newsletters with server.seedNewsletter and opens a list destination. It
 * then checks paging by scrolling, search and category filters, the tablet layout's detail pane,
 * and the phone detail screen with its attachment download. Row counts are awaited on the list's
 * adapter because pages and searches arrive asynchronously.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.AttachemntView;
import com.dalletia.spiritconnect.ui.component.InputField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberNewsLetterFragmentTest extends MemberTestBase {

    @Test
    public void listIsPagedSearchedAndFiltered() {
        // Seeded first, so it is the oldest and sorts last. Its category 2 is the one the promos
        // filter picks below.
        server.seedNewsletter(clubId, userId, 2, "Spring promo", "Half price");
        for (int i = 1; i <= 20; i++) server.seedNewsletter(clubId, userId, 0, "News " + i, "Body " + i);
        Fragment letters = openNewsletters(R.id.nav_member_news_letter);
        RecyclerView list = view(letters, R.id.rv_data);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21, 10000);
        // The first row is "News 20", the last seeded, so the list runs newest first.
        assertEquals("News 20", rows(list, R.id.txt_title).get(0));
        list.smoothScrollToPosition(20);
        // Scrolling to row 20 loads the next page, which adds one row.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 22, 10000);
        list.smoothScrollToPosition(21);
        AppDriver.waitUntil(() -> rows(list, R.id.txt_title).contains("Spring promo"), 10000);
        AppDriver.savePng(main, "newsletter-list");

        InputField field = view(letters, R.id.input_search);
        // A single letter is refused with the search-limit message.
        submit(field, "N");
        assertEquals(main.getString(R.string.search_letter_limit), msg(field));
        submit(field, "price");
        // Only "Half price" contains "price", so one newsletter matches and the list holds two
        // rows.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals(List.of("Spring promo"), rows(list, R.id.txt_title));
        // An empty search brings back the full first page of 21 rows.
        submit(field, "");
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 21, 10000);
        AppDriver.tap(view(letters, R.id.btn_filter));
        pickOption(main.getString(R.string.message_cate_promos));
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals(List.of("Spring promo"), rows(list, R.id.txt_title));
        AppDriver.tap(view(letters, R.id.btn_filter));
        pickOption(main.getString(R.string.message_cate_regulations));
        // No newsletter carries the regulations category, so the not-found image shows and the
        // list is hidden.
        AppDriver.waitUntil(() -> view(letters, R.id.img_not_found).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void laterPageIsToldToTheListAsInsertedRows() {
        for (int i = 1; i <= 25; i++) server.seedNewsletter(clubId, userId, 0, "News " + i, "Body " + i);
        Fragment letters = openNewsletters(R.id.nav_member_news_letter);
        RecyclerView list = view(letters, R.id.rv_data);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21, 10000);
        AppDriver.RowsTold told = new AppDriver.RowsTold(list.getAdapter());
        list.smoothScrollToPosition(20);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 26, 10000);
        // After the later page's five arrive there are 26 rows, and the observer's count must
        // agree.
        assertEquals(26, told.count);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void tabletListShowsTheChosenNewsletterBeside() {
        server.seedNewsletter(clubId, userId, 1, "House rules", "No shoes on mats");
        server.seedNewsletter(clubId, userId, 0, "Open late", "Till midnight");
        Fragment letters = openNewsletters(R.id.nav_member_news_letter_tablet);
        View pane = view(letters, R.id.layout_detail);
        // The pane starts on the top row, the newest newsletter.
        AppDriver.waitUntil(() -> text(pane, R.id.txt_title).equals("Open late"), 10000);
        RecyclerView list = view(letters, R.id.rv_data);
        AppDriver.tap(list.getChildAt(1));
        AppDriver.waitUntil(() -> text(pane, R.id.txt_title).equals("House rules"), 10000);
        assertEquals("No shoes on mats", text(pane, R.id.txt_content));
        // The newsletter seeded with category 1 shows the regulations category.
        assertEquals(main.getString(R.string.message_cate_regulations), text(pane, R.id.txt_msg_category));
        AppDriver.savePng(main, "newsletter-tablet");
    }

    @Test
    public void readOneNewsletterAndDownloadItsAttachment() throws Exception {
        server.seedNewsletter(clubId, userId, 2, "Spring promo", "Half price", "prices.pdf", "terms.txt");
        Fragment letters = openNewsletters(R.id.nav_member_news_letter);
        RecyclerView list = view(letters, R.id.rv_data);
        AppDriver.waitUntil(() -> list.getChildCount() > 1, 10000);
        AppDriver.tap(list.getChildAt(0));
        Fragment detail = waitFor(R.id.nav_member_newsletter_detail);
        AppDriver.waitUntil(() -> text(detail, R.id.txt_title).equals("Spring promo"), 10000);
        assertEquals("Half price", text(detail, R.id.txt_content));
        assertEquals("Ann Lee", text(detail, R.id.txt_from));
        assertEquals(main.getString(R.string.member_all), text(detail, R.id.txt_recipient));
        List<AttachemntView> files = AppDriver.find(view(detail, R.id.layout_attach_files), AttachemntView.class);
        assertEquals("prices.pdf", ((TextView) files.get(0).findViewById(R.id.txt_file_name)).getText().toString());
        // Both attachments are listed, in the order they were seeded.
        assertEquals(2, files.size());
        AppDriver.savePng(main, "newsletter-detail");

        AppDriver.tap(files.get(1).findViewById(R.id.layout_attach));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Tapping an attachment queues a DownloadManager request, and its URI is fetched straight
        // from the server here.
        URL url = new URL(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        try (InputStream in = url.openStream()) {
            // The server serves the file's name as its body.
            assertEquals("terms.txt", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
