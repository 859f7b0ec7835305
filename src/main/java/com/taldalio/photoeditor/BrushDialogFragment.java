/*
 * Shows a full-screen brush settings dialog with a horizontal color list and two SeekBars, opacity
 * and size. Every change goes to one Properties receiver set by the caller. SeekBar moves are
 * forwarded as they happen, and the dialog stays open. A color tap dismisses the dialog first and
 * then reports the color. Callbacks are skipped whenever no receiver has been set.
 */
package com.taldalio.photoeditor;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;

public class BrushDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "BrushDialogFragment";
    /**
     * Optional receiver; each callback site checks it for null.
     */
    private Properties mProperties;

    public void setPropertiesChangeListener(Properties properties) {
        mProperties = properties;
    }

    /**
     * Receives raw values: a color int from the adapter, and the SeekBars' progress values without
     * scaling.
     */
    public interface Properties {
        void onColorChanged(int color);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }

    /**
     * Returns the shown fragment so the caller can set the Properties receiver before the view is
     * created.
     */
    public static BrushDialogFragment show(@NonNull AppCompatActivity activity) {
        Bundle mArgs = new Bundle();
        BrushDialogFragment fragment = new BrushDialogFragment();
        fragment.setArguments(mArgs);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Only adjusts the window when a dialog exists, making it full-screen over a transparent
        // background.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_brush, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView rvColors = view.findViewById(R.id.rvColors);
        SeekBar sbOpacity = view.findViewById(R.id.sbOpacity);
        SeekBar sbBrushSize = view.findViewById(R.id.sbSize);
        // The fragment itself handles both SeekBars; onProgressChanged tells them apart by view
        // id.
        sbOpacity.setOnSeekBarChangeListener(this);
        sbBrushSize.setOnSeekBarChangeListener(this);

        rvColors.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvColors.setHasFixedSize(true);

        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity());
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
        @Override
        public void onColorPickerClickListener(int colorCode) {
            // With no receiver, a color tap neither dismisses the dialog nor reports anything.
            if (mProperties != null) {
                // Dismissing before calling back means the dialog is already closing when the
                // receiver reacts to the new color.
                dismiss();
                mProperties.onColorChanged(colorCode);
            }
        }
        });

        rvColors.setAdapter(colorPickerAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The fromUser flag is ignored, so programmatic progress changes are forwarded as well as
        // drags. Each step is reported; for example, dragging opacity from 10 to 13 sends 11, 12
        // and 13.
        switch (seekBar.getId()) {
            case R.id.sbOpacity: {
                if (mProperties != null) {
                    mProperties.onOpacityChanged(i);
                }
                break;
            }
            case R.id.sbSize: {
                if (mProperties != null) {
                    mProperties.onBrushSizeChanged(i);
                }
                break;
            }
        }
    }

    /**
     * Required by OnSeekBarChangeListener; only progress changes matter here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
