/*
 * Google interstitial ads for the game: the constructor sets the ad unit from the googleid string
 * and starts a load at once, so an ad can be ready before the first showAD call, which only
 * schedules a later check and show.
 */
package com.valroro.craft.orcs;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Google's interstitial ad, beside UAdv's rewarded video. One ad is kept loaded; after it closes
 * the next one is loaded.
 */
public class GAdv {
    Activity activity; // главное активити
    InterstitialAd interstitial; // межстраничная реклама
    /**
     * new Handler() binds to the looper of the thread that builds GAdv, so the delayed check and
     * show run on that thread.
     */
    Handler delay = new Handler(); // Обработчик отложенных вызовов

    public GAdv(Activity _activity) {
        activity = _activity;

        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.googleid));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // после закрытия готовим следующую рекламу
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    // показать рекламу через time мс., если она загружена
    public void showAD(int time) {
        // Readiness is checked when the delay ends, not at the call; if no ad is loaded by then
        // nothing is shown and nothing retries.
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        }, time);
    }
}
