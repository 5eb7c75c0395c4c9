/*
 * Lays out a flat list of drawable ids as rows of four images and hands the id of a tapped image
 * to the caller's listener. getItemCount divides the list size by four, and onBindViewHolder maps
 * row p to list indexes 4p to 4p+3, so the two must change together if the row width changes.
 * Click listeners are set again on each bind, replacing those left from a reused row.
 */
package com.pelrenia.bingotingo.ClassesAndAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelrenia.bingotingo.R;

import java.util.List;

public class ProfileImageAdapter extends RecyclerView.Adapter<ProfileImageAdapter.ViewHolder> {

    Context context;
    List<Integer> ids;
    OnItemClickListener listener;

    /**
     * Receives the same drawable id that was passed to setImageResource for the tapped image.
     */
    public interface OnItemClickListener {
        void onItemClick(Integer id);
    }

    public ProfileImageAdapter(Context context, List<Integer> ids, OnItemClickListener listener) {
        this.context = context;
        this.ids = ids;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_profile_images, parent, false));
    }

    // each row shows four images
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Row p uses the four ids starting at index 4p; for example, row 2 shows the ids at
        // indexes 8, 9, 10 and 11.
        holder.img1.setImageResource(this.ids.get(position * 4));
        holder.img2.setImageResource(this.ids.get((position * 4) + 1));
        holder.img3.setImageResource(this.ids.get((position * 4) + 2));
        holder.img4.setImageResource(this.ids.get((position * 4) + 3));

        // Each lambda captures this bind's position, and the id is read from the list at that
        // index when the tap happens.
        holder.img1.setOnClickListener(v -> listener.onItemClick(this.ids.get(position * 4)));
        holder.img2.setOnClickListener(v -> listener.onItemClick(this.ids.get((position * 4) + 1)));
        holder.img3.setOnClickListener(v -> listener.onItemClick(this.ids.get((position * 4) + 2)));
        holder.img4.setOnClickListener(v -> listener.onItemClick(this.ids.get((position * 4) + 3)));


    }

    @Override
    public int getItemCount() {
        // Integer division drops any remainder: with 10 ids there are 2 rows, and the ids at
        // indexes 8 and 9 are never shown.
        return (this.ids.size() / 4);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ShapeableImageView img1, img2, img3, img4;
        private final LinearLayout card;


        public ViewHolder(View view) {
            super(view);

            // img1 to img4 receive the first to fourth id of the row's group of four.
            img1 = view.findViewById(R.id.shapeableImage7);
            img2 = view.findViewById(R.id.shapeableImageView4);
            img3 = view.findViewById(R.id.shapeableImageView5);
            img4 = view.findViewById(R.id.shapeableImageView6);
            card = view.findViewById(R.id.cardLinear);

        }
    }
}
