package com.dranonor.sahih.al_muslim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.entity.HadithObject;

import java.util.List;

/**
 * A row per hadith: its number and English text. It shows the very list it is given, so the
 * caller can append to that list and report the inserted rows.
 */
public class HadithListAdapter extends RecyclerView.Adapter<HadithListAdapter.HadithHolder> {
    /**
     * Protected so that FavouriteHadithAdapter can remove rows. updateList replaces it whole.
     */
    protected List<HadithObject> hadiths;
    private final HadithItemClickListener listener;

    public HadithListAdapter(List<HadithObject> hadiths, HadithItemClickListener listener) {
        this.hadiths = hadiths;
        this.listener = listener;
    }

    @NonNull
    @Override
    public HadithHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HadithHolder holder = new HadithHolder(parent);
        // The position is read at click time. It can be NO_POSITION (-1) while the row is being
        // removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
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

    /**
     * Takes the list itself, not a copy. Every row is rebound, since old and new lists are not
     * compared.
     */
    public void updateList(List<HadithObject> hadiths) {
        this.hadiths = hadiths;
        notifyDataSetChanged();
    }

    /**
     * The hadith row (item_hadith): number, English text and a delete icon that only the
     * favourites list shows.
     */
    static class HadithHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView number, text;
        final AppCompatImageView delete;

        HadithHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hadith, parent, false));
            number = itemView.findViewById(R.id.tvHadithNumber);
            text = itemView.findViewById(R.id.tvHadithText);
            delete = itemView.findViewById(R.id.ivDelete);
        }

        void bind(HadithObject hadith) {
            // lbl_hadith_number must take one format argument for the number.
            number.setText(itemView.getContext().getString(R.string.lbl_hadith_number, hadith.getHadithNumber()));
            text.setText(hadith.getHadithEn());
        }
    }

    public interface HadithItemClickListener {
        void onItemClick(View view, int position);
    }
}
