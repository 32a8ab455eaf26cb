/*
 * Plays whole rounds: a round ends when its weapons are spent and the command panel opens, where
 * points buy missiles, a plane or a satellite and a rewarded video adds points; the plane and
 * satellite then change what the next strike reaches and kills. Shown interstitials are counted by
 * the log line InterstitialAd writes for each.
 */
package com.valroro.craft.orcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RoundTest extends Player {

    int interstitials() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void roundEndsWhenItsWeaponsAreSpentAndEveryThirdShowsAnInterstitial() {
        newGame();
        strike(560, 280, 2100);
        click(R.id.result_ok);
        // After one of three missiles the round goes on.
        assertFalse(shown(R.id.comand_overlays));
        strike(720, 280, 2100);
        click(R.id.result_ok);
        strike(720, 440, 2100);
        // Time for GAdv's delayed show before counting.
        idle(300);
        assertEquals(1, interstitials());
        click(R.id.result_ok);
        assertTrue(shown(R.id.comand_overlays));
        assertEquals("one free missile", "1", text(R.id.missles_count));
        // The round end writes the save, a flag and the bomb count, both read back as strings.
        assertEquals("Yes", new SFun(a).getVar("saveExists"));
        assertEquals("1", new SFun(a).getVar("bomb"));

        // Each later round here has only the one free missile, so one strike ends it; the count
        // reaches 2 only at round 4, as rounds 1 and 4 show one and 2 and 3 none.
        for (int round = 2; round <= 4; round++) {
            click(R.id.b_ok);
            strike(640, 360, 2400);
            click(R.id.result_ok);
            assertTrue(shown(R.id.comand_overlays));
            assertEquals(round == 4 ? 2 : 1, interstitials());
        }
    }

    @Test
    public void commandPanelShowsThePointsAndSellsOnlyWhilePointsLast() {
        a.rng = draws(0);
        long points = playRound();
        // With draws(0) the three hits pay 653 points in all.
        assertEquals(653, points);
        assertEquals(points, number(R.id.points));
        // Prices follow from these tests: buy_1 100, buy_2 500, buy_3 1000. From 653, buy_3 is
        // refused, two buy_1 leave 453, buy_2 is refused, then four of five buy_1 go through to
        // 53: 600 spent and 1 + 6 = 7 missiles.
        click(R.id.buy_3);
        click(R.id.buy_1);
        click(R.id.buy_1);
        click(R.id.buy_2);
        assertEquals(points - 200, number(R.id.points));
        for (int i = 0; i < 5; i++) {
            click(R.id.buy_1);
        }
        assertEquals(points - 600, number(R.id.points));
        assertEquals("7", text(R.id.missles_count));
        assertEquals("0", text(R.id.planes_count));
        assertEquals("0", text(R.id.sputnik_count));

        click(R.id.info_1);
        assertEquals(a.getString(R.string.b_info), text(R.id.info_panel_text));
        assertEquals(R.drawable.info_bomb, image(R.id.info_panel));
        click(R.id.info_overlays);
        click(R.id.b_ok);
        assertFalse(shown(R.id.comand_overlays));
        assertEquals(R.drawable.menu_up_bomb_active, image(R.id.menu_up_bomb));
        tap(560, 280);
        assertTrue("play resumes", shown(R.id.startAttack_button));
    }

    @Test
    public void rewardedVideoAddsFiveHundredPointsOrToastsWhenNoneIsReady() {
        long points = playRound();
        watchVideo();
        assertEquals(points + 500, number(R.id.points));
        // UnityAds here needs a second to fetch again after a show, so this video is not ready and
        // only a toast appears.
        watchVideo();
        assertEquals(a.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
        assertEquals(points + 500, number(R.id.points));
        idle(1000);
        click(R.id.get_more_points);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Declining closes the dialog and pays nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals(points + 500, number(R.id.points));
        // Reports a skipped video straight to a new UAdv.
        new UAdv(a, a, a, 1).onVideoCompleted("rewardedVideoZone", true);
        assertEquals("a skipped video pays nothing", points + 500, number(R.id.points));
    }

    @Test
    public void aNewGameAfterThePlaneTierStartsAgainWithMissilesAndTheirRange() {
        playRound();
        click(R.id.buy_2);
        click(R.id.b_ok);
        strike(640, 360, 2100);
        click(R.id.result_ok);
        a.onBackPressed();
        click(R.id.button1_st);
        idle(2500);
        tap(BASE_X, BASE_Y);
        idle(3000);
        // 192 px right of the base tap point: outside the missile ring's 125 px half-width, though
        // inside radius_2's 250.
        tap(840, 360);
        assertFalse("beyond a missile's reach", shown(R.id.startAttack_button));
        strike(640, 360, 2100);
        // A new game's 3 missiles minus the one just fired.
        assertEquals("2", text(R.id.missles_count));
    }

    @Test
    public void threeMissilesARoundThenThePlaneTierWithItsWiderRange() {
        long points = playRound() + 500;
        watchVideo();
        for (int i = 0; i < 3; i++) {
            click(R.id.buy_1);
        }
        click(R.id.buy_2);
        // Three buy_1 at 100 and one buy_2 at 500 cost 800.
        assertEquals(points - 800, number(R.id.points));
        click(R.id.b_ok);
        for (int i = 0; i < 3; i++) {
            strike(640, 360, 2100);
            click(R.id.result_ok);
        }
        // Four missiles, 1 free and 3 bought; after three shots the tier moves to the plane with
        // one missile left, and the panel stays shut.
        assertFalse(shown(R.id.comand_overlays));
        assertEquals("1", text(R.id.missles_count));
        assertEquals(R.drawable.menu_up_plane_active, image(R.id.menu_up_plane));
        assertTrue(shown(R.id.radius_2) && !shown(R.id.radius));

        a.rng = draws(0.999);
        // About 242 px from the base tap point: beyond the missile ring's 125, within radius_2's
        // 250.
        strike(500, 560, 2100);
        between(number(R.id.result_killed), 2990, 3000);
        assertEquals("0", text(R.id.planes_count));
        click(R.id.result_ok);
        assertTrue(shown(R.id.comand_overlays));
        // The missile left over plus the round's free one.
        assertEquals("2", text(R.id.missles_count));
    }

    @Test
    public void satelliteShakesAndHitsEveryRegionOfTheEarth() {
        long points = playRound() + 500;
        watchVideo();
        click(R.id.buy_3);
        assertEquals(points - 1000, number(R.id.points));
        assertEquals("1", text(R.id.sputnik_count));
        click(R.id.b_ok);
        strike(640, 360, 2100);
        click(R.id.result_ok);
        assertEquals(R.drawable.menu_up_sputnik_active, image(R.id.menu_up_sputnik));
        assertTrue(shown(R.id.satelite_overlay));
        long alive = number(R.id.alive_text);

        assertFalse(shown(R.id.explosion));
        a.rng = draws(0);
        // The satellite strike needs 5100 ms before its result shows.
        strike(300, 500, 5100);
        assertTrue("the plasma flash", shown(R.id.explosion));
        assertEquals("Destroyed: " + a.getString(R.string.earth), text(R.id.result_destroy));
        long dead = number(R.id.result_killed);
        // With draws(0) about 70% of everyone alive dies; up to 5 below that is allowed for
        // rounding.
        between(dead, alive * 7 / 10 - 5, alive * 7 / 10);
        assertEquals(alive - dead, number(R.id.alive_text));
        // Region 3's population as the save now holds it.
        between(Long.parseLong(new SFun(a).getVar("reg_3")), 1500, 1501);
    }
}
