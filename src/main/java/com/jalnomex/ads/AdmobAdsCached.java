package com.jalnomex.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads an interstitial through the ads SDK and leaves it in CachedAd.
 */
public class AdmobAdsCached {

    // Google's sample interstitial unit for tests.
    private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private final Context _context;

    public AdmobAdsCached(Context context) {
        this._context = context;
    }

    /** from names the caller, for the log. */
    public void load_Admob_Interstitial(String from) {
        Log.d("AdmobAdsCached", "loading interstitial " + from);
        InterstitialAd.load(_context, INTERSTITIAL_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        CachedAd.getInstance().mInterstitialAd = interstitialAd;
                    }
                });
    }
}
