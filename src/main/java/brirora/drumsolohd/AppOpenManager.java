/*
 * Shows a full-screen app-open ad when the app as a whole comes to the foreground, unless the
 * stored premium flag is set or too little time has passed since the last ad. Activity callbacks
 * keep currentActivity for showing. One loaded ad is held at a time and goes stale after four
 * hours. Dismissal drops the ad and starts a new load, and each show time is saved to shared
 * preferences for the next gap check.
 */
package brirora.drumsolohd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Prepare loading ads */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    public String AD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN";
    public String AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/3419835294";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication application;
    private Activity currentActivity;
    /**
     * Static, so the guard applies across instances; it is set when the ad reports it is on screen
     * and cleared on dismissal, which blocks a second show while one is up.
     */
    private static boolean showingAd = false;
    private long loadTime = 0; // Timestamp del anuncio cargado


    // Constructor, registra ciclo de vida
    public AppOpenManager(MyApplication myApplication) {
        // Both registrations are needed: the activity callbacks supply currentActivity for show(),
        // and the process observer drives onStart on each app-wide foreground.
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // Convenience method for building request
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }


    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // While loadTime is still 0, the difference is the whole clock value, so the check fails.
        // For 4 hours the limit is 3600000 × 4 = 14400000 ms.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }


    public void PonTiempoUltimoAnuncio()
    {
        long ahora= System.currentTimeMillis();

        // Needs currentActivity set by a start or resume. It writes the same "Preferencias" file
        // that onStart reads through the application, and commit writes synchronously.
        SharedPreferences prefs = currentActivity.getSharedPreferences("Preferencias",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("tiempo_anuncio", ahora);
        editor.commit();
    }

    // Reqest AD, skip if available
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        // A failed load leaves appOpenAd null, so the next showAdIfAvailable call starts another
        // load.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    // Called when an app open ad has failed to load.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = createAdRequest();
        // Cargamos id en producción
        AppOpenAd.load(application, AD_UNIT, request, loadCallback);
    }

    /** Check if an ad is loaded and was loaded less than 4 hours ago. */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {


    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        // Obtenemos valores de preferencias compartidas
        SharedPreferences prefs = application.getSharedPreferences("Preferencias",Context.MODE_PRIVATE);
        boolean premium=prefs.getBoolean("premium",false);
        long tiempo_ultimo_anuncio=prefs.getLong("tiempo_anuncio",0);
        // Minimum gap between ads in ms, 45000 unless stored. Example: last ad at 100000 and now
        // 140000 gives 40000, not above 45000, so no ad. With no stored time the default of 0 lets
        // the check pass.
        long t_sin_anuncios=prefs.getLong("t_sin_anuncios_final",45000);
        long ahora=System.currentTimeMillis();

        if (premium==false)
        {

            if (ahora-tiempo_ultimo_anuncio>t_sin_anuncios)
                showAdIfAvailable();
        }
    }
    /** Creates and shows the Ad. */
    public void showAdIfAvailable() {
        if (!showingAd && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            showingAd = false;
                            // The ad is used up once dismissed, so the reference is dropped and a
                            // fresh one loads for the next foreground.
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            showingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
            // Stored right after show() is called, not when the ad reports that it appeared.
            PonTiempoUltimoAnuncio();
        } else {
            // With nothing to show now, a load starts for a later foreground; fetchAd returns
            // early if a fresh ad is already held.
            fetchAd();
        }
    }


}
