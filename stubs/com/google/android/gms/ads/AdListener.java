// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: nothing calls it back.
package com.google.android.gms.ads;

/**
 * Nothing calls these here; the SDK calls them on ad events.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
