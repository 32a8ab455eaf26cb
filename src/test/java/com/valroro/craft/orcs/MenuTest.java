/*
 * Checks the menu and what surrounds play on a freshly launched MainActivity: the opening screen,
 * the sound toggle, the more-games link and its web fallback, the order in which back closes
 * things, calls from the ad SDKs, and music across the activity's lifecycle. Shown ads are counted
 * by the log lines the ad classes here write only when they show one.
 */
package com.valroro.craft.orcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MenuTest extends Player {

    @Test
    public void launchShowsTheMenuWithNewGameAndPlaysMusic() {
        assertTrue(shown(R.id.menu));
        assertFalse(shown(R.id.main));
        assertEquals(R.drawable.b_new_big, image(R.id.button1_start));
        assertFalse(shown(R.id.button1_st));
        assertTrue(a.mp.isPlaying());
    }

    @Test
    public void soundButtonMutesAndUnmutes() {
        // Clicked twice so the first check sees sound back on (b_voice1, volume 1) and the third
        // click sees it off (b_voice2, volume 0); each check reads one channel.
        click(R.id.sound);
        click(R.id.sound);
        assertEquals(R.drawable.b_voice1, image(R.id.sound));
        assertEquals(1f, shadowOf(a.mp).getRightVolume(), 0);
        click(R.id.sound);
        assertEquals(R.drawable.b_voice2, image(R.id.sound));
        assertEquals(0f, shadowOf(a.mp).getLeftVolume(), 0);
    }

    @Test
    public void moreGamesOpensTheStoreOrElseTheWebStore() {
        click(R.id.button2_more);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:Sample Studio", store.getDataString());

        // With this set, Robolectric throws ActivityNotFoundException for an intent no activity
        // resolves, so the market link fails and the game has to fall back to the web link
        // registered below.
        shadowOf(a.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.button2_more);
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void backLeavesPlayClosesHelpAndStatisticsAndLastlyTheGame() {
        click(R.id.button1_start);
        // Lets the base prompt's slide-in finish, as newGame does.
        idle(2500);
        a.onBackPressed();
        assertTrue(shown(R.id.menu));
        assertFalse(shown(R.id.main));
        // WazzAdvertising logs only ads it shows, so this counts one shown by now.
        assertEquals(1, ShadowLog.getLogsForTag("WazzAdvertising").size());
        assertEquals(R.drawable.b_continue, image(R.id.button1_start));

        click(R.id.button1_start);
        click(R.id.menu_up_bomb);
        a.onBackPressed();
        assertFalse(shown(R.id.info_overlays));
        // Interstitials go through GAdv's delayed post, so time passes before counting; the
        // WazzApps count staying at 1 means closing help shows no such ad.
        idle(300);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals(1, ShadowLog.getLogsForTag("WazzAdvertising").size());

        a.findViewById(R.id.statistics_layout).setVisibility(View.VISIBLE);
        a.onBackPressed();
        assertFalse(shown(R.id.statistics_layout));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void adServicesCallBackIntoTheGame() throws Exception {
        Runnable click = () -> { };
        // Called from another thread and joined, then the main looper is idled, so anything the
        // callback posts there has run before the static fields are read.
        Thread service = new Thread(() -> a.onSeeAlsoReceived("see also", null, click));
        service.start();
        service.join();
        idle(0);
        assertEquals("see also", MainActivity.advStr);
        assertSame(click, MainActivity.advRun);

        // Another screen takes Unity Ads over; resuming takes it back, so the video pays here.
        Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        // UnityAds here fetches a video a second after init or a show, so one is ready after this.
        idle(1000);
        watchVideo();
        assertEquals("500", text(R.id.points));
    }

    @Test
    public void musicPausesWhenLeftAndPlaysAgainOnTheMenu() {
        controller.pause();
        assertFalse(a.mp.isPlaying());
        controller.resume();
        assertTrue(a.mp.isPlaying());
        // As on a device, a call the player's state forbids puts it in its error state.
        shadowOf(a.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // A full leave and return; with invalid-state emulation on, isPlaying holds only if no
        // call along this path hit a state the player forbids.
        controller.pause().stop().restart().start().resume();
        assertTrue("and after a stop", a.mp.isPlaying());
    }
}
