package com.dranonor.sahih.al_muslim.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dranonor.sahih.al_muslim.entity.HadithObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per favourite hadith with a delete icon. It keeps its own copy of the list, so the
 * caller's list and this one each lose one row on a delete.
 */
public class FavouriteHadithAdapter extends HadithListAdapter {
    private final HadithActionListener listener;

    public FavouriteHadithAdapter(List<HadithObject> hadiths, HadithActionListener listener) {
        super(new ArrayList<>(hadiths), listener::onItemClick);
        this.listener = listener;
    }

    @NonNull
    @Override
    public HadithHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HadithHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.delete.setVisibility(View.VISIBLE);
        // The position is read when the icon is clicked. It is NO_POSITION (-1) while the row is
        // animating out, and removeAt(-1) would throw, so the listener must skip it.
        holder.delete.setOnClickListener(v -> listener.onDeleteClick(v, holder.getAdapterPosition()));
        return holder;
    }

    public void setHadiths(List<HadithObject> hadiths) {
        // Copied, as in the constructor, so that later removals stay inside this adapter.
        updateList(new ArrayList<>(hadiths));
    }

    public void removeAt(int position) {
        // The position must be valid in the current list. A single-row notify keeps the other rows
        // and animates the removal.
        hadiths.remove(position);
        notifyItemRemoved(position);
    }

    public interface HadithActionListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
