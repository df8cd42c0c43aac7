/*
 * Shows the user's saved hadiths in a vertical list and lets them open or remove one. Loading the
 * favourites and looking up a tapped hadith's chapter both run on plain background threads that
 * query the repository. Each thread then returns to the UI thread with runOnUiThread to hide the
 * progress bar and update views. Opening a hadith fills HadithSession with the chapter, its hadith
 * list and the tapped item's index, then starts HadithDetailActivity. Deleting asks for
 * confirmation, deletes through the repository, then updates the local list and the adapter.
 */
package com.dranonor.sahih.al_muslim.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranonor.sahih.al_muslim.AppController;
import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.adapter.FavouriteHadithAdapter;
import com.dranonor.sahih.al_muslim.base.ToolbarActivity;
import com.dranonor.sahih.al_muslim.dialogs.DialogHelper;
import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;
import com.dranonor.sahih.al_muslim.session.HadithSession;
import com.dranonor.sahih.al_muslim.r.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FavouriteListActivity extends ToolbarActivity implements FavouriteHadithAdapter.HadithActionListener {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayoutCompat noItemView;
    private FavouriteHadithAdapter adapter;

    private List<HadithObject> favourites = new ArrayList<>();

    /**
     * Written by the background thread in loadChapterAndOpen and read on the UI thread in
     * openHadithDetail, together with chapter and hadithPosition.
     */
    private List<HadithObject> chapterHadiths;

    private HomeObject chapter = null;
    /**
     * -1 means no hadith in chapterHadiths has matched the tapped favourite's id.
     */
    private int hadithPosition = -1;

    @Override
    protected int getTitleResId() {
        return R.string.title_favourite;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter position indexes favourites directly, so the list and the adapter must stay
        // in the same order.
        openHadithAsync(favourites.get(position));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        noItemView = findViewById(R.id.llNoItemFound);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_favourite_list;
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new FavouriteHadithAdapter(favourites, this);
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is attached, so refreshView can hand the loaded list to it.
        loadFavouritesAsync();
    }

    private void openHadithDetail() {
        progressBar.setVisibility(View.GONE);
        // Opens the detail screen only if the chapter was found, it has hadiths and a matching id
        // set a position. Otherwise only the progress bar is hidden.
        if (chapter != null && chapterHadiths.size() > 0 && hadithPosition > -1) {
            HadithSession.setHome(chapter);
            HadithSession.setHadiths(chapterHadiths);
            HadithSession.setSelectedIndex(hadithPosition);
            HadithSession.setFromFavourites(true);
            startActivity(new Intent(this, HadithDetailActivity.class));
        }
    }

    private void refreshView() {
        progressBar.setVisibility(View.GONE);
        if (favourites.size() > 0) {
            noItemView.setVisibility(View.GONE);
            // fetchFavourites replaced the field with the repository's list, so the adapter must
            // be given that new list.
            adapter.setHadiths(favourites);
        } else {
            noItemView.setVisibility(View.VISIBLE);
        }
    }

    private void loadChapterAndOpen(HadithObject hadithObject) {
        String chapterName = hadithObject.getChapterName();
        int hadithId = hadithObject.getId();
        chapter = AppController.getInstance().getRepository().getChapter(chapterName);
        chapterHadiths = AppController.getInstance().getRepository().getChapterHadiths(chapterName);
        // Linear search by id. For example, if the tapped hadith has id 57 and sits at index 3 of
        // its chapter, hadithPosition becomes 3.
        for (int index = 0; index < chapterHadiths.size(); index++) {
            if (chapterHadiths.get(index).getId() == hadithId) {
                hadithPosition = index;
                break;
            }
        }
        // Views may only be touched on the UI thread, so the result is posted there.
        runOnUiThread(this::openHadithDetail);
    }

    private void fetchFavourites() {
        favourites = AppController.getInstance().getRepository().getFavourites();
        runOnUiThread(this::refreshView);
    }

    private void loadFavouritesAsync() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(this::fetchFavourites).start();
    }

    private void openHadithAsync(HadithObject hadithObject) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> loadChapterAndOpen(hadithObject)).start();
    }

    @Override
    public void onDeleteClick(View view, final int position) {
        final HadithObject hadith = favourites.get(position);
        DialogHelper.showConfirm(this, getResources().getString(R.string.dialog_message_delete_hadith),
                getResources().getString(R.string.dialog_title_remove_hadith),
                getResources().getString(R.string.dialog_btn_delete),
                getResources().getString(R.string.dialog_btn_cancel), new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        // The list and adapter change only when deleteFavourite returns a positive
                        // count. Otherwise the dialog closes with no toast and no change.
                        if (AppController.getInstance().getRepository().deleteFavourite(hadith.getId()) > 0) {
                            AppUtils.showToast(getString(R.string.toast_hadith_removed));

                            // Removes by object, and the adapter removes the captured row
                            // position.
                            favourites.remove(hadith);
                            adapter.removeAt(position);

                            if (favourites.size() == 0) {
                                noItemView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }
}
