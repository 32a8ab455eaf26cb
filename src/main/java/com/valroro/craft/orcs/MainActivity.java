/*
 * Runs a landscape map game. A menu either continues a saved session or starts a fresh one. The
 * player taps the map to place a base, then taps within the current weapon's range to pick a
 * target; the target's region comes from a pixel of a hidden colour map. onRedButton spends the
 * next available weapon through checkWeapon and useWeapon, and after a delay subtracts casualties
 * from the per-region populations held in statistics. Results go to ScreenManager. Session state
 * is written through SFun by setStats when the activity stops and when a round ends, and getStats
 * reads it back when a save flag exists.
 */
package com.valroro.craft.orcs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;
import org.wazzapps.sdk.advertising.AdCloseDelegate;
import org.wazzapps.sdk.advertising.SeeAlsoReceiver;

public class MainActivity extends AppCompatActivity implements WazzTrackedActivity, SeeAlsoReceiver, AdCloseDelegate, UAdv.UAdvCallback, ScreenManager.managerCallback {

    /**
     * Holds the game-mode flags read here (playerActive, chooseBase, chooseTarget, infoView) and
     * the Money points balance, which this activity reads and changes directly.
     */
    private ScreenManager scrManager;
    private WazzAdvertising wazzAdvertising;
    private SFun func;
    private GAdv adV;

    private ImageView map_color;

    /**
     * Counts returns to the menu, closed info overlays and round ends together. Ads show when it
     * is divisible by 3 or by 2, so the first such event, at 0, always shows an ad.
     */
    private int countGames = 0;
    /**
     * Gates every sp.play call. The sound toggle also pauses the pool and mutes the music, so
     * flipping it changes all audio at once.
     */
    private boolean sound = true;
    private int MaxStat = 0;
    private AutoResizeTextView info_text;
    private HashMap<String, String> statistics_log = new HashMap<String, String>();
    /**
     * Remaining population per region, keyed reg_1 to reg_5. Casualty code looks up currentCountry
     * in this map, so the colour-lookup strings must resolve to these exact keys.
     */
    private HashMap<String, Long> statistics = new HashMap<String, Long>();

    private SoundPool sp;
    /**
     * Slot 0 is never loaded; slots 1 to 9 hold the loaded clips, and every play call uses one of
     * those indices.
     */
    private int[] soundID;
    public MediaPlayer mp;

    private AutoResizeTextView missles_count_view, planes_count_view, sputnik_count_view;

    /**
     * Owned stock of each weapon. It survives between rounds and is persisted under bomb, plane
     * and sput.
     */
    private int missles_count, planes_count, sputnik_count;
    /**
     * Uses within the current round. The limits are 3 missiles, 2 planes and 1 sputnik, and all
     * three reset to 0 when a round ends.
     */
    private int missles_spent, planes_spent, sputnik_spent;
    Random rng;
    /**
     * Both are written only inside onSeeAlsoReceived, on the UI thread, and are replaced on each
     * new delivery.
     */
    public static String advStr = "";
    public static Runnable advRun = null;
    private final Handler handler = new Handler();

    private ImageView base, rad_attack, rad_attack_2, rad_attack_3;

    /**
     * Raw screen coordinates of the last accepted target tap. Explosions and marks are placed from
     * them, and a satellite strike overwrites them with the fixed point 640, 360.
     */
    private float att_x, att_y;
    /**
     * Weapon tier: 0 missile, 1 plane, 2 sputnik, 3 nothing left this round. checkWeapon sets it,
     * and it decides the visible range ring, the kill fraction and the strike animation.
     */
    int rad_N = 0;

    /**
     * Offset from the finger to the map's top-left corner, taken on ACTION_DOWN, so the map keeps
     * its grip point while dragged.
     */
    float dX, dY;
    /**
     * Last raw finger position applied. Base, rings and marks move by the change since this point
     * rather than by an absolute offset.
     */
    private float x0, y0;

    /**
     * Largest accepted distance from the base to a target tap: 125 for missiles, 250 for planes
     * and 12500 for the sputnik, as set in checkWeapon.
     */
    private float current_r = 125f;
    long allDead = 0;
    /**
     * Sum of all statistics values, recomputed in getStats and then lowered by each strike's
     * casualties for the alive counter.
     */
    long population0 = 0;
    private String currentCountry;

    private Animation fade_out, fade_in;
    private UAdv uAdv;

    /**
     * Marks are saved in setStats and rebuilt in getStats. Explosions are only collected, and the
     * satellite views are cleared through their layout.
     */
    private ArrayList<ImageView> explosions = new ArrayList<ImageView>(), marks = new ArrayList<ImageView>();
    private int dischargeSound;
    /**
     * True when a save exists or a game has started this session. It picks the menu's continue/new
     * image and decides whether getStats loads saved values or defaults.
     */
    boolean prevGameExists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before setContentView, so the title removal,
        // fullscreen and keep-screen-on flags come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        try {
            // Loads the AsyncTask class on the main thread before the ad helpers below are
            // created. Any failure here is swallowed and startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        adV = new GAdv(this);
        uAdv = new UAdv(this, this, this, 1);
        uAdv.addIDs(R.drawable.b_get500, R.id.get_more_points);
        uAdv.commitIDs();

