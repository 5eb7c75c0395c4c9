/*
 * Shows a list of name and value pairs in a RecyclerView, one card_data_profile row per pair. The
 * adapter keeps the caller's list reference and reads it on every bind and count, so the list's
 * contents at that moment decide what is drawn. The ViewHolder looks up the two text views once,
 * so binding only sets text and the row background.
 */
package com.pelrenia.bingotingo.ClassesAndAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrenia.bingotingo.R;

import java.util.List;

public class NameAndValueAdapter extends RecyclerView.Adapter<NameAndValueAdapter.ViewHolder> {

    Context context;
    List<NameAndValueClass> items;

    public NameAndValueAdapter(Context context, List<NameAndValueClass> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_data_profile, parent, false));
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NameAndValueClass navc = items.get(position);

        holder.name.setText(navc.getName());
        // Concatenating with an empty string turns the value into text, so a number is shown as
        // its digits and is not taken as a string resource id by setText(int).
        holder.value.setText(navc.getValue() + "");
        // odd rows get the alternate background, and even rows none, also when a row is reused
        if (position % 2 != 0)
            holder.itemView.setBackgroundResource(R.drawable.r1);
        else
            holder.itemView.setBackgroundResource(0);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name, value;


        public ViewHolder(View view) {
            super(view);

            // textView10 shows the name and textView11 the value.
            name = view.findViewById(R.id.textView10);
            value = view.findViewById(R.id.textView11);

        }
    }
}
