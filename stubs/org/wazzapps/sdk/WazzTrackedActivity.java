// Stand-in for the WazzApps SDK, which no registry here serves: only what the game calls.
package org.wazzapps.sdk;

import android.content.Context;

public interface WazzTrackedActivity {
    Context getContext();

    String getActivityName();
}
