/*
 * Binds a list of HomeObject chapters to item_dashboard rows and passes each row tap, with its
 * position, to a DashboardItemClickListener. The adapter keeps the caller's list itself, so the
 * caller can change an entry in place and call refreshItem to redraw just that row.
 */
package com.dranonor.sahih.al_muslim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.entity.HomeObject;

import java.util.List;

/**
 * A row per chapter: its English and Arabic titles and whether it is downloaded.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ChapterHolder> {
    private final List<HomeObject> chapters;
    private final DashboardItemClickListener listener;

    public DashboardAdapter(List<HomeObject> chapters, DashboardItemClickListener listener) {
        this.chapters = chapters;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard, parent, false);
        ChapterHolder holder = new ChapterHolder(view);
        // Set once per holder, the listener reads the position at tap time, so it stays right
        // after rows move. That position can be RecyclerView.NO_POSITION (-1) while the adapter is
        // updating.
        view.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterHolder holder, int position) {
        HomeObject chapter = chapters.get(position);
        holder.titleEn.setText(chapter.getTitleEN());
        holder.titleAr.setText(chapter.getTitleAR());
        // Only the string "1", in any case, counts as downloaded. Any other value, including null,
        // shows the not-downloaded label.
        holder.status.setText("1".equalsIgnoreCase(chapter.getIsDownloaded())
                ? R.string.lbl_downloaded : R.string.lbl_not_downloaded);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView titleEn, titleAr, status;

        ChapterHolder(View view) {
            super(view);
            titleEn = view.findViewById(R.id.tvChapterEn);
            titleAr = view.findViewById(R.id.tvChapterAr);
            status = view.findViewById(R.id.tvChapterStatus);
        }
    }

    public interface DashboardItemClickListener {
        void onItemClick(View view, int position);
    }
}
