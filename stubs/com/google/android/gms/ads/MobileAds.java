/*
 * Stand-in for Google Mobile Ads, which is not served here. No ad server is reachable: every load
 * answers no fill unless a test turns fill on with MobileAds.setRellenoParaPruebas.
 */
package com.google.android.gms.ads;

public final class MobileAds {

    // Off by default; set only by a test's own call
    private static boolean relleno = false;

    private MobileAds() {
    }

    public static void setRellenoParaPruebas(boolean conRelleno) {
        relleno = conRelleno;
    }

    /** Answers a load: the ad when there is fill, else no fill through onAdFailedToLoad. */
    public static <T> void responde(AdLoadCallback<T> callback, T ad) {
        if (relleno) {
            callback.onAdLoaded(ad);
        } else {
            callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        }
    }
}
