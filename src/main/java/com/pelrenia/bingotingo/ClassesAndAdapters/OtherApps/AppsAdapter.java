/*
 * Shows a list of OtherApps entries as cards, each with a name, a description, an image fetched by
 * Picasso from a URL and a button that opens the entry's URL. The RecyclerView calls
 * onCreateViewHolder to inflate cards, then onBindViewHolder to fill them by position, within the
 * count from getItemCount.
 */
package com.pelrenia.bingotingo.ClassesAndAdapters.OtherApps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrenia.bingotingo.R;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    /**
     * The list is kept by reference, so the owner must notify the adapter after changing it.
     */
    private final List<OtherApps> app;
    private final Context context;

    public AppsAdapter(List<OtherApps> app, Context context) {
        this.app = app;
        this.context = context;
    }

    @NonNull
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the card the parent's layout params and
        // leaves attaching it to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.other_app_card_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull AppsAdapter.ViewHolder holder, int position) {

        OtherApps apps = app.get(position);

        holder.name.setText(apps.getName());
        holder.desc.setText(apps.getDesc());

        Picasso.get().load(apps.getImgUrl()).into(holder.imageView);

        // Each bind replaces the previous listener, so a recycled card opens the URL of the entry
        // it now shows.
        holder.button.setOnClickListener(view -> {
            Uri uri = Uri.parse(apps.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return Math.max(app.size(), 0);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final Button button;
        private final ImageView imageView;
        private final TextView name;
        private final TextView desc;

        public ViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);

            // These lookups run once per inflated card and are reused on every bind.
            button = itemView.findViewById(R.id.button40);
            imageView = itemView.findViewById(R.id.imageView10);
            name = itemView.findViewById(R.id.textView127);
            desc = itemView.findViewById(R.id.textView128);

        }
    }
}
