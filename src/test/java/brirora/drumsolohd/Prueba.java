package brirora.drumsolohd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import billing.Facturacion;
import brirora.drumsolo.legend.R;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

/** What the kit's tests share: the landscape phone, the preferences and a finger on the kit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public abstract class Prueba {

    @After
    public void standInsBackToDefault() {
        MobileAds.setRellenoParaPruebas(false);
        Facturacion.setPagadoParaPruebas(false);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    LivedrumsActivity kit;

    /** Opens the lists screen from the kit's button, on the given tab. */
    ListadoPlayParaFragmentos listas(int tab) {
        kit = kit().get();
        pulsa(kit.findViewById(R.id.botonListas));
        ListadoPlayParaFragmentos listas = Robolectric.buildActivity(ListadoPlayParaFragmentos.class,
                shadowOf(kit).peekNextStartedActivity()).setup().get();
        idle();
        // a swipe at a time, as a person goes through the tabs
        for (int i = 1; i <= tab; i++) {
            ((ViewPager) listas.findViewById(R.id.pager)).setCurrentItem(i, false);
            idle();
        }
        return listas;
    }

    static <T extends Fragment> T fragmento(ListadoPlayParaFragmentos listas, Class<T> tipo) {
        for (Fragment f : listas.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(f)) return tipo.cast(f);
        }
        throw new AssertionError(tipo + " not shown");
    }

    static ActivityController<LivedrumsActivity> kit() {
        ActivityController<LivedrumsActivity> c = Robolectric.buildActivity(LivedrumsActivity.class).setup();
        idle();
        return c;
    }

    /** A touch at the centre of a pad, in the kit area's coordinates. */
    static void toca(LivedrumsActivity kit, int pad) {
        ImageView v = kit.drumImages[pad];
        tocaEn(kit, v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f);
    }

    static void tocaEn(LivedrumsActivity kit, float x, float y) {
        long t = SystemClock.uptimeMillis();
        kit.zonaBateria.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        kit.zonaBateria.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Volumes at which a raw sample was played by the kit. */
    static List<ShadowSoundPool.Playback> tocado(LivedrumsActivity kit, int rawId) {
        return shadowOf(kit.soundManager.sndPool).getResourcePlaybacks(rawId);
    }

    /** Hands a screen's result back to the activity that opened it, as the host does. */
    static void devuelve(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    static void pulsa(View v) {
        v.performClick();
        idle();
    }
}
