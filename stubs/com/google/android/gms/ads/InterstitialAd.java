// Stand-in for Google's interstitial ads, which no registry here serves: it shows no real ad. A
// load readies one; show() logs a ready ad as shown and reports to the listener that it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ready at once, request ignored; the SDK loads asynchronously, so isLoaded stays false until
     * then.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("InterstitialAd", "ad " + adUnitId + " shown");
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
