/*
 * Supplies the colour swatches for the photo editor's picker. The constructor reads
 * color_picker_palette into an int array once and recycles the TypedArray. Each row's background
 * is set to its colour, and a tap sends that int to the listener given through
 * setOnColorPickerClickListener, which can be set or replaced at any time.
 */
package com.taldalio.photoeditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;

/**
 * A swatch per colour of the palette in colors.xml. A tapped swatch's colour goes to the listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private int[] colors;
    private OnColorPickerClickListener onColorPickerClickListener;

    /**
     * Package-private, so only code in this package creates the adapter.
     */
    ColorPickerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        TypedArray palette = context.getResources().obtainTypedArray(R.array.color_picker_palette);
        colors = new int[palette.length()];
        for (int i = 0; i < colors.length; i++) {
            // An undefined entry reads as 0, which is transparent black.
            colors[i] = palette.getColor(i, 0);
        }
        // The ints are already copied out, so the TypedArray goes back to the system right away.
        palette.recycle();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_color_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Views are recycled, so the background is set on every bind.
        holder.itemView.setBackgroundColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        // Read at each tap, so a listener set after the rows exist still receives taps.
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored.
                    if (onColorPickerClickListener != null) {
                        // The position is read at tap time, so the colour sent matches the row
                        // that was touched.
                        onColorPickerClickListener.onColorPickerClickListener(colors[getAdapterPosition()]);
                    }
                }
            });
        }
    }
}
