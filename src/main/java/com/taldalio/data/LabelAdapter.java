/*
 * Lists label strings for the search screen and backs a fast-scroll index. The constructor scans
 * the labels once, opening a new section whenever the upper-cased first letter differs from the
 * last section's, and records the position where it begins. getPositionForSection and
 * getSectionForPosition map between the two lists. Sections follow list order, so a letter appears
 * once only when the labels are sorted. A tapped row starts QuoteActivity with the label and
 * "image" set to false.
 */
package com.taldalio.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;
import com.taldalio.activity.QuoteActivity;

import java.util.ArrayList;

/**
 * A row per label; a tap opens the quotes for it. The sections are the labels' first letters in
 * list order, for the index bar.
 */
public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.ViewHolder> implements SectionIndexer {

    private ArrayList<String> labels;
    private Context context;
    private ArrayList<String> sections = new ArrayList<>();
    private ArrayList<Integer> sectionPositions = new ArrayList<>();

    public LabelAdapter(ArrayList<String> labels, Context context) {
        this.labels = labels;
        this.context = context;
        for (int i = 0; i < labels.size(); i++) {
            // An empty label gets the empty section. Example: Apple, avocado, Bread, apple give
            // sections A, B, A starting at positions 0, 2 and 3.
            String letter = labels.get(i).isEmpty() ? "" : labels.get(i).substring(0, 1).toUpperCase();
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_label, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.label.setText(labels.get(position));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        // Walks to the last section that starts at or before position; in the example above,
        // position 1 gives section 0 and position 3 gives 2.
        while (section + 1 < sectionPositions.size() && sectionPositions.get(section + 1) <= position) {
            section++;
        }
        return section;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuoteActivity.class);
                    // The position is read at tap time, so the row's current label is sent.
                    intent.putExtra("label", labels.get(getAdapterPosition()));
                    intent.putExtra("image", false);
                    context.startActivity(intent);
                }
            });
        }
    }
}
