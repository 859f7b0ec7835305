/*
 * Binds Quote objects into cards for the quotes screen. With hasImage set, the first card bound
 * decodes lastImage.jpeg from the app cache into one shared Bitmap, and every card then shows that
 * Bitmap; otherwise the image view is hidden.
 */
package com.taldalio.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;

import java.util.ArrayList;

/**
 * A card per quote. When the quotes come from a photo, each card also shows the image that
 * PhotoActivity saved in the cache.
 */
public class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.ViewHolder> {

    public ArrayList<Quote> listQuotes;
    private boolean hasImage;
    private Bitmap image;

    public QuoteAdapter(ArrayList<Quote> listQuotes, boolean hasImage) {
        this.listQuotes = listQuotes;
        this.hasImage = hasImage;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quote, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Quote quote = listQuotes.get(position);
        holder.text.setText(quote.getText());
        holder.author.setText(quote.getAuthor());
        if (hasImage) {
            // Decoded once, at the first card: every card shows the same photo.
            if (image == null) {
                // If the file is missing or can't be decoded, decodeFile returns null. image then
                // stays null, the decode is tried again at the next card, and the view shows no
                // picture.
                image = BitmapFactory.decodeFile(holder.itemView.getContext().getCacheDir().getAbsolutePath() + "/lastImage.jpeg");
            }
            holder.image.setImageBitmap(image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            // Holders are recycled, so each bind sets the visibility in both branches.
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return listQuotes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text, author;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.quote_image);
            text = itemView.findViewById(R.id.quote_text);
            author = itemView.findViewById(R.id.quote_author);
        }
    }
}
