package com.dranonor.sahih.al_muslim.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.sahih.al_muslim.adapter.HadithListAdapter.HadithHolder;
import com.dranonor.sahih.al_muslim.entity.HadithObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per favourite hadith with a delete icon. It keeps its own copy of the list, so the
 * caller's list and this one each lose one row on a delete.
 */
public class FavouriteHadithAdapter extends RecyclerView.Adapter<HadithHolder> {
    private final List<HadithObject> hadiths = new ArrayList<>();
    private final HadithActionListener listener;

    public FavouriteHadithAdapter(List<HadithObject> hadiths, HadithActionListener listener) {
        this.hadiths.addAll(hadiths);
        this.listener = listener;
    }

    @NonNull
    @Override
    public HadithHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HadithHolder holder = new HadithHolder(parent);
        holder.delete.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> listener.onDeleteClick(v, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HadithHolder holder, int position) {
        holder.bind(hadiths.get(position));
    }

    @Override
    public int getItemCount() {
        return hadiths.size();
    }

    public void setHadiths(List<HadithObject> hadiths) {
        this.hadiths.clear();
        this.hadiths.addAll(hadiths);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        hadiths.remove(position);
        notifyItemRemoved(position);
    }

    public interface HadithActionListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
