// Stand-in for the WazzApps SDK, which no registry here serves: only what the game calls.
package org.wazzapps.sdk.advertising;

public interface AdCloseDelegate {
    void onAdClosed();
}
