// A small stand-in for the SkyMob ad SDK, written from this app's calls (MainActivity.onCreate).
// The real SDK is not available; this one shows no ads.
package com.xgame.skymob;

import android.app.Activity;

public final class SkyNew {

    private SkyNew() {
    }

    /**
     * Starts the ad SDK for the given activity. Does nothing here.
     */
    public static void start(Activity activity) {
    }
}
