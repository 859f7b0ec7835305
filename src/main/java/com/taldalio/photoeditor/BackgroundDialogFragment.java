/*
 * Shows a full-screen, transparent-window dialog holding a horizontal color list. The color list
 * reports taps to a listener supplied by the caller. The static show method creates and displays
 * the fragment and returns it, so the caller can attach the listener. onViewCreated then passes
 * that listener to a new ColorPickerAdapter.
 */
package com.taldalio.photoeditor;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;

public class BackgroundDialogFragment extends DialogFragment {
    public static final String TAG = "BackgroundDialogFragment";
    /**
     * Read only in onViewCreated; a listener assigned after the view is created never reaches the
     * adapter.
     */
    public ColorPickerAdapter.OnColorPickerClickListener onColorPickerClickListener;

    /**
     * The fragment transaction from show() commits asynchronously, so a listener set on the
     * returned fragment right away is still in place before onViewCreated runs.
     */
    public static BackgroundDialogFragment show(@NonNull AppCompatActivity context) {
        Bundle args = new Bundle();
        BackgroundDialogFragment fragment = new BackgroundDialogFragment();
        fragment.setArguments(args);
        fragment.show(context.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the window is only
        // adjusted when one exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Making the window fill the screen and clearing its background lets the inflated
            // layout control all visible drawing.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to container here; the fragment machinery attaches the returned view
        // itself.
        return inflater.inflate(R.layout.dialog_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvColors = view.findViewById(R.id.dialog_background_colorpicker);
        rvColors.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvColors.setHasFixedSize(true);
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity());
        // A null listener is passed through as is, leaving color taps without a receiver.
        colorPickerAdapter.setOnColorPickerClickListener(onColorPickerClickListener);
        rvColors.setAdapter(colorPickerAdapter);
    }

    // Set click listener
    public void setOnColorPickerClickListener(ColorPickerAdapter.OnColorPickerClickListener onColorPickerClickListener) {
        // Must be called before the view is created to take effect; see onViewCreated.
        this.onColorPickerClickListener = onColorPickerClickListener;
    }
}
