/*
 * Robolectric tests of the quote screen against a local QuotesServer. Each test starts the server
 * on a free port and points API.functionsUrl at it. The tests open the screen with a label list
 * and image flag through open, then poll with awaitQuotes until the list fills. They cover the
 * header text, the quotes fetched for the labels, appending on a scroll to the bottom, the
 * no-label and server-down cases, Italian label translation, and saving the last image.
 */
package com.taldalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;
import com.taldalio.data.QuoteAdapter;
import com.taldalio.utility.API;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

import com.sun.net.httpserver.HttpServer;
import quotes.QuotesServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteActivityTest {

    /**
     * A new server is started before each test and stopped after it.
     */
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        server = QuotesServer.start(0);
        API.functionsUrl = "http://localhost:" + server.getAddress().getPort() + "/quotes";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The label extra is a comma-separated list. The image flag decides whether the save action is
     * shown, as the last test checks.
     */
    static QuoteActivity open(String label, boolean image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class)
                .putExtra("label", label).putExtra("image", image);
        return Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
    }

    // Waits for the quote list to hold more than the given number of rows.
    static RecyclerView awaitQuotes(QuoteActivity quote, int moreThan) throws InterruptedException {
        RecyclerView list = quote.findViewById(R.id.quote_recycler);
        // Polls for up to about 5 seconds and returns the list even if the count never passes
        // moreThan, leaving the check to the caller.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > moreThan) {
                break;
            }
            Thread.sleep(10);
        }
        return list;
    }

    static String header(QuoteActivity quote) {
        return ((TextView) quote.findViewById(R.id.quote_labels)).getText().toString();
    }

    @Test
    public void listsTheServersQuotesForTheLabelsAndAppendsAtTheBottom() throws Exception {
        QuoteActivity quote = open("Dog,Tree", false);
        // The header joins the labels with ", " after "Quotes for: ".
        assertEquals("Quotes for: Dog, Tree", header(quote));
        RecyclerView list = awaitQuotes(quote, 0);
        int first = list.getAdapter().getItemCount();
        // stubs/quotes.tsv has 4 English quotes for Dog and 4 for Tree
        assertEquals(8, first);
        assertEquals(View.GONE, quote.findViewById(R.id.card_loading_wait).getVisibility());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertTrue(((TextView) row.itemView.findViewById(R.id.quote_text)).getText().length() > 0);

        // A large scroll reaches the bottom of the list, which starts fetching the next page.
        list.scrollBy(0, 100000);
        // Another scroll event at the bottom while that fetch runs starts none
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        awaitQuotes(quote, first);
        // The extra wait gives any second fetch time to land. The exact count of 2 × 8 = 16 then
        // shows that only one page was appended.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * first, list.getAdapter().getItemCount());
    }

    @Test
    public void noLabelsAsksForAnyQuotes() throws Exception {
        // An empty label gives the quote_nolabels header and 10 quotes. An intent with no extras
        // at all gives the same header.
        QuoteActivity quote = open("", false);
        assertEquals(quote.getString(R.string.quote_nolabels), header(quote));
        assertEquals(10, awaitQuotes(quote, 0).getAdapter().getItemCount());
        assertEquals(header(quote), header(Robolectric.buildActivity(QuoteActivity.class).setup().get()));
    }

    @Test
    public void serverDownGivesAnEmptyList() throws Exception {
        // The server is stopped before the screen opens. The adapter is still set, with no items,
        // and the screen stays open.
        server.stop(0);
        QuoteActivity quote = open("Dog", false);
        RecyclerView list = quote.findViewById(R.id.quote_recycler);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(quote.isFinishing());
    }

    @Test
    @Config(qualifiers = "it")
    public void italianDeviceTranslatesPhotoLabels() {
        // The labels come out in Italian, ordered as Albero then Cane rather than the input order
        // of Dog then Tree.
        assertEquals("Quotes for: Albero, Cane", header(open("Dog,Tree", true)));
    }

    @Test
    public void saveCopiesTheLastImageToTheAppFolderAndScansIt() throws Exception {
        QuoteActivity quote = open("Dog", true);
        // Writes the cached lastImage.jpeg by hand. Save must copy it into a folder named after
        // app_name in external storage as one .jpeg file of width 100. It must also pass the file
        // to the media scanner and leave the loading card visible.
        try (FileOutputStream out = new FileOutputStream(new File(quote.getCacheDir(), "lastImage.jpeg"))) {
            PhotoActivityTest.skyOverPlant().compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertEquals(View.VISIBLE, quote.findViewById(R.id.toolbar_save_layout).getVisibility());
        quote.findViewById(R.id.toolbar_save).performClick();

        File folder = new File(Environment.getExternalStorageDirectory(), quote.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg"));
        assertEquals(100, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals(View.VISIBLE, quote.findViewById(R.id.card_loading_wait).getVisibility());

        // When the image flag is false, the save action is hidden.
        assertEquals(View.GONE, open("Dog", false).findViewById(R.id.toolbar_save_layout).getVisibility());
    }
}
