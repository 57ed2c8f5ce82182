/*
 * Stand-in for Google Mobile Ads, which is not served here. No ad server is reachable: every load
 * answers no fill unless a test turns fill on with MobileAds.setRellenoParaPruebas.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AnuncioPantallaCompleta;
import com.google.android.gms.ads.MobileAds;

public class AppOpenAd extends AnuncioPantallaCompleta {
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback loadCallback) {
        MobileAds.responde(loadCallback, new AppOpenAd());
    }

    public void show(Activity activity) {
        muestra(null);
    }
}
