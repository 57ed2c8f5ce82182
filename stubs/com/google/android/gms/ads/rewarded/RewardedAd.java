/*
 * Stand-in for Google Mobile Ads, which is not served here. No ad server is reachable: every load
 * answers no fill unless a test turns fill on with MobileAds.setRellenoParaPruebas.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AnuncioPantallaCompleta;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends AnuncioPantallaCompleta {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        MobileAds.responde(loadCallback, new RewardedAd());
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        muestra(() -> listener.onUserEarnedReward(new RewardItem() { }));
    }
}
