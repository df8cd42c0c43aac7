/*
 * Gives every screen a shared start-up sequence, toolbar wiring and, where enabled, ad and
 * purchase handling; subclasses override the steps and call super. Billing results flow in from
 * BillingHelper: once it is ready, the screen asks for the remove-ads details and for purchases
 * already owned. Any sign of ownership stores skuAdsKey as true and drops the interstitial.
 * loadInterstitial checks that flag before creating another ad.
 */
package com.dranonor.sahih.al_muslim.base;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dranonor.sahih.al_muslim.DashboardActivity;
import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.activities.FavouriteListActivity;
import com.dranonor.sahih.al_muslim.activities.HadithListActivity;
import com.dranonor.sahih.al_muslim.billing.BillingHelper;
import com.dranonor.sahih.al_muslim.k.AppConstants;
import com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys;
import com.dranonor.sahih.al_muslim.r.AppUtils;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The base of every screen: the chosen theme, the layout from getLayoutId(), then bindViews(),
 * setupViews() and setListeners(); a toolbar with the title and the actions the screen uses
 * (back on the inner screens, favourites and options on the dashboard, search on a chapter).
 * A screen that sets shouldSetupBilling gets the store through BillingHelper, and one that sets
 * adsLoaded gets an interstitial ad while the remove-ads item is not bought.
 */
public abstract class ToolbarActivity extends AppCompatActivity implements View.OnClickListener, BillingHelper.BillingListener {
    protected AppCompatTextView titleView;
    private View backView, searchView, favouritesView, optionsView;

    /**
     * setupViews is the only place these are read, so a subclass must set them before it runs, for
     * example in a field initialiser.
     */
    protected boolean shouldSetupBilling = false;
    protected boolean adsLoaded = false;
    protected InterstitialAd interstitialAd;
    /**
     * What the screen needs again once the interstitial closes (the dashboard: the chapter tapped).
     */
    protected int adState;

    /**
     * The theme applied in onCreate, kept so onRestart can compare it with the current choice.
     */
    private int themeResId;
    private BillingHelper billingHelper;
    private SkuDetails removeAdsDetails;

    protected abstract int getLayoutId();

