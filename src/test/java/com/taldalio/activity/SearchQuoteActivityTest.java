/*
 * Robolectric tests of the label search screen. The rows must match the label asset for the device
 * language. Tapping a row must open QuoteActivity for that label without an image. Touching the
 * index bar must scroll to the first label of the touched letter. shownLabels binds every adapter
 * position into a fresh holder, so off-screen rows are compared too, and asset reads the expected
 * labels line by line from the app's assets.
 */
package com.taldalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchQuoteActivityTest {

    static List<String> shownLabels(SearchQuoteActivity search) {
        RecyclerView list = search.findViewById(R.id.searchquote_recycler);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A fresh holder of view type 0 is bound for each position; its item view is a
            // TextView whose text is the shown label.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            shown.add(((TextView) holder.itemView).getText().toString());
        }
        return shown;
    }

    static List<String> asset(SearchQuoteActivity search, String name) throws IOException {
        List<String> lines = new ArrayList<>();
        // Returns one entry per line, in file order, for comparison with the shown rows.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(search.getAssets().open(name)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    public void listsTheEnglishLabelsAndATapOpensTheirQuotes() throws IOException {
        SearchQuoteActivity search = Robolectric.setupActivity(SearchQuoteActivity.class);
        assertEquals(asset(search, "label_en.txt"), shownLabels(search));

        RecyclerView list = search.findViewById(R.id.searchquote_recycler);
        // The row at position 2 is "Book" in the English asset. The tap must pass it as the label
        // and set image to false.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Book", intent.getStringExtra("label"));
        assertFalse(intent.getBooleanExtra("image", true));
    }

    @Test
    @Config(qualifiers = "it")
    public void italianDeviceListsTheItalianLabels() throws IOException {
        SearchQuoteActivity search = Robolectric.setupActivity(SearchQuoteActivity.class);
        assertEquals(asset(search, "label_it.txt"), shownLabels(search));
    }

    @Test
    public void touchingTheIndexBarScrollsToThatLetter() throws IOException {
        SearchQuoteActivity search = Robolectric.setupActivity(SearchQuoteActivity.class);
        RecyclerView list = search.findViewById(R.id.searchquote_recycler);
        List<String> labels = asset(search, "label_en.txt");
        // the sections are the first letters, in list order
        List<String> letters = new ArrayList<>();
        for (String label : labels) {
            if (!letters.contains(label.substring(0, 1))) {
                letters.add(label.substring(0, 1));
            }
        }
        // Assumes a 20-pixel inset above and below the bar, and a touch 10 pixels inside the right
        // margin. For example, with 1000 px of height and 20 letters, each section is 960 / 20 =
        // 48 px. If "S" is letter 15, then y = 20 + 15.5 × 48 = 764, the middle of that section.
        float margin = 20, barHeight = list.getHeight() - 2 * margin;
        float x = list.getWidth() - margin - 10;
        float y = margin + (letters.indexOf("S") + 0.5f) * barHeight / letters.size();
        long now = SystemClock.uptimeMillis();
        // A down and up at the same point and time form a tap on the bar. Idling then lets the
        // scroll it posts run.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // After the scroll, the first visible row must be the first "S" label in the asset,
        // "Sand".
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("Sand", labels.get(first));
    }
}
