/*
 * Plays the map part of the game through Player's helpers: starting a game, placing the base,
 * picking targets in and out of range, missile casualties, points and marks, weapon help, dragging
 * the map, and saving and continuing. A hit is identified by the region name the result shows,
 * looked up in the string arrays reg_1 to reg_5, rather than by coordinates.
 */
package com.valroro.craft.orcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Arrays;

import org.junit.Test;

public class PlayTest extends Player {

    String[] cities(int array) {
        return a.getResources().getStringArray(array);
    }

    boolean destroyedIn(int array) {
        // An exact name match is needed, so any other prefix or trailing text fails.
        return Arrays.asList(cities(array)).contains(text(R.id.result_destroy).replace("Destroyed: ", ""));
    }

    @Test
    public void newGameGivesThreeMissilesAndSlidesInTheBasePrompt() {
        click(R.id.button1_start);
        assertEquals("3", text(R.id.missles_count));
        assertEquals("0", text(R.id.planes_count));
        assertEquals("0", text(R.id.sputnik_count));
        // Everyone alive on the map at the start of a new game; number() keeps only the digits of
        // the label.
        assertEquals(40353, number(R.id.alive_text));
        assertTrue(shown(R.id.main));
        assertFalse(shown(R.id.menu));
        // No time has passed yet, so the prompt's slide-in animation is still attached.
        assertTrue(a.findViewById(R.id.setBase_bg).getAnimation() != null);
        tap(300, 300);
        assertFalse("no base before the prompt has slid in", shown(R.id.base));
    }

    @Test
    public void baseAndRingsCentreOnTheTapThenTheTargetPrompt() {
        click(R.id.button1_start);
        idle(2500);
        tap(BASE_X, BASE_Y);
        idle(100);
        View base = a.findViewById(R.id.base), ring = a.findViewById(R.id.radius), ring2 = a.findViewById(R.id.radius_2);
        assertTrue(shown(R.id.base) && shown(R.id.radius));
        // A centre is the view's position plus half its size, here within half a pixel of the tap.
        assertEquals(BASE_X, base.getX() + base.getWidth() / 2f, 0.5f);
        assertEquals(BASE_Y, ring.getY() + ring.getHeight() / 2f, 0.5f);
        assertEquals(BASE_X, ring2.getX() + ring2.getWidth() / 2f, 0.5f);
        assertTrue(shown(R.id.setTarget_text));
    }

    @Test
    public void targetTapNamesTheRegionUnderItOnlyWithinRange() {
        newGame();
        // About 232 px below the base tap point, more than the 125 px half-width of the radius
        // ring (see the drag test).
        tap(640, 600);
        assertEquals(a.getString(R.string.outof), text(R.id.info_text));
        assertEquals(Color.RED, ((AutoResizeTextView) a.findViewById(R.id.info_text)).getCurrentTextColor());
        assertFalse(shown(R.id.startAttack_button));

        float[][] targets = {{640, 360}, {560, 440}, {560, 280}};
        // Paired by index: each tap point with the region whose name its hit must show.
        int[] regions = {R.array.reg_5, R.array.reg_3, R.array.reg_1};
        for (int i = 0; i < 3; i++) {
            tap(targets[i][0], targets[i][1]);
            assertTrue(shown(R.id.startAttack_button));
            click(R.id.startAttack_button);
            // The result shows 2 s after the attack, so 2100 ms is enough where 1900 is not.
            idle(2100);
            assertTrue(text(R.id.result_destroy), destroyedIn(regions[i]));
            click(R.id.result_ok);
        }
    }

    @Test
    public void aTapOnAColourThatNamesNoRegionKillsNobody() {
        click(R.id.button1_start);
        idle(2500);
        // The base is placed near the corner, so the target at (20, 100) can be reached and lies
        // on a colour that names no region.
        tap(108, 108);
        idle(3000);
        strike(20, 100, 2100);
        assertEquals("Killed: 0", text(R.id.result_killed));
        assertEquals("Points: +0", text(R.id.result_money));
        assertEquals("2", text(R.id.missles_count));
    }

    @Test
    public void missileKillsTwentyToFortyPercentOfTheRegionAndLeavesAMark() {
        newGame();
        // rng is MainActivity's random source; a fraction just under 1 pins the top of the 20 to
        // 40% range.
        a.rng = draws(0.999);
        strike(720, 440, 1900);
        assertFalse("the result waits 2 s", shown(R.id.result_overlays));
        idle(200);
        assertTrue(shown(R.id.result_overlays));
        long dead = number(R.id.result_killed);
        between(dead, 3990, 4000);
        // Points are killed / 8 + 10 in integer division: 3996 killed would give 499 + 10 = +509.
        assertEquals("Points: +" + (dead / 8 + 10), text(R.id.result_money));
        assertTrue(destroyedIn(R.array.reg_4));
        assertEquals("2", text(R.id.missles_count));
        assertEquals(40353 - dead, number(R.id.alive_text));
        // Counts views in marks_layout: two after this first strike, while a restored game
        // rebuilds one (see the save test).
        assertEquals(2, ((RelativeLayout) a.findViewById(R.id.marks_layout)).getChildCount());

        click(R.id.result_ok);
        a.rng = draws(0);
        strike(720, 280, 2100);
        between(number(R.id.result_killed), 1400, 1407);
        assertTrue(destroyedIn(R.array.reg_2));

        click(R.id.result_ok);
        // The mark lying over this point does not hide the region beneath it from the tap.
        strike(720, 440, 2100);
        assertTrue("a tap on the first mark", destroyedIn(R.array.reg_4));
    }

