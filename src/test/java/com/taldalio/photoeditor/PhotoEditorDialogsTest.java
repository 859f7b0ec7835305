/*
 * Tests the photo editor's pickers hosted in a running MainActivity by tapping their rows and
 * moving their seek bars, then checking what reaches the listeners. The background dialog reports
 * the tapped swatch colour. The brush dialog sends opacity, size and colour changes to separate
 * methods and closes after a swatch tap when a listener is set, but stays open without one. The
 * font adapter lists sixteen fonts and hands back the tapped row's typeface. Every callback
 * appends to one list, so the assertions check the order and number of calls as well as their
 * values.
 */
package com.taldalio.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;
import com.taldalio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorDialogsTest {

    /**
     * JUnit makes a new test instance for each method, so this list starts empty in every test.
     */
    final List<Object> reported = new ArrayList<>();

    static AppCompatActivity host() {
        // setupActivity runs MainActivity through create, start and resume, so dialog fragments
        // can be shown on its fragment manager.
        return Robolectric.setupActivity(MainActivity.class);
    }

    static void tapRow(RecyclerView list, int position) {
        // Idling lets the RecyclerView lay out its rows; without it
        // findViewHolderForAdapterPosition gives null and the click would throw.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void backgroundDialogGivesTheTappedSwatchColour() {
        BackgroundDialogFragment dialog = BackgroundDialogFragment.show(host());
        dialog.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                reported.add(colorCode);
            }
        });
        // Runs the pending fragment transaction so getView() is no longer null.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the third swatch, which the assertion below ties to the palette's third
        // colour.
        tapRow(dialog.getView().findViewById(R.id.dialog_background_colorpicker), 2);
        // the palette's third colour in colors.xml
        assertEquals(List.of((Object) Color.parseColor("#E53935")), reported);
    }

    @Test
    public void brushDialogReportsEachChangeToItsOwnMethod() {
        BrushDialogFragment dialog = BrushDialogFragment.show(host());
        dialog.setPropertiesChangeListener(new BrushDialogFragment.Properties() {
            @Override
            public void onColorChanged(int color) {
                reported.add("color " + color);
            }

            @Override
            public void onOpacityChanged(int opacity) {
                reported.add("opacity " + opacity);
            }

            @Override
            public void onBrushSizeChanged(int brushSize) {
                reported.add("size " + brushSize);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();
        ((SeekBar) view.findViewById(R.id.sbOpacity)).setProgress(40);
        ((SeekBar) view.findViewById(R.id.sbSize)).setProgress(7);
        // Row 1 is the second swatch, expected to report Color.BLACK.
        tapRow(view.findViewById(R.id.rvColors), 1);
        // The two setProgress calls are programmatic, yet they are expected to reach the listener,
        // and in call order before the colour.
        assertEquals(List.of("opacity 40", "size 7", "color " + Color.BLACK), reported);
        shadowOf(Looper.getMainLooper()).idle();
        // A swatch tap with a listener set dismisses the dialog; after idling the fragment may be
        // mid-removal or already detached, so either state passes.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void brushDialogWithoutListenerStaysOpenOnASwatchTap() {
        BrushDialogFragment dialog = BrushDialogFragment.show(host());
        shadowOf(Looper.getMainLooper()).idle();
        // No listener is set, so the tap must neither throw nor dismiss.
        tapRow(dialog.getView().findViewById(R.id.rvColors), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded() && dialog.getDialog().isShowing());
    }

    @Test
    public void fontPickerListsTheSixteenFontsAndGivesTheTappedOne() {
        AppCompatActivity host = host();
        // The adapter is tested outside any dialog, in a bare RecyclerView that becomes the host's
        // whole content.
        FontPickerAdapter adapter = new FontPickerAdapter(host);
        adapter.setOnFontPickerClickListener(new FontPickerAdapter.OnFontPickerClickListener() {
            @Override
            public void OnFontPickerClickListener(Typeface typeface) {
                reported.add(typeface);
            }
        });
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        // Attaching the list as content lets it lay out when tapRow idles the looper.
        host.setContentView(list);
        assertEquals(16, adapter.getItemCount());
        tapRow(list, 3);
        assertEquals(1, reported.size());
        // Compared by identity: the listener must get the very Typeface object shown on row 3's
        // TextView, not an equal copy.
        assertSame(((android.widget.TextView) list.findViewHolderForAdapterPosition(3).itemView).getTypeface(), reported.get(0));
    }
}
