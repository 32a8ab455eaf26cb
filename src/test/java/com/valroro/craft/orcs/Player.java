/*
 * Base of the Robolectric tests: before each one it builds and resumes a fresh MainActivity on a
 * 1280x720 mdpi landscape screen with native graphics. Low-level helpers click views, send touches
 * to the map, let main-looper time pass and read texts and images; higher ones chain them into the
 * game's steps, each waiting out the delay or animation its step starts. Tests keep controller to
 * pause, stop and resume the activity, and a to reach its views and fields.
 */
package com.valroro.craft.orcs;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What a player does to the game: clicks, taps and drags on the map, and time passing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Player {
    // A base tapped here stands at (640, 360), where regions 1 to 5 all lie within missile range.
    static final float BASE_X = 648, BASE_Y = 368;

    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void launch() {
        // Robolectric's MediaPlayer knows no media until told: every sound lasts 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // setup() runs create, start, post-create and resume and makes the window visible, so
        // views have sizes when a test starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    // While a view animation runs, Robolectric draws frame after frame and time runs ahead to
    // its end.
    static void idle(long ms) {
        // Tasks due within ms run in time order and later ones keep waiting; a result that shows
        // after 2 s needs 2100 ms here, while 1900 leaves it unshown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // x and y reach the map view as given, in that view's own coordinates.
        a.findViewById(R.id.map).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(20);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    long number(int id) {
        // Every non-digit is dropped: "Points: +509" gives 509, a minus sign would be lost too,
        // and text with no digits throws NumberFormatException.
        return Long.parseLong(text(id).replaceAll("[^0-9]", ""));
    }

    // A random source that always draws the same fraction, to pin the casualty ranges' ends.
    static Random draws(double fraction) {
        // Only nextDouble is pinned; other draws such as nextInt stay random.
        return new Random() {
            @Override
            public double nextDouble() {
                return fraction;
            }
        };
    }

    static void between(long value, long low, long high) {
        org.junit.Assert.assertTrue(value + " in " + low + ".." + high, low <= value && value <= high);
    }

    boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    int image(int id) {
        // Compares the resource id a drawable was created from, not the drawable object.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // New game from the menu, the base placed at (BASE_X, BASE_Y); ends in target choice.
    void newGame() {
        click(R.id.button1_start);
        // 2500 ms for the base prompt to slide in; a tap before that places no base.
        idle(2500);
        tap(BASE_X, BASE_Y);
        // 3000 ms for the game to move on to target choice.
        idle(3000);
    }

    // Target at (x, y), red button, and the result shown.
    void strike(float x, float y, long wait) {
        tap(x, y);
        click(R.id.startAttack_button);
        // Results show 2 s after the attack: 2100 is the usual wait, 5100 for the satellite.
        idle(wait);
    }

    // Three missiles on regions 1, 2 and 4; the third ends the round and the command panel opens.
    // Returns the points earned.
    long playRound() {
        newGame();
        long points = 0;
        for (float[] target : new float[][] {{560, 280}, {720, 280}, {720, 440}}) {
            strike(target[0], target[1], 2100);
            points += number(R.id.result_money);
            click(R.id.result_ok);
        }
        return points;
    }

    // A rewarded video through the dialog's OK.
    void watchVideo() {
        click(R.id.get_more_points);
        // Presses the positive button of the newest dialog; idle(0) runs whatever that posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }
}
