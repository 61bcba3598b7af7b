// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: it loads no ad and calls nothing back.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Displays nothing, unlike the SDK, which shows a loaded ad.
     */
    public void show() {
    }
}
