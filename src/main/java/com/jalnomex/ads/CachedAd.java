package com.jalnomex.ads;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Holds the interstitial that AdmobAdsCached loaded ahead of time, until it is shown.
 */
public class CachedAd {

    private static CachedAd instance;
    public InterstitialAd mInterstitialAd;

    public static CachedAd getInstance() {
        if (instance == null) {
            instance = new CachedAd();
        }
        return instance;
    }
}
