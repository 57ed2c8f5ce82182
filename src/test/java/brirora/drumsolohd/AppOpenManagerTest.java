/*
 * Checks that the app-open ad shows when the kit returns to the foreground, only once a waiting
 * gap has passed and never to a premium user. alFondoYVuelta sends the kit to the background and
 * back. cargaAnuncio leaves the manager holding a freshly loaded ad. The stored show time
 * tiempo_anuncio, together with isAdAvailable, tells whether a round trip showed the ad.
 */
package brirora.drumsolohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class AppOpenManagerTest extends Prueba {

    static void alFondoYVuelta(ActivityController<LivedrumsActivity> kc) {
        kc.pause().stop();
        // the process counts as stopped a moment after its last activity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        kc.restart().resume();
        idle();
    }

    /** An ad loaded with fill, then no fill again, so that only this manager holds one. */
    static void cargaAnuncio(AppOpenManager manager) {
        MobileAds.setRellenoParaPruebas(true);
        manager.fetchAd();
        // Turning fill off again means later loads find nothing, so isAdAvailable reflects only
        // this load.
        MobileAds.setRellenoParaPruebas(false);
        assertTrue(manager.isAdAvailable());
    }

    @Test
    public void comingToTheForegroundShowsTheAdPastTheGapAndNeverToPremium() {
        // the host's part: the manifest's startup provider
        Robolectric.setupContentProvider(InitializationProvider.class, "brirora.drumsolo.legend.androidx-startup");
        AppOpenManager manager = ((MyApplication) app()).appOpenManager;
        ActivityController<LivedrumsActivity> kc = kit();

        cargaAnuncio(manager);
        alFondoYVuelta(kc);
        long mostrado = prefs().getLong("tiempo_anuncio", 0);
        assertTrue(mostrado > 0);
        assertFalse(manager.isAdAvailable());

        // A second round trip straight after the first falls inside the gap, so the show time is
        // unchanged and the ad stays loaded.
        cargaAnuncio(manager);
        alFondoYVuelta(kc);
        assertEquals(mostrado, prefs().getLong("tiempo_anuncio", 0));
        assertTrue(manager.isAdAvailable());

        // Premium, with the time reset to 0 so the gap cannot be the reason, still shows nothing.
        prefs().edit().putLong("tiempo_anuncio", 0).putBoolean("premium", true).commit();
        alFondoYVuelta(kc);
        assertEquals(0, prefs().getLong("tiempo_anuncio", 0));
        assertTrue(manager.isAdAvailable());

        // Dropping premium with the time still at 0 lets the ad show again.
        prefs().edit().putBoolean("premium", false).commit();
        alFondoYVuelta(kc);
        assertTrue(prefs().getLong("tiempo_anuncio", 0) > 0);
    }
}