        wazzAdvertising = new WazzAdvertising(this);
        wazzAdvertising.loadAd();

        scrManager = new ScreenManager(this);
        func = new SFun(this);

        // setStats writes "Yes" under this key. Any non-empty stored value is taken as a saved
        // game.
        prevGameExists = !func.getVar("saveExists").equals("");

        missles_count_view = (AutoResizeTextView) findViewById(R.id.missles_count);
        planes_count_view = (AutoResizeTextView) findViewById(R.id.planes_count);
        sputnik_count_view = (AutoResizeTextView) findViewById(R.id.sputnik_count);
        info_text = (AutoResizeTextView) findViewById(R.id.info_text);

        map_color = (ImageView) findViewById(R.id.color_map);
        base = (ImageView) findViewById(R.id.base);
        rad_attack = (ImageView) findViewById(R.id.radius);
        rad_attack_2 = (ImageView) findViewById(R.id.radius_2);
        rad_attack_3 = (ImageView) findViewById(R.id.satelite_overlay);

        // A pool of up to 10 streams on the music stream, with clips loaded asynchronously by
        // resource id.
        sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundID = new int[10];

        soundID[1] = sp.load(this, R.raw.button, 1);
        soundID[2] = sp.load(this, R.raw.red_button, 1);
        soundID[3] = sp.load(this, R.raw.buy_weapon, 1);
        soundID[4] = sp.load(this, R.raw.outofreach, 1);
        soundID[5] = sp.load(this, R.raw.nuke, 1);
        soundID[6] = sp.load(this, R.raw.report, 1);
        soundID[7] = sp.load(this, R.raw.sat_report, 1);
        soundID[8] = sp.load(this, R.raw.satelite, 1);
        soundID[9] = sp.load(this, R.raw.siren, 1);

        // The looping music belongs to the menu. It is started in onResume and onBackPressed and
        // paused whenever a menu button leaves the menu.
        mp = MediaPlayer.create(this, R.raw.new1);
        mp.setLooping(true);
        rng = new Random();

        // Runs after the views and scrManager exist, because loading a save positions the base and
        // rings and writes Money.
        getStats();

