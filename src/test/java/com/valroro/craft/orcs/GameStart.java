package com.valroro.craft.orcs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part: Robolectric launches the game on a 1280x720 landscape screen, as a device
 * would, and the window is written to target/screen.png. The plain test command skips this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameStart.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
    static final String SCREEN = "w1280dp-h720dp-land-mdpi";

    // Robolectric's MediaPlayer knows no media until told: every sound lasts 200 ms.
    static void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    static MainActivity launch() {
        registerMedia();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void screenshot(Activity activity, String file) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        screenshot(launch(), "target/screen.png");
    }
}
