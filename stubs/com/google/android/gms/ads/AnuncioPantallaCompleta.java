/*
 * Stand-in for Google Mobile Ads, which is not served here. No ad server is reachable: every load
 * answers no fill unless a test turns fill on with MobileAds.setRellenoParaPruebas.
 */
package com.google.android.gms.ads;

/** What the full-screen ads share: their callback, and showing runs it. */
public abstract class AnuncioPantallaCompleta {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shown, the reward when there is one, then dismissed. */
    protected void muestra(Runnable premio) {
        if (callback != null) callback.onAdShowedFullScreenContent();
        if (premio != null) premio.run();
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
