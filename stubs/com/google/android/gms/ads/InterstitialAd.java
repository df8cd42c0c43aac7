/*
 * Stand-in for the ad network's interstitial ad: there is no ad network here. The ad is ready as
 * soon as it is made, and show() reports it closed at once without showing anything.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd {
    private final Runnable onAdClosed;

    /**
     * @param onAdClosed run when the ad has been shown and closed
     */
    public InterstitialAd(Runnable onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    public void show(Activity activity) {
        Log.i("InterstitialAd", "stand-in ad shown and closed on " + activity.getClass().getSimpleName());
        onAdClosed.run();
    }
}