    protected abstract int getTitleResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = AppUtils.getThemeResId();
        // setTheme comes before super.onCreate and setContentView so that the inflated views take
        // the theme's attributes.
        setTheme(themeResId);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        bindViews();
        setupViews();
        setListeners();
    }

    protected void bindViews() {
        titleView = findViewById(R.id.tvToolbarTitle);
        backView = findViewById(R.id.tvToolbarBack);
        searchView = findViewById(R.id.tvToolbarSearch);
        favouritesView = findViewById(R.id.tvToolbarFavourites);
        optionsView = findViewById(R.id.tvToolbarOptions);
    }

    protected void setupViews() {
        titleView.setText(getTitleResId());
        // Toolbar actions depend on the concrete screen: the dashboard shows favourites and
        // options and hides back, and only HadithListActivity shows search.
        boolean home = this instanceof DashboardActivity;
        backView.setVisibility(home ? View.GONE : View.VISIBLE);
        favouritesView.setVisibility(home ? View.VISIBLE : View.GONE);
        optionsView.setVisibility(home ? View.VISIBLE : View.GONE);
        searchView.setVisibility(this instanceof HadithListActivity ? View.VISIBLE : View.GONE);

        if (shouldSetupBilling) {
            // BillingHelper calls back into this activity through the BillingListener methods
            // below. Without shouldSetupBilling, billingHelper stays null, so restorePurchases is
            // only for screens that set it.
            billingHelper = new BillingHelper(this, AppConstants.licenseKey, this);
        }
        loadInterstitial();
    }

    protected void setListeners() {
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        favouritesView.setOnClickListener(this);
        optionsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields bound in bindViews.
        if (v == backView) {
            onBackPressed();
        } else if (v == searchView) {
            onSearchSelected();
        } else if (v == favouritesView) {
            navigateTo(FavouriteListActivity.class);
        } else if (v == optionsView) {
            onOptionsSelected();
        }
    }

    protected void onSearchSelected() {
    }

    protected void onOptionsSelected() {
    }

    protected void onInterstitialDismissed() {
    }

    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    protected void setTitleTypeface(Typeface typeface) {
        titleView.setTypeface(typeface);
    }

    protected void navigateTo(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * A theme chosen on another screen shows here too when this screen comes back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // recreate runs onCreate again, which reads the new theme; the comparison avoids
        // recreating the screen on every return.
        if (themeResId != AppUtils.getThemeResId()) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Null unless shouldSetupBilling was set, hence the check.
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        super.onDestroy();
    }

    private void loadInterstitial() {
        // No ad once the remove-ads flag is stored as true; the flag reads false until a purchase
        // sets it.
        if (adsLoaded && !AppUtils.getBooleanPref(PrefKeys.skuAdsKey, false)) {
            interstitialAd = new InterstitialAd(this::onInterstitialClosed);
        }
    }

    /**
     * Lets the screen resume its pending action (see adState), then prepares the next ad, which is
     * skipped if ads were removed in the meantime.
     */
    private void onInterstitialClosed() {
        onInterstitialDismissed();
        loadInterstitial();
    }

    protected void launchPurchase() {
        // Details exist only after onSkuDetailsQueried has found the remove-ads item; until then
        // the user gets a toast instead of a purchase flow.
        if (removeAdsDetails != null) {
            billingHelper.purchase(removeAdsDetails);
        } else {
            AppUtils.showToast(getString(R.string.toast_purchase_unavailable));
        }
    }

    protected void restorePurchases() {
        billingHelper.restorePurchases();
    }

    @Override
    public void onBillingReady() {
        // Asks for the remove-ads item's details, passing an empty second list, and then for
        // purchases already owned, which arrive in onPurchasesQueried.
        billingHelper.querySkuDetails(Collections.singletonList(PrefKeys.skuAdsKey), new ArrayList<>());
        billingHelper.queryPurchasesAsync();
    }

    @Override
    public void onInventoryCleared() {
        // Clearing the flag lets the next loadInterstitial create ads again.
        AppUtils.setBooleanPref(PrefKeys.skuAdsKey, false);
    }

    @Override
    public void onSkuDetailsQueried(List<SkuDetails> skuDetails) {
        for (SkuDetails details : skuDetails) {
            if (PrefKeys.skuAdsKey.equals(details.getSku())) {
                removeAdsDetails = details;
            }
        }
    }

    /**
     * Receives only purchases whose signature BillingHelper verified.
     */
    @Override
    public void onPurchased(List<Purchase> purchases) {
        if (ownsRemoveAds(purchases)) {
            setPurchased(R.string.toast_purchase_done);
        }
    }

    @Override
    public void onAlreadyOwned() {
        setPurchased(R.string.toast_item_purchased);
    }

    @Override
    public void onPurchasesQueried(List<Purchase> purchases) {
        // Unlike setPurchased, this startup check sets the flag quietly, without a toast.
        if (ownsRemoveAds(purchases)) {
            AppUtils.setBooleanPref(PrefKeys.skuAdsKey, true);
            interstitialAd = null;
        }
    }

    /**
     * A null list means the store could not be asked.
     */
    @Override
    public void onPurchasesRetrieved(List<Purchase> purchases) {
        if (purchases == null) {
            AppUtils.showToast(getString(R.string.toast_purchase_check_failed));
        } else if (ownsRemoveAds(purchases)) {
            setPurchased(R.string.toast_purchase_restored);
        } else {
            AppUtils.showToast(getString(R.string.toast_no_purchase_found));
        }
    }

    private boolean ownsRemoveAds(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // A purchase can cover several items, and containing the remove-ads id is enough.
            if (purchase.getSkus().contains(PrefKeys.skuAdsKey)) {
                return true;
            }
        }
        return false;
    }

    private void setPurchased(int messageId) {
        AppUtils.setBooleanPref(PrefKeys.skuAdsKey, true);
        interstitialAd = null;
        AppUtils.showToast(getString(messageId));
    }
}
