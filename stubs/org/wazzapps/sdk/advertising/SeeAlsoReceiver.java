// Stand-in for the WazzApps SDK, which no registry here serves: only what the game calls.
package org.wazzapps.sdk.advertising;

import android.graphics.Bitmap;

public interface SeeAlsoReceiver {
    void onSeeAlsoReceived(String strData, Bitmap bmpImage, Runnable clickAction);
}
