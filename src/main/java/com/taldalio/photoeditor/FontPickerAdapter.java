/*
 * Lists typefaces in a RecyclerView, one row per Typeface, and reports the tapped row's Typeface
 * to an optional listener. The caller either supplies the list or uses the one-argument
 * constructor. That constructor loads a fixed set of sixteen fonts from the app's assets through
 * getDefaultFonts. Each row's position in the list is what links a tap to its Typeface, because
 * the click handler reads the list at the holder's current adapter position.
 */
package com.taldalio.photoeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;

import java.util.ArrayList;
import java.util.List;

public class FontPickerAdapter extends RecyclerView.Adapter<FontPickerAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private OnFontPickerClickListener onFontPickerClickListener;
    /**
     * Holds the caller's list itself, not a copy; changes to it need an adapter notify call to
     * show.
     */
    private List<Typeface> fontList;

    /**
     * Package-private, so only classes in this package can build the adapter.
     */
    FontPickerAdapter(Context context, @NonNull List<Typeface> fonts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fontList = fonts;
    }

    /**
     * Delegates with the default asset fonts; every construction loads the sixteen font files
     * again.
     */
    FontPickerAdapter(Context context) {
        this(context, getDefaultFonts(context));
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_font_picker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding sets nothing but the typeface, so rows differ only in the font of the row
        // layout's text.
        holder.textView.setTypeface(fontList.get(position));
    }

    @Override
    public int getItemCount() {
        return fontList.size();
    }
    /**
     * A single callback whose method shares the interface's name; it receives the Typeface object
     * from the list.
     */
    public interface OnFontPickerClickListener {
        void OnFontPickerClickListener(Typeface typeface);
    }

    /**
     * Inner (non-static) class so its click handler can read the adapter's list and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_picker);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFontPickerClickListener != null) {
                        // getAdapterPosition is read at click time, so the Typeface reported
                        // matches the row's current place in the list. It does not rely on the
                        // position from the last bind.
                        onFontPickerClickListener.OnFontPickerClickListener(fontList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }


    public void setOnFontPickerClickListener(OnFontPickerClickListener onFontPickerClickListener) {
        this.onFontPickerClickListener = onFontPickerClickListener;
    }

    //generate a font list
    public static List<Typeface> getDefaultFonts(Context context){

        // Order here sets row order: index 0 is the first row shown.
        List<Typeface> fonts = new ArrayList<>();

        // Each path is relative to the assets root, so these files must exist under assets/font/.
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/Anton-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/beyond_wonderland.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/BigShouldersStencilText-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/Dosis.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/Goldman-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/Modak-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/Montserrat-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/OpenSans-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/Poppins-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/Raleway.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/RobotoCondensed-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/SourceSansPro-Regular.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/WorkSans.ttf"));
        fonts.add(Typeface.createFromAsset(context.getAssets(), "font/XanhMono-Regular.ttf"));

        // Returns a new list on every call, so callers may change it without affecting other
        // adapters.
        return fonts;
    }

}