        // The secondary new-game button only appears when there is something to continue.
        if (prevGameExists) {
            findViewById(R.id.button1_st).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.button1_start)).setImageResource(R.drawable.b_continue);
        } else {
            findViewById(R.id.button1_st).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.button1_start)).setImageResource(R.drawable.b_new_big);
        }

        findViewById(R.id.button1_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses the menu music before play starts. The click sound still plays through
                // the pool.
                mp.pause();
                if (sound) {
                    sp.play(soundID[1], 1, 1, 0, 0, 1);
                }

                //start new game
                if (!prevGameExists) {


                    // New game without a save: statistics already hold the defaults from getStats,
                    // so only stock, round usage and points are reset. The player then places a
                    // base.
                    missles_count = 3;
                    planes_count = 0;

                    sputnik_count  = 0;

                    missles_spent = 0;
                    planes_spent = 0;
                    sputnik_spent = 0;
                    scrManager.Money = 0;

                    scrManager.show_setBase_info();
                    // Marked right away so that backing out to the menu offers continue, and
                    // setStats will save this session.
                    prevGameExists = true;

                } else {
                    //continue prev game initialize
                    findViewById(R.id.setBase_bg).setVisibility(View.INVISIBLE);
                    // Continue: the base is already placed, so the base and target prompts are
                    // hidden. Weapon selection is recomputed from the restored counts, and play
                    // resumes directly in target-choosing mode.
                    findViewById(R.id.setBase_text).setVisibility(View.INVISIBLE);
                    findViewById(R.id.setTarget_bg).setVisibility(View.INVISIBLE);
                    findViewById(R.id.setTarget_text).setVisibility(View.INVISIBLE);

                    checkWeapon();
                    scrManager.reset();
                    scrManager.playerActive = true;
                    scrManager.chooseTarget = true;
                }

                ((ImageView) findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb_active);
                ((ImageView) findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane);
                ((ImageView) findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik);


                // Counters are refreshed for both paths because the continue path never wrote
                // them.
                missles_count_view.setTextFixed("" + missles_count);
                planes_count_view.setTextFixed("" + planes_count);
                sputnik_count_view.setTextFixed("" + sputnik_count);

                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                findViewById(R.id.main).setVisibility(View.VISIBLE);
                // Shows population0, which getStats has already computed from the loaded or
                // default statistics.
                updatePopulation();
            }
        });

        //start new game for real
        findViewById(R.id.button1_st).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mp.pause();
                if (sound) {
                    sp.play(soundID[1], 1, 1, 0, 0, 1);
                }
                ((ImageView) findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb_active);
                ((ImageView) findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane);
                ((ImageView) findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik);

                // Discards the saved session: stock, round usage, casualties, tier, points, marks
                // and the map image are reset before the defaults are reloaded.
                missles_count = 3;
                planes_count = 0;

                sputnik_count  = 0;

                missles_spent = 0;
                planes_spent = 0;
                sputnik_spent = 0;
                allDead = 0;
                // A new game starts at the missile tier, with its range.
                rad_N = 0;
                // With rad_N 0 and 3 missiles owned, this selects the missile tier, sets current_r
                // to 125 and shows the small ring.
                checkWeapon();

                missles_count_view.setTextFixed("" + missles_count);
                planes_count_view.setTextFixed("" + planes_count);
                sputnik_count_view.setTextFixed("" + sputnik_count);

                scrManager.Money = 0;
                scrManager.reset();
                ((ImageView)findViewById(R.id.map)).setImageResource(R.drawable.map);
                // The list and the layout are cleared together. A stale entry left in marks would
                // be written back out by setStats.
                marks.clear();
                ((RelativeLayout)findViewById(R.id.marks_layout)).removeAllViews();
                base.setVisibility(View.INVISIBLE);
                rad_attack.setVisibility(View.INVISIBLE);
                rad_attack_2.setVisibility(View.INVISIBLE);
                rad_attack_3.setVisibility(View.INVISIBLE);
                // Set false only for the getStats call, so it takes the default branch: 8000 +
                // 7035 + 5000 + 10000 + 10318 gives population0 = 40353. It is set true again
                // afterwards.
                prevGameExists = false;
                getStats();
                scrManager.show_setBase_info();
                prevGameExists = true;

                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                findViewById(R.id.main).setVisibility(View.VISIBLE);
                updatePopulation();
            }
        });

        //more
        findViewById(R.id.button2_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mp.pause();
                if (sound) {
                    sp.play(soundID[1], 1, 1, 0, 0, 1);
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio")));
                }
            }
        });

        findViewById(R.id.sound).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing the pool stops clips already playing, and zero volume keeps the looping
                // music running silently, so both resume in place.
                sound = !sound;
                if (sound) {
                    ((ImageView) v).setImageResource(R.drawable.b_voice1);
                    sp.autoResume();
                    mp.setVolume(1f, 1f);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.b_voice2);
                    sp.autoPause();
                    mp.setVolume(0f, 0f);
                }
            }
        });

        // Plays the click and asks uAdv to show an ad.
        findViewById(R.id.get_more_points).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sound) {
                    sp.play(soundID[1], 1, 1, 0, 0, 1);
                }
                uAdv.showUnityAd(0);
            }
        });

        // An empty listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the views beneath.
        findViewById(R.id.statistics_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // A drag pans the map and everything placed on it. A tap that did not move the map places
        // the base or picks a target, depending on ScreenManager's mode.
        findViewById(R.id.map).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                // When the player is inactive, for example during a satellite strike, events are
                // still consumed but ignored.
                if (scrManager.playerActive) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dX = v.getX() - event.getRawX();
                            dY = v.getY() - event.getRawY();
                            x0 = event.getRawX();
                            y0 = event.getRawY();

                            if (sound) {
                                sp.play(soundID[1], 1, 1, 0, 0, 1);
                            }

                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Moves are applied only when the finger has shifted more than 1 pixel
                            // on both axes since the last applied position. x0 and y0 advance only
                            // then, so small changes build up until they pass that threshold.
                            if (Math.abs((event.getRawX() + dX - v.getX())) > 1f && Math.abs((event.getRawY() + dY - v.getY())) > 1f) {
                                float newX = event.getRawX();
                                float newY = event.getRawY();
                                // The map and colour map are set to absolute positions so they
                                // stay pixel-aligned. Base, rings and marks move by the same delta
                                // so they stay over the same map spot. The satellite overlay and
                                // explosions stay where they are.
                                v.animate().x(newX + dX).y(newY + dY).setDuration(0).start();
                                map_color.animate().x(newX + dX).y(newY + dY).setDuration(0).start();
                                base.animate().x(base.getX() + newX - x0).y(base.getY() + newY - y0).setDuration(0).start();
                                rad_attack.animate().x(rad_attack.getX() + newX - x0).y(rad_attack.getY() + newY - y0).setDuration(0).start();
                                rad_attack_2.animate().x(rad_attack_2.getX() + newX - x0).y(rad_attack_2.getY() + newY - y0).setDuration(0).start();

                                for(ImageView img:marks) {
                                    img.animate().x(img.getX() + newX - x0).y(img.getY() + newY - y0).setDuration(0).start();
                                }
                                x0 = event.getRawX();
                                y0 = event.getRawY();
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // A tap is an UP within 1 pixel of where the map was last placed on
                            // both axes, meaning the gesture did not pan the map.
                            if (Math.abs((event.getRawX() + dX - v.getX())) < 1f && Math.abs((event.getRawY() + dY - v.getY())) < 1f) {
                                if (scrManager.chooseBase) {
                                    base.setVisibility(View.VISIBLE);
                                    // The base icon is offset by 8 from the tap. The ring offsets
                                    // of 125 and 250 equal the missile and plane ranges in
                                    // current_r.
                                    base.animate().x(event.getRawX() - 8).y(event.getRawY() - 8).setDuration(0).start();

                                    rad_attack.setVisibility(View.VISIBLE);
                                    rad_attack.animate().x(event.getRawX() - 125).y(event.getRawY() - 125).setDuration(0).start();
                                    rad_attack_2.animate().x(event.getRawX() - 250).y(event.getRawY() - 250).setDuration(0).start();

                                    scrManager.show_setTarget_info();
                                } else
                                if (scrManager.chooseTarget) {
                                    // Accepts the tap only within range of the base; on success it
                                    // also stores att_x, att_y and currentCountry.
                                    if (chooseTargetColor(event.getRawX(), event.getRawY())) {
                                        if (sound) {
                                            sp.play(soundID[9], 1, 1, 0, 0, 1);
                                        }

                                        scrManager.show_setAttack_info();
                                        // The text fades over 300 ms and is cleared after the same
                                        // 300 ms, so it disappears without a visible jump.
                                        YoYo.with(Techniques.FadeOut).duration(300).playOn(info_text);

                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                info_text.setTextFixed("");
                                            }
                                        }, 300);

                                    } else {
                                        if (sound) {
                                            sp.play(soundID[4], 1, 1, 0, 0, 1);
                                        }

                                        // Out of range: red warning text. The mode stays at target
                                        // choice, so the player can tap again.
                                        info_text.setTextFixed(getString(R.string.outof));
                                        info_text.setTextColor(Color.RED);
                                        YoYo.with(Techniques.Pulse).duration(300).playOn(info_text);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returning true for every event, including ignored ones, keeps this view
                // receiving the MOVE and UP events of the gesture.
                return true;
            }

        });

        fade_out =  AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // fillAfter keeps the explosions layer invisible after the fade-out until its views are
        // removed and the animation is cleared.
        fade_out.setFillAfter(true);

        // Buy and info button listeners are attached last, after scrManager and the counters
        // exist.
        scrManager.setInfoButtons();
        setBuyButtons();
    }

    /**
     * Parses a stored value as a long. A non-numeric value makes Long.parseLong throw
     * NumberFormatException, so this is only called for keys that setStats writes.
     */
    private long getLongVar(String var) {
        return Long.parseLong(func.getVar(var));
    }

    /**
     * With a save, reads the region populations, marks, base position, stock, casualties, points
     * and tier written by setStats. Without one, it seeds the five default populations. Either way
     * population0 ends as the sum of statistics.
     */
    private void getStats() {
        if (prevGameExists) {
            statistics.put("reg_1", getLongVar("reg_1"));
            statistics.put("reg_2", getLongVar("reg_2"));
            statistics.put("reg_3", getLongVar("reg_3"));
            statistics.put("reg_4", getLongVar("reg_4"));
            statistics.put("reg_5", getLongVar("reg_5"));

            RelativeLayout layout = ((RelativeLayout) findViewById(R.id.marks_layout));
            // Marks are stored as mark_x_i and mark_y_i for i from 0 to marks_count - 1, the same
            // indexing setStats uses. Each one is rebuilt as a new view.
            int marks_count = Integer.parseInt(func.getVar("marks_count"));
            for (int i = 0; i < marks_count; i++) {
                float x = Float.parseFloat(func.getVar("mark_x_" + i));
                float y = Float.parseFloat(func.getVar("mark_y_" + i));
                ImageView mark = new ImageView(this);
                mark.setImageResource(R.drawable.mark_of_bang);

                mark.setX(x);
                mark.setY(y);
                layout.addView(mark);
                marks.add(mark);
            }

            float x = Float.parseFloat(func.getVar("base_x"));
            float y = Float.parseFloat(func.getVar("base_y"));
            base.setVisibility(View.VISIBLE);
            base.setX(x);
            base.setY(y);
            // The rings are placed from the stored base corner with the same 125 and 250 offsets
            // used when the base is placed by tap.
            rad_attack.animate().x(x - 125).y(y - 125).setDuration(0).start();
            rad_attack_2.animate().x(x - 250).y(y - 250).setDuration(0).start();

            missles_count = Integer.parseInt(func.getVar("bomb"));
            planes_count = Integer.parseInt(func.getVar("plane"));
            sputnik_count = Integer.parseInt(func.getVar("sput"));
            allDead = Long.parseLong(func.getVar("dead"));
            scrManager.Money = Integer.parseInt(func.getVar("points"));
            // The tier is restored as saved. The continue path then calls checkWeapon to settle it
            // against the restored counts.
            rad_N = Integer.parseInt(func.getVar("rad_N"));

        } else {
            statistics.put("reg_1", 8000L);
            statistics.put("reg_2", 7035L);
            statistics.put("reg_3", 5000L);
            statistics.put("reg_4", 10000L);
            statistics.put("reg_5", 10318L);
        }

        // Recomputed from scratch so repeated calls do not add onto an old total.
        population0 = 0;
        for (Map.Entry<String, Long> ent : statistics.entrySet()) {
            population0 = population0 + ent.getValue();
        }
    }

    /**
     * Measures the distance from the base view's top-left to the tap and compares it with
     * current_r. For example, a base at 100,100 and a tap at 190,160 give sqrt(8100 + 3600), about
     * 108, which is within missile range 125. In range, it samples the colour map under the tap to
     * pick the region and stores the tap as the attack point. It returns true even when the colour
     * matches no region.
     */
    public boolean chooseTargetColor(float x, float y) {
        boolean result;
        double l = Math.sqrt((base.getX() - x) * (base.getX() - x)  + (base.getY() - y) * (base.getY() - y));
        if (l < current_r) {

            // Every overlay above the colour map is hidden before the capture, so the sampled
            // pixel comes from the colour map and not from the terrain, marks, rings or base icon.
            View v = findViewById(R.id.main);
            // Every overlay above the colour map is hidden before the capture.
            findViewById(R.id.map).setVisibility(View.INVISIBLE);
            findViewById(R.id.marks_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.radius).setVisibility(View.INVISIBLE);
            findViewById(R.id.radius_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.satelite_overlay).setVisibility(View.INVISIBLE);
            findViewById(R.id.base).setVisibility(View.INVISIBLE);

            // The drawing cache renders the main container as it currently looks, with only the
            // colour map showing.
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap bm = v.getDrawingCache();
            Rect r = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            // Only the ring for the current tier is shown again. At tier 3 none are shown.
            findViewById(R.id.map).setVisibility(View.VISIBLE);
            findViewById(R.id.marks_layout).setVisibility(View.VISIBLE);
            if (rad_N == 0)
                findViewById(R.id.radius).setVisibility(View.VISIBLE);
            else
            if (rad_N == 1)
                findViewById(R.id.radius_2).setVisibility(View.VISIBLE);
                else
                if (rad_N == 2)
                    findViewById(R.id.satelite_overlay).setVisibility(View.VISIBLE);

            findViewById(R.id.base).setVisibility(View.VISIBLE);


            int width = bm.getWidth();
            int height = bm.getHeight();

            // Copied out before destroyDrawingCache so the pixels stay readable after the cache is
            // released.
            Bitmap target = Bitmap.createBitmap(bm, 0, 0, width, height);
            v.destroyDrawingCache();

            // the colour under the tap on the hidden colour map names the country's string resource
            int pixel = target.getPixel((int)x, (int)y);
            // Alpha is masked off and the colour becomes six lowercase hex digits, so 0xFF12AB34
            // gives the resource name color_12ab34.
            String var = String.format("color_%06X", (0xFFFFFF & pixel)).toLowerCase();

            // getIdentifier returns 0 when no string has that name. An empty currentCountry then
            // means a missile or plane strike kills no one and picks no city.
            int countryID = getResources().getIdentifier(var, "string", getPackageName());
            YoYo.with(Techniques.Pulse).duration(300).playOn(info_text);
            if (countryID != 0) {
                currentCountry = getString(countryID);
            }
            else {
                currentCountry = "";
            }
            att_x = x;
            att_y = y;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Each button spends a fixed price only if the balance stays at zero or above: 100 for a
     * missile, 500 for a plane, 1000 for a sputnik. With Money 450, buy_2 fails (450 - 500 < 0)
     * and buy_1 leaves 350. The points label and the bought weapon's counter are updated.
     */
    void setBuyButtons() {
        findViewById(R.id.buy_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (scrManager.Money - 100 >= 0) {

                    if (sound) {
                        sp.play(soundID[3], 1, 1, 0, 0, 1);
                    }

                    scrManager.Money -= 100;
                    missles_count++;
                    AutoResizeTextView t = ((AutoResizeTextView)findViewById(R.id.points));
                    t.setTextFixed("" + scrManager.Money);
                    missles_count_view.setTextFixed("" + missles_count);
                }
            }
        });

        findViewById(R.id.buy_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (scrManager.Money - 500 >= 0) {

                    if (sound) {
                        sp.play(soundID[3], 1, 1, 0, 0, 1);
                    }

                    scrManager.Money -= 500;
                    planes_count++;
                    AutoResizeTextView t = ((AutoResizeTextView)findViewById(R.id.points));
                    t.setTextFixed("" + scrManager.Money);
                    planes_count_view.setTextFixed("" + planes_count);
                }
            }
        });

        findViewById(R.id.buy_3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (scrManager.Money - 1000 >= 0) {

                    if (sound) {
                        sp.play(soundID[3], 1, 1, 0, 0, 1);
                    }

                    scrManager.Money -= 1000;
                    sputnik_count++;

                    AutoResizeTextView t = ((AutoResizeTextView)findViewById(R.id.points));
                    t.setTextFixed("" + scrManager.Money);
                    sputnik_count_view.setTextFixed("" + sputnik_count);
                }
            }
        });
    }

    /**
     * Handled in layers: the statistics overlay closes first, and Back finishes the activity only
     * while the menu shows. During base or target choice it returns to the menu, restarts music
     * and shows an ad on every third count. With an info overlay open it closes the overlay and
     * shows an ad on every second count.
     */
    @Override
    public void onBackPressed() {

        if (findViewById(R.id.statistics_layout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.statistics_layout).setVisibility(View.INVISIBLE);
        } else
        if (findViewById(R.id.menu).getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }

        if (scrManager.chooseBase || scrManager.chooseTarget) {

            if (prevGameExists) {
                findViewById(R.id.button1_st).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.button1_start)).setImageResource(R.drawable.b_continue);
            } else {
                findViewById(R.id.button1_st).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.button1_start)).setImageResource(R.drawable.b_new_big);
            }

            mp.start();
            // countGames is shared with the info-overlay and round-end ad checks, so the spacing
            // counts all three kinds of event.
            if (countGames % 3 == 0) {wazzAdvertising.showAd(); }
            countGames++;
            findViewById(R.id.main).setVisibility(View.INVISIBLE);
            findViewById(R.id.menu).setVisibility(View.VISIBLE);
        }

        if (scrManager.infoView) {
            findViewById(R.id.info_overlays).setVisibility(View.INVISIBLE);
            if (countGames % 2 == 0) {adV.showAD(300); }
            countGames++;
        }
    }

    /**
     * Music is paused here, and state is saved in onStop.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        mp.pause();
    }

    /**
     * Saving here covers the app being backgrounded or closed mid-round, and the next onCreate
     * finds saveExists set.
     */
    @Override
    public void onStop()
    {
        mp.pause();
        setStats();
        super.onStop();
    }

    /**
     * Writes every value getStats reads back, all as strings. Base and marks are stored relative
     * to the map's corner.
     */
    private void setStats() {
        for (Map.Entry<String, Long> ent : statistics.entrySet()) {
            func.setVar(ent.getKey(), String.valueOf(ent.getValue()));
        }

        // Marks and base are kept from the map's corner, as a launch puts the map back at 0, 0.
        View map = findViewById(R.id.map);
        // The count is written first, and marks are numbered in list order from 0, matching the
        // loop in getStats.
        func.setVar("marks_count", String.valueOf(marks.size()));
        int i = 0;
        for(ImageView img:marks) {
            func.setVar("mark_x_" + i, String.valueOf(img.getX() - map.getX()));
            func.setVar("mark_y_" + i, String.valueOf(img.getY() - map.getY()));
            i++;
        }

        func.setVar("base_x", String.valueOf(base.getX() - map.getX()));
        func.setVar("base_y", String.valueOf(base.getY() - map.getY()));

        func.setVar("bomb", String.valueOf(missles_count));
        func.setVar("plane",String.valueOf(planes_count));
        func.setVar("sput", String.valueOf(sputnik_count));
        func.setVar("dead", String.valueOf(allDead));
        func.setVar("points",String.valueOf(scrManager.Money));
        func.setVar("rad_N", String.valueOf(rad_N));

        // Written on every save, including right after a fresh game, so the menu offers continue
        // from then on.
        func.setVar("saveExists", "Yes");
    }

    @Override
    public void onDestroy()
    {
        // Both players are released here, after which neither can be used.
        mp.release();
        sp.release();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        // Music restarts only on the menu and only with sound on; during play it stays paused.
        if (findViewById(R.id.menu).getVisibility() == View.VISIBLE && sound) {
            mp.start();
        }
        uAdv.onResume();
        super.onResume();
    }

    @Override
    public void onSeeAlsoReceived(final String strData, Bitmap bmpImage, final Runnable clickAction) {
        // The data may arrive off the UI thread, so the fields are written through runOnUiThread.
        // The image is not kept.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                advStr = strData;
                advRun = clickAction;
            }
        });
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getActivityName() {
        return "MainActivity";
    }

    /**
     * Adds 500 points and refreshes the points label.
     */
    @Override
    public void onAdFinished(int jobOfAd) {
        scrManager.Money += 500;
        AutoResizeTextView t = ((AutoResizeTextView)findViewById(R.id.points));
        t.setTextFixed("" + scrManager.Money);
    }

    /**
     * Re-evaluates the tier, then tries to spend a weapon. On success it plays the tier's strike
     * effect. After a delay of 2000 ms, or 5000 ms for the satellite, it applies casualties,
     * checks for the end of the round and reports through show_Results_info. With nothing left to
     * spend it reports an empty result that ends the round.
     */
    @Override
    public void onRedButton() {
        checkWeapon();
        boolean result = useWeapon();

        if (sound) {
            sp.play(soundID[2], 1, 1, 0, 0, 1);
        }

        if (result) {
            int time = 2000;
            final ImageView explosion = new ImageView(this);
            ImageView mark = new ImageView(this);
            // Missile and plane: an animated explosion and a persistent mark are centred around
            // the attack point with fixed offsets, and only the mark is saved in marks.
            if (rad_N != 2) {
                explosion.setImageResource(R.drawable.attack);
                AnimationDrawable explosion_img = (AnimationDrawable) explosion.getDrawable();
                explosion_img.start();

                YoYo.with(Techniques.FadeIn).duration(1000).playOn(explosion);
                explosion.setX(att_x - 76);
                explosion.setY(att_y - 105);

                mark.setImageResource(R.drawable.mark_of_bang);
                YoYo.with(Techniques.FadeIn).duration(500).playOn(mark);
                mark.setX(att_x - 27);
                mark.setY(att_y - 25);
                if (sound) {
                    sp.play(soundID[5], 1, 1, 0, 0, 1);
                }

                RelativeLayout layout = ((RelativeLayout) findViewById(R.id.marks_layout));
                layout.addView(mark);
                layout.addView(explosion);
                marks.add(mark);
                explosions.add(explosion);
            }

            // Satellite: input is blocked and the map shakes at 0, 500 and 900 ms. At 1000 ms a
            // growing plasma appears at the fixed point 640, 360. At 4500 ms the explosions layer
            // fades out, and at 6500 ms its views are removed.
            if (rad_N == 2) { //sputnik atack
                scrManager.playerActive = false;
                time = 5000;

                //shake
                YoYo.with(Techniques.Shake).duration(500).playOn(findViewById(R.id.map_layout));

                handler.postDelayed(new Runnable() {
                    public void run() {
                        YoYo.with(Techniques.Shake).duration(400).playOn(findViewById(R.id.map_layout));
                    }
                }, 500);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        YoYo.with(Techniques.Shake).duration(1000).playOn(findViewById(R.id.map_layout));
                    }
                }, 900);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (sound) {
                            sp.play(soundID[8], 1, 1, 0, 0, 1);
                        }

                        ImageView explosion = new ImageView(MainActivity.this);
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.explosions_layout);
                        ScaleAnimation an1 = new ScaleAnimation(0.01f, 4f, 0.01f, 4f, Animation.RELATIVE_TO_PARENT, .5f, Animation.RELATIVE_TO_PARENT, .5f);
                        ScaleAnimation an2 = new ScaleAnimation(0.01f, 3f, 0.01f, 3f, Animation.RELATIVE_TO_PARENT, .5f, Animation.RELATIVE_TO_PARENT, .5f);
                        ScaleAnimation an3 = new ScaleAnimation(0.01f, 2f, 0.01f, 2f, Animation.RELATIVE_TO_PARENT, .5f, Animation.RELATIVE_TO_PARENT, .5f);

                        an1.setDuration(2000);
                        an2.setDuration(5000);
                        an3.setDuration(3000);

                        an1.setFillAfter(true);
                        an2.setFillAfter(true);
                        an3.setFillAfter(true);

                        findViewById(R.id.explosion).setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeOut).duration(3000).playOn(findViewById(R.id.explosion));

                        // The satellite hits the whole map, so the attack point is a fixed screen
                        // point rather than the tap.
                        att_x = 640;
                        att_y = 360;
                        explosion.setImageResource(R.drawable.plasma);
                        explosion.setX(att_x - 592);
                        explosion.setY(att_y - 551);
                        // Only an2 is started. Its 5000 ms growth from 0.01 to 3 times size, with
                        // fillAfter, keeps the plasma at full size until the layer is cleared.
                        explosion.startAnimation(an2);
                        layout.addView(explosion);
                        explosions.add(explosion);


                        handler.postDelayed(new Runnable() {
                            public void run() {
                                findViewById(R.id.explosions_layout).startAnimation(fade_out);
                                if (sound) {
                                    sp.play(soundID[5], 1, 1, 0, 0, 1);
                                }
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        ((RelativeLayout) findViewById(R.id.explosions_layout)).removeAllViews();
                                        // Clearing the animation removes the filled-after fade, so
                                        // the layer shows again for the next strike.
                                        findViewById(R.id.explosions_layout).clearAnimation();
                                    }
                                }, 2000);
                            }
                        }, 3500);
                    }
                }, 1000);

            }


            // The casualty step runs after the strike effect finishes, and reads rad_N, att_x,
            // att_y and currentCountry at that moment.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (rad_N != 3) {
                        YoYo.with(Techniques.FadeOut).duration(500).playOn(explosion);
                        explosion.setX(att_x - 109);
                        explosion.setY(att_y - 170);
                    }

                    // Kill fraction per tier, from nextDouble in [0, 1): missiles 0.2 up to 0.4,
                    // planes 0.4 up to 0.6, sputnik 0.7 up to 0.9.
                    double k = 1;
                    if (rad_N == 0)
                        k = 0.3 + ( 0.2 * rng.nextDouble() - 0.1);
                    if (rad_N == 1)
                        k = 0.5 + ( 0.2 * rng.nextDouble() - 0.1);
                    if (rad_N == 2)
                        k = 0.8 + ( 0.2 * rng.nextDouble() - 0.1);

                    long dead = 0;
                    String [] cities = {""};
                    int w = 0;
                    if (!currentCountry.equals("")) {
                        // currentCountry also names a string-array resource of cities, and one
                        // city is picked at random. With no region, cities holds a single empty
                        // string and w stays 0.
                        int arrID = getResources().getIdentifier(currentCountry, "array", getPackageName());
                        cities = getResources().getStringArray(arrID);
                        w = rng.nextInt(cities.length);
                    }


                    if (rad_N < 2) {
                        if (!currentCountry.equals("")) {
                            if (sound) {
                                sp.play(soundID[6], 1, 1, 0, 0, 1);
                            }

                            // Single-region strike: for example 8000 people at k 0.3 gives dead
                            // 2400, leaving 5600.
                            dead = statistics.get(currentCountry);

                            dead = (long) (k * dead);
                            statistics.put(currentCountry, statistics.get(currentCountry) - dead);
                        }
                    } else {
                        if (sound) {
                            sp.play(soundID[7], 1, 1, 0, 0, 1);
                        }

                        // Satellite: each region loses its own fraction k, truncated to a whole
                        // number, and dead is the total.
                        long current = 0;
                        for (Map.Entry<String, Long> ent : statistics.entrySet()) {
                            current = (long) (k * ent.getValue());
                            statistics.put(ent.getKey(), ent.getValue() - current);
                            dead += current;
                        }
                    }

                    // Points come to one per 8 casualties plus 10 when a city was named, so 2400
                    // dead in a named city gives 310.
                    int p = (int)(dead/8);
                    if (cities[w] != "") {
                        p += 10;
                    }

                    String city = cities[w];

                    // Strikes from tier 2 up report the earth string instead of a city.
                    if (rad_N > 1) {
                        city = getString(R.string.earth);
                    }
                    boolean ends = false;
                    // The round ends when no tier is left, or when every weapon kind has used its
                    // per-round limit or has no stock. Usage and tier reset, one free missile is
                    // granted, the state is saved, and an ad shows on every third count.
                    if (rad_N == 3 || (missles_spent == 3 || missles_count == 0) && (planes_spent == 2 || planes_count == 0) &&  ( (sputnik_spent == 1 || sputnik_count == 0))) {
                        ends = true;
                        planes_spent = 0;
                        missles_spent = 0;
                        sputnik_spent = 0;
                        rad_N = 0;
                        missles_count++;
                        missles_count_view.setTextFixed("" + missles_count);
                        setStats();
                        if (countGames % 3 == 0) {adV.showAD(300); }
                        countGames++;
                    }


                    // Totals change before the results are shown, so the alive counter already
                    // reflects this strike.
                    allDead += dead;
                    population0 = population0 - dead;
                    updatePopulation();
                    scrManager.show_Results_info(dead, city, p, ends);
                }
            }, time);

        } else {
            scrManager.show_Results_info(0, "", 0, true);
        }
    }

    /**
     * Shows population0 with thousands grouping in the default locale, so 40353 shows as 40,353
     * with a comma separator, then pulses the label.
     */
    public void updatePopulation() {
        DecimalFormat df = new DecimalFormat("#,###");
        ((AutoResizeTextView) findViewById(R.id.alive_text)).setTextFixed(getString(R.string.total_alive, df.format(population0)));
        YoYo.with(Techniques.Pulse).duration(500).playOn(findViewById(R.id.alive_text));
    }

    /**
     * Spends the first kind that still has round allowance and stock: missiles only at tier 0,
     * then planes, then the sputnik. It decrements stock, increments round usage and updates the
     * counter. It returns false when none qualifies.
     */
    private boolean useWeapon() {
        boolean result = true;
        if (rad_N == 0 && missles_spent < 3 && missles_count > 0) {
            missles_count--;
            missles_count_view.setTextFixed("" + missles_count);
            missles_spent++;
        } else
        if (planes_spent < 2 && planes_count > 0) {
            planes_count--;
            planes_count_view.setTextFixed("" + planes_count);
            planes_spent++;
        } else
        if (sputnik_spent < 1 && sputnik_count > 0) {
            sputnik_count--;
            sputnik_count_view.setTextFixed("" + sputnik_count);
            sputnik_spent++;
        } else { result = false; }
        return result;
    }

    /**
     * Walks the tiers in order and stops at the first with uses left, setting its range, active
     * icon and ring. Each exhausted tier advances rad_N to the next: with 3 missiles used and one
     * plane owned, rad_N becomes 1 and the range 250. If nothing qualifies, rad_N ends at 3 and
     * the range and rings are left as they were.
     */
    public void checkWeapon() {
        if ( rad_N == 0 && missles_spent < 3 && missles_count > 0) {
            current_r = 125f;

            ((ImageView)findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb_active);
            ((ImageView)findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane);
            ((ImageView)findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik);

            rad_attack.setVisibility(View.VISIBLE);
            rad_attack_2.setVisibility(View.INVISIBLE);
            rad_attack_3.setVisibility(View.INVISIBLE);
            // Missile uses remain whenever this branch runs, so the method returns here and later
            // tiers are not checked.
            if (missles_spent != 3 && missles_count != 0 ) {
                return;
            }
        } else {
            rad_N = 1;
        }

        if (planes_spent < 2 && planes_count > 0) {
            current_r = 250f;
            ((ImageView)findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb);
            ((ImageView)findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane_active);
            ((ImageView)findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik);

            rad_attack.setVisibility(View.INVISIBLE);
            rad_attack_2.setVisibility(View.VISIBLE);
            rad_attack_3.setVisibility(View.INVISIBLE);
            // Plane uses remain whenever this branch runs, so the sputnik tier is left alone.
            if (planes_spent != 2 && planes_count != 0 ) {
                return;
            }
        } else {
            rad_N = 2;
        }

        if (sputnik_spent < 1 && sputnik_count > 0 ) {
            // The sputnik range is far larger than the missile and plane ranges.
            current_r = 12500f;
            ((ImageView)findViewById(R.id.menu_up_bomb)).setImageResource(R.drawable.menu_up_bomb);
            ((ImageView)findViewById(R.id.menu_up_plane)).setImageResource(R.drawable.menu_up_plane);
            ((ImageView)findViewById(R.id.menu_up_sputnik)).setImageResource(R.drawable.menu_up_sputnik_active);

            rad_attack.setVisibility(View.INVISIBLE);
            rad_attack_2.setVisibility(View.INVISIBLE);
            rad_attack_3.setVisibility(View.VISIBLE);
        } else {
            // Tier 3 means no weapon can fire this round. onRedButton then gets false from
            // useWeapon and ends the round.
            rad_N = 3;
        }
    }
}
