// Stand-in for the Unity Ads 1.x SDK, which no registry here serves: it plays no real video. A
// video takes a second to fetch, after init and after each show; show() reports it shown,
// started, completed unskipped and hidden to the current listener.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    private static Activity activity;
    private static IUnityAdsListener listener;
    private static boolean fetched;
    private static String zone;

    /**
     * The game id is ignored; the real SDK needs it to fetch campaigns.
     */
    public static void init(Activity _activity, String gameId, IUnityAdsListener _listener) {
        activity = _activity;
        listener = _listener;
        fetch();
    }

    private static void fetch() {
        fetched = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fetched = true;
                listener.onFetchCompleted();
            }
        }, 1000);
    }

    public static void changeActivity(Activity _activity) {
        activity = _activity;
    }

    public static void setListener(IUnityAdsListener _listener) {
        listener = _listener;
    }

    // Debug and test modes change nothing here.
    public static void setDebugMode(boolean debug) {
    }

    public static void setTestMode(boolean test) {
    }

    public static boolean canShow() {
        return activity != null;
    }

    public static boolean canShowAds() {
        return fetched;
    }

    public static void setZone(String _zone) {
        zone = _zone;
    }

    public static boolean show() {
        if (!canShow() || !canShowAds()) {
            return false;
        }
        // All four callbacks come before show() returns; the SDK sends them as the video plays.
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(zone, false);
        listener.onHide();
        fetch();
        return true;
    }
}
