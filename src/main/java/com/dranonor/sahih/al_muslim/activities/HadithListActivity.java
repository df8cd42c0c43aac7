/*
 * Shows the hadiths of the chapter held in the session's home item. If that item is flagged as
 * downloaded, they are read from the local repository on a worker thread; otherwise they are
 * fetched from the network API and each one is inserted into the repository. The whole chapter is
 * kept in hadiths, while visibleHadiths holds what the adapter shows: the first page after
 * loading, more pages appended when the scroll view reaches its bottom, or the search matches
 * while a query is typed. startIndex and endIndex mark the last page taken from hadiths. isLoading
 * blocks new pages and back presses while a delayed append is pending.
 */
package com.dranonor.sahih.al_muslim.activities;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.dranonor.sahih.al_muslim.AppController;
import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.entity.HadithDataResponse;
import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;
import com.dranonor.sahih.al_muslim.adapter.HadithListAdapter;
import com.dranonor.sahih.al_muslim.base.ToolbarActivity;
import com.dranonor.sahih.al_muslim.session.HadithSession;
import com.dranonor.sahih.al_muslim.q.HadithApi;
import com.dranonor.sahih.al_muslim.q.RetrofitClient;
import com.dranonor.sahih.al_muslim.r.AppUtils;
import com.dranonor.sahih.al_muslim.r.NetworkUtils;
import com.dranonor.sahih.al_muslim.r.SnackbarHelper;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>Activity for displaying a list of Hadiths retrieved either from a local database or a remote API.</p>
 *
 * <p>This {@code Activity} is responsible for:
 *
 * <ul>
 *   <li>Fetching Hadiths based on the selected category</li>
 *   <li>Caching and displaying paginated Hadiths in {@link RecyclerView}</li>
 *   <li>Implementing lazy loading (pagination) on scroll</li>
 *   <li>Supporting in-memory search/filtering using {@link MaterialSearchView}</li>
 *   <li>Navigating to detailed Hadith views on item click</li>
 * </ul>
 * </p>
 *
 * <p>If the selected category is marked as downloaded, the Hadiths are loaded from the local database.
 * Otherwise, they are fetched from a remote source and then saved in the local store.</p>
 *
 * <p><strong>Implements:</strong>
 * <ul>
 *   <li>{@link HadithListAdapter.HadithItemClickListener} - for RecyclerView item interactions</li>
 * </ul>
 * </p>
 *
 * <p><strong>Extends:</strong> {@link ToolbarActivity}</p>
 *
 */
public class HadithListActivity extends ToolbarActivity implements HadithListAdapter.HadithItemClickListener {

    private LinearLayoutCompat coordinatorLayout;
    private LinearLayoutCompat loadingIndicator;
    private LinearLayoutCompat loadingView;
    private NestedScrollView nestedScrollView;
    private RecyclerView recyclerView;
    private AppCompatTextView titleArView;
    private AppCompatTextView titleEnView;
    private MaterialSearchView searchView;

    private HadithListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private HomeObject homeObject;
    /**
     * Replaced as a whole by each load path; item clicks hand this full list to the session rather
     * than the visible slice.
     */
    private List<HadithObject> hadiths = new ArrayList<>();
    /**
     * Final, so it is only cleared and refilled in place, and the adapter is always built from
     * this same list object.
     */
    private final List<HadithObject> visibleHadiths = new ArrayList<>();
    /**
     * Set by showLoadingMore and cleared by appendPage; both the scroll listener and onBackPressed
     * check it.
     */
    private boolean isLoading = false;

    private int visibleItemCount, totalItemCount, firstVisibleItemPosition;
    private int totalCount = 0;
    /**
     * Half-open range [startIndex, endIndex) into hadiths for the latest page; every assignment to
     * endIndex clamps it to totalCount.
     */
    private int startIndex = 0, endIndex = 0;

    /**
     * With a 70-hadith chapter, the pages are 0–30, 30–60 and 60–70.
     */
    private final int pageSize = 30;
    private boolean isSearching = false;
    private boolean isPagingEnabled = true;

    /**
     * Only the English text is matched, as a case-insensitive substring; the caller lowercases the
     * query before passing it in.
     */
    private final HadithFilter<HadithObject> matchFilter =
            (hadith, query) -> hadith.getHadithEn().toLowerCase().contains(query);

