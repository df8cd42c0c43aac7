/*
 * Wraps the Play Billing client so an activity can query product details, start purchases,
 * acknowledge and collect verified purchases, and restore earlier ones, with every outcome
 * reported through a BillingListener. The constructor builds the client with this object as its
 * purchase listener and connects at once, calling onBillingReady when setup succeeds. billingState
 * holds the last connection result. executeWhenReady runs a task directly when that result is OK;
 * otherwise it reconnects and runs the task only if the new setup succeeds. Results arrive later
 * on billing callbacks, which go to private handlers that filter by response code before calling
 * the listener.
 */
package com.dranonor.sahih.al_muslim.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper implements PurchasesUpdatedListener {
    private final Activity activity;
    private final String licenseKey;
    /**
     * Verified purchases collected by onPurchasesUpdated; it is only ever added to, so each
     * onPurchased call receives every purchase seen since construction.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private BillingListener listener;
    /**
     * Starts as disconnected so the first executeWhenReady call connects before running its task;
     * it is updated on every setup result and reset when the service drops.
     */
    private int billingState = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    private BillingClient billingClient;

    public BillingHelper(Activity activity, String licenseKey, BillingListener listener) {
        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;
        this.licenseKey = licenseKey;
        // Because this object is set as the listener, purchase-flow results come back to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // startSetup stores the listener before the connection starts, so every later callback has
        // a listener to reach.
        startSetup(listener);
    }

    private static final String TAG = "BillingManager";

    /**
     * Opens the Play purchase screen over the activity; the result arrives later in
     * onPurchasesUpdated, not as a return value.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails);
        billingClient.launchBillingFlow(activity, params.build());
    }

    private void launchSkuQuery(@BillingClient.SkuType final String skuType, final List<String> skuIds, final SkuDetailsResponseListener listener) {
        // The query is deferred until a connection exists; the SKU details go to the given
        // response listener.
        executeWhenReady(() -> requestSkuDetails(skuIds, skuType, listener));
    }

    /**
     * Records the setup outcome in billingState; the task runs only on OK, so after a failed setup
     * it is dropped and the caller hears nothing.
     */
    private void connectAndRun(final Runnable listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingState = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + billingState);

                if (billingState == BillingClient.BillingResponseCode.OK && listener != null) {
                    // Run the task that was waiting for the connection.
                    listener.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect isReady is false, so the next executeWhenReady call
                // reconnects before running.
                billingState = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
            }
        });
    }

    /**
     * Any non-OK answer from the connected client counts as "not supported" and is logged.
     */
    private boolean areSubscriptionsSupported2() {
        int result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (result != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + result);
        }
        return result == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Each call made while not ready starts its own connection attempt carrying its own task.
     */
    private void executeWhenReady(Runnable listener) {
        if (isReady()) {
            listener.run();
        } else {
            connectAndRun(listener);
        }
    }

    private boolean isReady() {
        return billingState == BillingClient.BillingResponseCode.OK;
    }

    /**
     * A non-OK code or a null list is dropped, so the listener is not told about failed queries.
     */
    private void onSkuDetailsLoaded(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            listener.onSkuDetailsQueried(skuDetailsList);
        }
    }

    /**
     * Filters exactly like onSkuDetailsLoaded and calls the same listener method, so the listener
     * cannot tell subscription details from in-app details by the callback alone.
     */
    private void onSubscriptionDetailsLoaded(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            listener.onSkuDetailsQueried(skuDetailsList);
        }
    }

    private void requestSkuDetails(List<String> itemList, @BillingClient.SkuType String skuType, SkuDetailsResponseListener purchasesUpdatedListener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(itemList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), purchasesUpdatedListener);
    }

    /**
     * On success onInventoryCleared fires first, and onPurchasesQueried follows only if at least
     * one in-app purchase exists, so an empty result produces only the cleared signal; a failed
     * query notifies nothing.
     */
    private void onInventoryQueried(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        final boolean querySuccess = responseCode == BillingClient.BillingResponseCode.OK;
        if (querySuccess) {
            Log.d(TAG, "Query inventory was successful.");

            listener.onInventoryCleared();
            if (purchases.size() > 0) {
                listener.onPurchasesQueried(purchases);
            }
        }
    }

    /**
     * No response code is checked here and onInventoryCleared is not called; a non-empty list is
     * passed on directly.
     */
    private void onSubscriptionsQueried(BillingResult billingResult, List<Purchase> purchases) {
        if (purchases.size() > 0) {
            listener.onPurchasesQueried(purchases);
        }
    }

    /**
     * The in-app query always starts; the subscription query starts only when the feature is
     * supported, and each result is handled in its own callback.
     */
    private void queryPurchases() {
        final BillingClient client = billingClient;
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                (responseCode, purchases) -> onInventoryQueried(responseCode, purchases));
        if (areSubscriptionsSupported2()) {
            client.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                    (responseCode, purchases) -> onSubscriptionsQueried(responseCode, purchases));
        } else {
            Log.i(TAG,
                    "Skipped subscription purchases query since they are not supported");
        }
    }

    private void onPurchasesRestored(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        final boolean querySuccess = responseCode == BillingClient.BillingResponseCode.OK;
        // Success passes the list and failure passes null, so the listener can tell a failed query
        // from an empty result.
        listener.onPurchasesRetrieved(querySuccess ? purchases : null);
    }

    private void queryInAppPurchases() {
        BillingClient client = billingClient;
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                (responseCode, purchases) -> onPurchasesRestored(responseCode, purchases));
    }

    /**
     * Public entry that connects first if needed, then queries in-app purchases and, when
     * supported, subscription purchases.
     */
    public void queryPurchasesAsync() {
        executeWhenReady(() -> queryPurchases());
    }

    /**
     * Unlike the other entry points this does not reconnect: when not ready it reports null at
     * once, the same as a failed query.
     */
    public void restorePurchases() {
        Runnable runnable = () -> queryInAppPurchases();
        if (isReady()) {
            runnable.run();
        } else {
            listener.onPurchasesRetrieved(null);
        }
    }

    /**
     * An empty list skips its query, and each non-empty list becomes a separate query, so
     * onSkuDetailsQueried may run twice. For example, two in-app ids and no subscription ids
     * produce one INAPP query.
     */
    public void querySkuDetails(List<String> inAppSkus, List<String> subSkus) {
        if (inAppSkus.size() > 0) {
            launchSkuQuery(BillingClient.SkuType.INAPP,
                    inAppSkus,
                    (responseCode, skuDetailsList) -> onSkuDetailsLoaded(responseCode, skuDetailsList));
        }
        if (subSkus.size() > 0) {
            launchSkuQuery(BillingClient.SkuType.SUBS,
                    subSkus,
                    (responseCode, skuDetailsList) -> onSubscriptionDetailsLoaded(responseCode, skuDetailsList));
        }
    }

    /**
     * Replaces the listener and opens a new connection; onBillingReady fires only when setup
     * returns OK.
     */
    void startSetup(BillingListener billingSetupListener) {
        listener = billingSetupListener;
        Log.d(TAG, "Starting setup.");
        connectAndRun(listener::onBillingReady);
    }

    /**
     * Each purchase's JSON is checked against its signature with licenseKey. The first failing
     * purchase ends the whole call, so later purchases in the batch are not processed and
     * onPurchased is not called.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Only OK reaches onPurchased and only ITEM_ALREADY_OWNED reaches onAlreadyOwned;
        // cancellation and other codes are only logged.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (!PurchaseVerifier.verify(licenseKey, purchase.getOriginalJson(), purchase.getSignature())) {
                        Log.i(TAG, "Got a purchase: " + purchase +
                                "; but signature is bad. Skipping...");
                        return;
                    }
                    // Acknowledgement is sent only when the state is PURCHASED and it is not yet acknowledged. The
                    // result is only logged and is not retried here.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                acknowledgePurchaseResponseListener -> Log.i(TAG, "acknowledgePurchase() returns resultCode: " + acknowledgePurchaseResponseListener.getResponseCode()));
                    }
                    Log.d(TAG, "Got a verified purchase: " + purchase.getOriginalJson());
                    // Purchases that are not in the PURCHASED state still pass the signature check
                    // and are added here, even though they are not acknowledged.
                    this.purchases.add(purchase);
                }
            }
            // This runs even when the update carried a null list, and it passes the accumulated
            // list.
            listener.onPurchased(this.purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.i(TAG, "Item already owned with resultCode: " + responseCode);
            listener.onAlreadyOwned();
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * The connection is ended and billingClient cleared only while the client is ready; otherwise
     * the field stays set.
     */
    public void destroy() {
        BillingClient client = this.billingClient;
        if (client != null && client.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Connects first if needed; the outcome comes through onPurchasesUpdated, and
     * ITEM_ALREADY_OWNED maps to onAlreadyOwned.
     */
    public void purchase(SkuDetails skuDetails) {
        executeWhenReady(() -> launchPurchaseFlow(skuDetails));
    }

    /**
     * onPurchasesRetrieved receives null when restoring fails or the client is not connected; the
     * other list callbacks are only called with a non-null list.
     */
    public interface BillingListener {
        void onBillingReady();

        void onInventoryCleared();

        void onSkuDetailsQueried(List<SkuDetails> skuDetails);

        void onPurchased(List<Purchase> purchases);

        void onAlreadyOwned();

        void onPurchasesQueried(List<Purchase> purchases);

        void onPurchasesRetrieved(List<Purchase> purchases);
    }
}
