// Stand-in for the WazzApps SDK, which no registry here serves: it shows no real ad. showAd()
// logs a ready ad as shown, tells the activity that it closed and readies the next one.
package org.wazzapps.sdk;

import android.util.Log;

import org.wazzapps.sdk.advertising.AdCloseDelegate;

public class WazzAdvertising {
    private final WazzTrackedActivity activity;
    private boolean ready;

    public WazzAdvertising(WazzTrackedActivity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        ready = true;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        Log.i("WazzAdvertising", "ad shown over " + activity.getActivityName());
        if (activity instanceof AdCloseDelegate) {
            ((AdCloseDelegate) activity).onAdClosed();
        }
        loadAd();
    }
}
