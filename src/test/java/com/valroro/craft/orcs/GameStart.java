/*
 * Captures the launched game as an image: the decor view is drawn into a bitmap of its own size
 * and compressed to PNG, and nothing is asserted.
 */
package com.valroro.craft.orcs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The host's part: Robolectric launches the game on a 1280x720 landscape screen, as a device
 * would, and the window is written to target/screen.png. The plain test command skips this class.
 */
public class GameStart extends Player {

    @Test
    public void start() throws Exception {
        View window = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
