/*
 * Stand-in for Google Mobile Ads, which is not served here. No ad server is reachable: every load
 * answers no fill unless a test turns fill on with MobileAds.setRellenoParaPruebas.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AnuncioPantallaCompleta;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd extends AnuncioPantallaCompleta {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        MobileAds.responde(loadCallback, new InterstitialAd());
    }

    public void show(Activity activity) {
        muestra(null);
    }
}
