// Stand-in for the AdMob ad listener (not served here): callbacks an AdView makes about loading.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called on the main thread when loading failed, with an error code. */
    public void onAdFailedToLoad(int errorCode) {}

    /** Called on the main thread once the ad has loaded. */
    public void onAdLoaded() {}
}