    @Override
    protected int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    protected void onSearchSelected() {
        searchView.showSearch(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position counts into visibleHadiths, which may be a filtered list, so it is mapped back
        // to the hadith's index in the full chapter. HadithObject does not override equals, so
        // indexOf matches the same object instance, and visibleHadiths only ever holds instances
        // taken from hadiths.
        HadithObject hadith = visibleHadiths.get(position);
        HadithSession.setSelectedIndex(hadiths.indexOf(hadith));
        HadithSession.setHadiths(this.hadiths);
        HadithSession.setFromFavourites(false);
        navigateTo(HadithDetailActivity.class);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                synchronized (this) {
                    if (isSearching) {
                        visibleHadiths.clear();

                        // A non-empty query scans the whole chapter, not only the loaded pages.
                        // Paging is switched off so that scrolling cannot append pages onto the
                        // filtered results.
                        if (query.length() > 0) {
                            isPagingEnabled = false;
                            String lowerQuery = query.toLowerCase();
                            visibleHadiths.addAll(filterHadiths(hadiths, matchFilter, lowerQuery));
                        } else {
                            // Clearing the query drops any extra pages that were loaded and
                            // restores only the first page. For a 70-hadith chapter this gives
                            // 0–30, and scrolling pages again from there.
                            isPagingEnabled = true;
                            startIndex = 0;
                            endIndex = Math.min(totalCount, pageSize);
                            List<HadithObject> initialPage = hadiths.subList(startIndex, endIndex);
                            visibleHadiths.addAll(initialPage);
                            recyclerView.scrollToPosition(0);
                        }

                        // The adapter is made once the chapter has loaded
                        if (adapter != null) {
                            adapter.updateList(visibleHadiths);
                        }
                    } else {
                        // The first query event after opening the search view is skipped
                        isSearching = true;
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                // Resetting the flag makes the next opening of the search view skip its first
                // query event again.
                isSearching = false;
            }
        });

        nestedScrollView.setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    if (v.getChildAt(v.getChildCount() - 1) != null) {
                        // True when the viewport reaches the bottom of the scroll content while
                        // moving down. For example, with content 3000 px tall and a 1000 px
                        // viewport, this fires once scrollY is at least 2000.
                        if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())
                                && scrollY > oldScrollY) {

                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                            // The next page is queued only if the last adapter item falls within
                            // the laid-out range, no append is pending, and no search filter is
                            // shown.
                            if (!isLoading && isPagingEnabled && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
                                // Example: with totalCount 70 and endIndex 60, the next page
                                // becomes startIndex 60 and endIndex 90, which is clamped to 70.
                                // Once endIndex equals totalCount, no further page is queued.
                                if (endIndex < totalCount) {
                                    startIndex = endIndex;
                                    endIndex += pageSize;
                                    if (endIndex > totalCount) endIndex = totalCount;
                                    showLoadingMore();
                                }
                            }
                        }
                    }
                });
    }


    @Override
    protected void bindViews() {
        super.bindViews();
        coordinatorLayout = findViewById(R.id.coordinator);
        loadingIndicator = findViewById(R.id.avLoadingIndicatorView);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        loadingView = findViewById(R.id.llLoadingView);
        recyclerView = findViewById(R.id.recyclerView);
        titleArView = findViewById(R.id.tvArTitle);
        titleEnView = findViewById(R.id.tvEnTitle);
        searchView = findViewById(R.id.materialSearchView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hadith_list;
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a page append is pending; an open search view is closed
        // first, before the activity.
        if (isLoading) {
            return;
        }

        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        homeObject = HadithSession.getHome();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // With the list's own nested scrolling off, the outer NestedScrollView drives scrolling,
        // and its listener is what triggers paging.
        recyclerView.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        titleArView.setText(homeObject.getTitleAR());
        titleArView.setTypeface(AppUtils.getArabicTypeface());

        titleEnView.setText(homeObject.getTitleEN());

        // The downloaded flag is compared with the string 1, ignoring case. The database read is
        // posted 500 ms later on a main-thread Handler, while the network fetch starts at once.
        if (homeObject.getIsDownloaded().equalsIgnoreCase("1")) {
            new Handler().postDelayed(this::loadFromDatabase, 500);
        } else {
            fetchFromNetwork();
        }
    }

    private void showLoadingMore() {
        isLoading = true;
        loadingView.setVisibility(View.VISIBLE);
        // The scroll is posted so it runs after the footer has been made visible, and the page
        // itself is appended one second later.
        nestedScrollView.post(this::scrollNudge);
        new Handler().postDelayed(this::appendPage, 1000);
    }

    // Scrolls down so the loading footer becomes visible
    private void scrollNudge() {
        nestedScrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void appendPage() {
        isLoading = false;
        loadingView.setVisibility(View.GONE);

        // The list size before adding is the position where the new rows are inserted.
        int previousSize = visibleHadiths.size();
        List<HadithObject> newPage = hadiths.subList(startIndex, endIndex);
        visibleHadiths.addAll(newPage);

        adapter.notifyDataSetChanged();
        adapter.notifyItemRangeInserted(previousSize, newPage.size());
    }

    private void loadFromDatabase() {
        loadingIndicator.setVisibility(View.VISIBLE);
        // The repository query runs on a new thread; its result reaches the views through
        // runOnUiThread in loadHadithsFromDb.
        new Thread(this::loadHadithsFromDb).start();
    }

    private void fetchFromNetwork() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadingIndicator.setVisibility(View.VISIBLE);

            HadithApi service = RetrofitClient.getRetrofit().create(HadithApi.class);
            // Hadiths are requested by the chapter name of the session's home item.
            Call<HadithDataResponse> hadithDataCall = service.getHadithsByChapter(homeObject.getChapterName());

            hadithDataCall.enqueue(new Callback<HadithDataResponse>() {
                @Override
                public void onResponse(Call<HadithDataResponse> call, Response<HadithDataResponse> response) {
                    loadingIndicator.setVisibility(View.GONE);
                    Log.d("TAG", response.code() + "");

                    HadithDataResponse body = response.body();
                    // Data is used only when a body is present and its status is the string true,
                    // ignoring case. Every other response shows a snackbar whose action calls
                    // fetchFromNetwork again.
                    if (body != null) {
                        if (body.getStatus().equalsIgnoreCase("true")) {
                            showDownloadedData(body);
                        } else {
                            SnackbarHelper.showRetrySnackbar(coordinatorLayout,
                                    "Error in fetching data, please try again.",
                                    v -> fetchFromNetwork());
                        }
                    } else {
                        SnackbarHelper.showRetrySnackbar(coordinatorLayout,
                                "Error in fetching data, please try again.",
                                v -> fetchFromNetwork()
                        );
                    }
                }

                @Override
                public void onFailure(Call<HadithDataResponse> call, Throwable t) {
                    // A transport failure only hides the loading indicator; no snackbar is shown
                    // in this case.
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
        } else {
            loadingIndicator.setVisibility(View.GONE);
            SnackbarHelper.showRetrySnackbar(coordinatorLayout,
                    "No internet connection found, Internet is required to download data.",
                    this::onRetryClicked
            );
        }
    }

    private void onRetryClicked(View view) {
        fetchFromNetwork();
    }

    private void showDownloadedData(HadithDataResponse hadithsItems) {
        // The indicator is shown again because onResponse has already hidden it, while saving
        // still runs on a worker thread.
        loadingIndicator.setVisibility(View.VISIBLE);
        new Thread(() -> saveHadiths(hadithsItems)).start();
    }

    private void saveHadiths(HadithDataResponse hadithsItems) {
        // Runs on a worker thread. It replaces the chapter list and inserts every hadith into the
        // repository one at a time. It then builds the first page before switching to the UI
        // thread.
        hadiths = hadithsItems.getData();
        totalCount = hadiths.size();
        for (HadithObject hadith : hadiths) {
            AppController.getInstance().getRepository().insertHadith(hadith);
        }
        startIndex = 0;
        endIndex = Math.min(totalCount, pageSize);
        visibleHadiths.clear();
        List<HadithObject> initialPage = hadiths.subList(startIndex, endIndex);
        visibleHadiths.addAll(initialPage);

        runOnUiThread(this::onDownloadComplete);
    }

    private void onDownloadComplete() {
        loadingIndicator.setVisibility(View.GONE);
        // Marks the chapter as changed in the session and passes the home item to the repository's
        // updateHome. Until the adapter is created here, it is null, which is why the search
        // listener checks for it.
        HadithSession.setChapterChanged(true);
        AppController.getInstance().getRepository().updateHome(homeObject);
        adapter = new HadithListAdapter(visibleHadiths, this);
        recyclerView.setAdapter(adapter);
    }

    private void loadHadithsFromDb() {
        // An empty chapter gives a totalCount and endIndex of 0, so the first page, and later the
        // adapter, is empty.
        hadiths = AppController.getInstance().getRepository().getChapterHadiths(homeObject.getChapterName());
        totalCount = hadiths.size();
        startIndex = 0;
        endIndex = Math.min(totalCount, pageSize);
        visibleHadiths.clear();
        List<HadithObject> initialPage = hadiths.subList(startIndex, endIndex);
        visibleHadiths.addAll(initialPage);

        runOnUiThread(this::onLocalLoadComplete);
    }

    private void onLocalLoadComplete() {
        loadingIndicator.setVisibility(View.GONE);
        adapter = new HadithListAdapter(visibleHadiths, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps the input order and returns a new list. An empty collection gives an empty result.
     */
    private static <T> Collection<T> filterHadiths(
            Collection<T> allHadiths,
            HadithFilter<T> filter,
            String query) {

        Collection<T> filteredHadiths = new ArrayList<>();

        for (T hadith : allHadiths) {
            if (filter.matches(hadith, query)) {
                filteredHadiths.add(hadith);
            }
        }
        return filteredHadiths;
    }

    /**
     * The predicate that filterHadiths applies to each item together with the lowercased query.
     */
    private interface HadithFilter<T> {
        boolean matches(T hadith, String query);
    }

}
