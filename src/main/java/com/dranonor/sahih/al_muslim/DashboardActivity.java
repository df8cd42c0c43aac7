/*
 * Loads the chapter list on a background thread and binds it to a RecyclerView on the UI thread;
 * when the main table is empty, the list is seeded from a bundled JSON asset. Chapter taps may
 * first show an interstitial ad, parking the position in adState so that onInterstitialDismissed
 * opens that chapter. The last-read button rebuilds a reading position from preferences and fills
 * HadithSession before opening the detail screen. A bottom-sheet menu covers reporting, rating,
 * sharing, settings, and buying or restoring ad removal. The purchase flag suppresses the purchase
 * and restore paths and the periodic dialog.
 */
package com.dranonor.sahih.al_muslim;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.google.gson.Gson;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranonor.sahih.al_muslim.activities.HadithDetailActivity;
import com.dranonor.sahih.al_muslim.activities.HadithListActivity;
import com.dranonor.sahih.al_muslim.entity.HadithObject;
import com.dranonor.sahih.al_muslim.entity.HomeObject;
import com.dranonor.sahih.al_muslim.entity.MainDataResponse;
import com.dranonor.sahih.al_muslim.adapter.DashboardAdapter;
import com.dranonor.sahih.al_muslim.base.ToolbarActivity;
import com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys;
import com.dranonor.sahih.al_muslim.dialogs.RemoveAdsDialog;
import com.dranonor.sahih.al_muslim.session.HadithSession;
import com.dranonor.sahih.al_muslim.r.AppUtils;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends ToolbarActivity implements RemoveAdsDialog.RemoveAdsCallback, DashboardAdapter.DashboardItemClickListener {
    private LinearLayoutCompat loadingIndicator;
    private RecyclerView recyclerView;
    private FloatingActionButton fabLastRead;

    private DashboardAdapter adapter;
    /**
     * Starts empty and is replaced wholesale by loadHomeData on the worker thread; openChapter,
     * onClick and onRestart index into it, so they depend on loading having finished.
     */
    private List<HomeObject> homeList = new ArrayList<>();

    /**
     * Only item selection does anything; the shown and dismissed callbacks are empty.
     */
    private final BottomSheetListener menuListener = new BottomSheetListener() {

        @Override
        public void onSheetShown(BottomSheet bottomSheet, Object tag) {
        }

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem menuItem, Object tag) {
            switch (menuItem.getItemId()) {
                case R.id.action_report_problem:
                    AppUtils.sendEmail(getString(R.string.alert_email));
                    break;
                case R.id.action_rate:
                    AppUtils.rateApp();
                    break;
                case R.id.action_more_apps:
                    AppUtils.openUrl("https://play.google.com/store/apps/developer?id=Sample+Studio");
                    break;
                case R.id.action_share:
                    AppUtils.shareText("I found this beautiful Islamic Application Sahih Al Muslim in English & Urdu Translation." +
                            "\nDownload this beautiful Islamic Application for free." +
                            "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                    break;
                case R.id.action_setting:
                    Intent intent = new Intent(DashboardActivity.this, SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.action_donate:
                    // The purchase dialog is offered only while no purchase is recorded; otherwise
                    // a toast reports it as already bought.
                    if (!AppUtils.getBooleanPref(PrefKeys.skuAdsKey, false)) {
                        RemoveAdsDialog dialog = new RemoveAdsDialog(DashboardActivity.this);
                        dialog.show(getSupportFragmentManager(), "REMOVE_ADS_DIALOG");
                    } else {
                        AppUtils.showToast(getString(R.string.toast_item_purchased));
                    }
                    break;
                case R.id.action_restore:
                    // Restore runs only when the local flag says nothing was bought.
                    if (AppUtils.getBooleanPref(PrefKeys.skuAdsKey, false)) {
                        AppUtils.showToast(getString(R.string.toast_item_purchased));
                    } else {
                        restorePurchases();
                    }
                    break;
            }
        }

        @Override
        public void onSheetDismissed(BottomSheet bottomSheet, Object tag, int dismissEvent) {
        }
    };

    @Override
    protected int getTitleResId() {
        return R.string.title_dashboard;
    }

    @Override
    protected void onOptionsSelected() {
        new BottomSheet.Builder(this)
                .setSheet(R.menu.menu_main)
                .setTitle(R.string.app_name)
                .setListener(menuListener)
                .show();
    }

    @Override
    public void onInterstitialDismissed() {
        // adState holds the position onItemClick stored before showing the ad.
        openChapter(adState);
    }

    @Override
    public void setupViews() {
        // Both flags are assigned before super.setupViews so the base setup reads the new values.
        super.shouldSetupBilling = true;
        super.adsLoaded = true;
        super.setupViews();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        // Returns at once; the adapter is attached later from the worker thread via runOnUiThread.
        startLoadingHomeData();
        showRemoveAdsDialogIfDue();
        updateLastReadButton();
        setupRatingPrompt();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        loadingIndicator = findViewById(R.id.avLoadingIndicatorView);
        recyclerView = findViewById(R.id.recyclerView);
        fabLastRead = findViewById(R.id.fabLastRead);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    public void onClick(View v) {
        if (v == fabLastRead) {
            // An empty default means no last-read chapter; that case ends in the toast below when
            // no hadiths come back.
            String chapterName = AppUtils.getStringPref(PrefKeys.lastReadChapterKey, "");
            List<HadithObject> hadiths = AppController.getInstance().getRepository().getChapterHadiths(chapterName);
            if (hadiths.size() > 0) {
                HadithObject hadith = null;
                // This saved int is compared with each hadith's getId, not used as a list index.
                int selectedPosition = AppUtils.getIntPref(PrefKeys.lastReadHadithKey, 0);
                HomeObject chapter = null;
                for (int k = 0; k < homeList.size(); k++) {
                    HomeObject obj = homeList.get(k);
                    // Case-insensitive match against the loaded chapter names.
                    if (obj.getChapterName().equalsIgnoreCase(chapterName)) {
                        chapter = obj;
                        break;
                    }
                }

                for (int k = 0; k < hadiths.size(); k++) {
                    HadithObject obj = hadiths.get(k);
                    if (obj.getId() == selectedPosition) {
                        hadith = obj;
                        break;
                    }
                }
                // If either lookup fails, the tap does nothing and shows no toast.
                if (hadith != null && chapter != null) {
                    // Converts the id into a list position, e.g. ids 5, 6, 7 with saved id 6 give
                    // index 1.
                    int index = hadiths.indexOf(hadith);

                    // All session values are set before startActivity, so they are in place when
                    // the detail screen starts.
                    HadithSession.setHome(chapter);
                    HadithSession.setSelectedIndex(index);
                    HadithSession.setHadiths(hadiths);
                    HadithSession.setFromFavourites(false);

                    Intent intent = new Intent(this, HadithDetailActivity.class);
                    startActivity(intent);
                }
            } else {
                // Reached when the saved chapter returns no hadiths.
                AppUtils.showToast(getString(R.string.toast_no_last_read_item));
            }
        } else {
            super.onClick(v);
        }
    }

    private void setupAdapter() {
        // Runs on the UI thread and hides the indicator shown in startLoadingHomeData.
        loadingIndicator.setVisibility(View.GONE);
        adapter = new DashboardAdapter(homeList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // With an ad loaded, the chapter opens from onInterstitialDismissed; without one, it opens
        // immediately.
        if (interstitialAd != null) {
            adState = position;
            interstitialAd.show(this);
        } else {
            openChapter(position);
        }
    }

    private void loadHomeData() {
        // On first run the table is seeded from the bundled JSON asset
        if (AppController.getInstance().getRepository().isTableEmpty("muslim_main")) {
            // If the asset read yields null, or the status is not "true", homeList keeps its
            // previous contents and nothing is inserted.
            String json = AppUtils.readAssetFile(this, "databases/main_data.json");
            if (json != null) {
                MainDataResponse response = new Gson().fromJson(json, MainDataResponse.class);
                if (response.getStatus().equalsIgnoreCase("true")) {
                    // The parsed list is shown and each row is inserted, so later launches take
                    // the else branch and read from the table.
                    homeList = response.getData();
                    for (HomeObject object : homeList) {
                        AppController.getInstance().getRepository().insertHome(object);
                    }
                }
            }
        } else {
            homeList = AppController.getInstance().getRepository().getAllHomeObjects();
        }
        // Posted whichever branch ran, so the indicator is always hidden and the adapter attached,
        // even with an empty list.
        runOnUiThread(this::setupAdapter);
    }

    private void startLoadingHomeData() {
        loadingIndicator.setVisibility(View.VISIBLE);
        // A plain thread keeps the database and asset reads off the main thread.
        new Thread(this::loadHomeData).start();
    }

    private void showRemoveAdsDialogIfDue() {
        // Once purchased, the counter also stops advancing.
        if (AppUtils.getBooleanPref(PrefKeys.skuAdsKey, false)) {
            return;
        }
        // Shown on the first launch, then once every eleven launches
        DialogFragment dialog;
        // The key defaults to true, so the very first call shows the dialog and clears the key.
        if (AppUtils.getBooleanPref(PrefKeys.removeAdsFirstTimeKey, true)) {
            AppUtils.setBooleanPref(PrefKeys.removeAdsFirstTimeKey, false);
            dialog = new RemoveAdsDialog(this);
        } else {
            // Launches that read 0 through 9 store the count plus one and show nothing; the launch
            // that reads 10 resets the count to 0 and shows the dialog.
            int launchCount = AppUtils.getIntPref(PrefKeys.removeAdsCountKey, 0);
            if (launchCount == 10) {
                AppUtils.setIntPref(PrefKeys.removeAdsCountKey, 0);
                dialog = new RemoveAdsDialog(this);
            } else {
                AppUtils.setIntPref(PrefKeys.removeAdsCountKey, launchCount + 1);
                return;
            }
        }
        dialog.show(getSupportFragmentManager(), "REMOVE_ADS_DIALOG");
    }

    private void setupRatingPrompt() {
        // The config with the custom message is applied before onCreate and before the check that
        // decides whether the rating dialog appears.
        RateThisApp.Config config = new RateThisApp.Config();
        config.setMessage(R.string.dialog_rate_message);
        RateThisApp.init(config);
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    private void updateLastReadButton() {
        // The button is visible only when a chapter name has been saved.
        if (AppUtils.getStringPref(PrefKeys.lastReadChapterKey, "").length() > 0) {
            fabLastRead.show();
        } else {
            fabLastRead.hide();
        }
    }

    private void openChapter(int position) {
        // The session holds the chosen chapter before the list screen is opened.
        HadithSession.setHome(homeList.get(position));
        navigateTo(HadithListActivity.class);
    }

    @Override
    public void onRemoveAds() {
        // The flag is checked again, since the dialog can call back after a purchase has been
        // recorded.
        if (AppUtils.getBooleanPref(PrefKeys.skuAdsKey, false)) {
            AppUtils.showToast(getString(R.string.toast_item_purchased));
        } else {
            launchPurchase();
        }
    }

    @Override
    public void onShowAds() {

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The floating button is handled in this class's onClick; other views fall through to the
        // base handler.
        fabLastRead.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        // The last-read preference may have changed while another screen was open.
        updateLastReadButton();
        // The flag is cleared before handling, so a change is applied once. The chapter is marked
        // downloaded with "1", and only its row is redrawn; the adapter exists only after loading
        // has finished.
        if (HadithSession.isChapterChanged() && adapter != null) {
            HadithSession.setChapterChanged(false);
            HomeObject chapter = HadithSession.getHome();
            int chapterIndex = homeList.indexOf(chapter);
            homeList.get(chapterIndex).setIsDownloaded("1");
            adapter.refreshItem(chapterIndex);
        }
        super.onRestart();
    }
}