    @Test
    public void helpShowsTheWeaponAndATapClosesIt() {
        newGame();
        click(R.id.menu_up_plane);
        assertTrue(shown(R.id.info_overlays));
        assertEquals(a.getString(R.string.p_info), text(R.id.info_panel_text));
        assertEquals(R.drawable.info_plane, image(R.id.info_panel));
        click(R.id.info_overlays);
        assertFalse(shown(R.id.info_overlays));
    }

    @Test
    public void dragMovesMapColourMapBaseRingsAndMarksTogether() {
        newGame();
        strike(560, 280, 2100);
        click(R.id.result_ok);
        View mark = ((RelativeLayout) a.findViewById(R.id.marks_layout)).getChildAt(0);
        float markX = mark.getX(), baseY = a.findViewById(R.id.base).getY();
        touch(MotionEvent.ACTION_DOWN, 300, 500);
        touch(MotionEvent.ACTION_MOVE, 350, 540);
        idle(50);
        touch(MotionEvent.ACTION_UP, 350, 540);
        // The map began at 0, 0, so its place now is the drag itself, 50 across and 40 down; the
        // colour map moves the same, keeping taps on the matching colour.
        assertEquals(50, a.findViewById(R.id.map).getX(), 0.01);
        assertEquals(40, a.findViewById(R.id.color_map).getY(), 0.01);
        assertEquals(baseY + 40, a.findViewById(R.id.base).getY(), 0.01);
        // The radius ring's left edge sits 125 px, half its width, left of the tap point;
        // radius_2's top sits 250 px above it.
        assertEquals(BASE_X - 125 + 50, a.findViewById(R.id.radius).getX(), 0.01);
        assertEquals(BASE_Y - 250 + 40, a.findViewById(R.id.radius_2).getY(), 0.01);
        assertEquals(markX + 50, mark.getX(), 0.01);
    }

    @Test
    public void aStoppedGameIsSavedAndContinuedAtTargetChoice() {
        newGame();
        strike(560, 280, 2100);
        click(R.id.result_ok);
        long alive = number(R.id.alive_text);
        float baseX = a.findViewById(R.id.base).getX();
        View mark = ((RelativeLayout) a.findViewById(R.id.marks_layout)).getChildAt(0);
        float markY = mark.getY();
        touch(MotionEvent.ACTION_DOWN, 300, 500);
        touch(MotionEvent.ACTION_MOVE, 350, 540);
        idle(50);
        // Stopped mid-drag with no ACTION_UP; after relaunch the base and mark are expected back
        // at their pre-drag places.
        controller.pause().stop();
        SFun saved = new SFun(a);
        String points = saved.getVar("points");
        // Over 10 because each hit pays killed / 8 + 10.
        assertTrue(Long.parseLong(points) > 10);

        // Builds a second activity in the same test, which has to restore what the stopped one
        // saved.
        launch();
        assertEquals(R.drawable.b_continue, image(R.id.button1_start));
        assertTrue(shown(R.id.button1_st));
        click(R.id.button1_start);
        idle(100);
        assertEquals(alive, number(R.id.alive_text));
        assertEquals("2", text(R.id.missles_count));
        assertEquals("the map is back at its place, and so is the base", baseX, a.findViewById(R.id.base).getX(), 0.01);
        assertEquals(1, ((RelativeLayout) a.findViewById(R.id.marks_layout)).getChildCount());
        assertEquals(markY, ((RelativeLayout) a.findViewById(R.id.marks_layout)).getChildAt(0).getY(), 0.01);
        tap(720, 280);
        assertTrue("straight to target choice", shown(R.id.startAttack_button));
        controller.pause().stop();
        assertEquals(points, new SFun(a).getVar("points"));
    }

    @Test
    public void newGameOverASaveClearsMarksBaseAndPopulations() {
        newGame();
        strike(560, 280, 2100);
        click(R.id.result_ok);
        controller.pause().stop();
        launch();
        // button1_st starts a new game even though a save exists.
        click(R.id.button1_st);
        assertEquals(0, ((RelativeLayout) a.findViewById(R.id.marks_layout)).getChildCount());
        assertFalse(shown(R.id.base));
        assertEquals("3", text(R.id.missles_count));
        assertEquals(40353, number(R.id.alive_text));
        idle(2500);
        tap(BASE_X, BASE_Y);
        assertTrue(shown(R.id.base));
    }
}
