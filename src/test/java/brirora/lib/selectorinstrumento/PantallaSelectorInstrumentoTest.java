/*
 * Tests the instrument selector screen as opened by the example caller. abre builds a bare caller,
 * runs EjemploSelectorInstrumento.abre and builds the screen from the intent it started. The
 * helpers reach the tab rows (row 0 holds principal categories, row 1 their subcategories), read
 * grid cells through the RecyclerView's view holders, and tap at fractions of a view's size. The
 * tests cover filtering and its memory across openings, what a tap stores and returns, a cell's
 * VIP and sample areas, unlocking by an ad, and the user's own file.
 */
package brirora.lib.selectorinstrumento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import brirora.drumsolo.legend.R;
import brirora.drumsolohd.AnunciosTest;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class PantallaSelectorInstrumentoTest {

    /**
     * Turns the ad fill back off so a test that enables it leaves no effect on the next.
     */
    @After
    public void sinRelleno() {
        MobileAds.setRellenoParaPruebas(false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
    }

    /** The example's caller opens the selector; returns the screen it opened. */
    static PantallaSelectorInstrumento abre(String archivoUsuario) {
        Activity llamante = Robolectric.buildActivity(Activity.class).setup().get();
        EjemploSelectorInstrumento.abre(llamante, archivoUsuario);
        PantallaSelectorInstrumento pantalla = Robolectric.buildActivity(PantallaSelectorInstrumento.class,
                shadowOf(llamante).getNextStartedActivity()).setup().get();
        idle();
        return pantalla;
    }

    static TabLayout tabs(PantallaSelectorInstrumento p, int fila) {
        // Each tab row is a child of contenedorLinearTotal, indexed by fila.
        return (TabLayout) ((android.view.ViewGroup) p.findViewById(R.id.contenedorLinearTotal)).getChildAt(fila);
    }

    static void elige(TabLayout tabs, int posicion) {
        tabs.getTabAt(posicion).select();
        idle();
    }

    static PantallaSelectorInstrumento.InstrumentoViewHolder celda(PantallaSelectorInstrumento p, int posicion) {
        // Gives null for positions not laid out; the grids here hold at most two items, so every
        // position is bound.
        return (PantallaSelectorInstrumento.InstrumentoViewHolder) p.recyclerView.findViewHolderForAdapterPosition(posicion);
    }

    static String nombres(PantallaSelectorInstrumento p) {
        StringBuilder s = new StringBuilder();
        // Titles are joined with single spaces in adapter order, for example "Classic Metal".
        for (int i = 0; i < p.adapter.getItemCount(); i++) s.append(celda(p, i).tituloInstrumento.getText()).append(' ');
        return s.toString().trim();
    }

    /** A finger lifted at a fraction of a view's width and height. */
    static void levanta(View v, float fx, float fy) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view: 0.2 of a 200-pixel width is x 40.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fx, v.getHeight() * fy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() * fx, v.getHeight() * fy, 0));
        idle();
    }

    @Test
    public void theTabsFilterTheGridAndTheirPositionsComeBack() {
        PantallaSelectorInstrumento p = abre("");
        // On first opening, acoustic and its first subcategory are selected, so only Classic and
        // Metal show.
        assertEquals("Classic Metal", nombres(p));
        elige(tabs(p, 1), 1);
        assertEquals("Jazz", nombres(p));
        // Electronic has one subcategory, so row 1 shrinks to one tab and shows Modern and Synth.
        elige(tabs(p, 0), 1);
        assertEquals(1, tabs(p, 1).getTabCount());
        assertEquals("Modern Synth", nombres(p));

        p = abre("");
        // The reopened screen restores the principal tab chosen last time.
        assertEquals(1, tabs(p, 0).getSelectedTabPosition());
        assertEquals("Modern Synth", nombres(p));
    }

    @Test
    public void tappingAnInstrumentStoresItsPackAndReturns() {
        PantallaSelectorInstrumento p = abre("");
        elige(tabs(p, 1), 1);
        // Jazz is stored as pack 3, its second number in the caller, and the screen closes with
        // RESULT_OK.
        celda(p, 0).fondoInstrumento.performClick();
        assertEquals(3, prefs().getInt(EjemploSelectorInstrumento.CLAVE_PACK, -1));
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The default true means pulsadoVIP must be present and false.
        assertFalse(shadowOf(p).getResultIntent().getBooleanExtra(Constantes.pulsadoVIP, true));
    }

    @Test
    public void theVipItemsButtonAreaReturnsPulsadoVipAndItsCornerPlaysTheSample() {
        PantallaSelectorInstrumento p = abre("");
        PantallaSelectorInstrumento.InstrumentoViewHolder metal = celda(p, 1);
        assertEquals(View.VISIBLE, metal.iconoVip.getVisibility());
        // A lift near the top-left corner plays Metal's sample once at normal rate and keeps the
        // screen open.
        levanta(metal.botonMuestra, 0.2f, 0.2f);
        List<ShadowSoundPool.Playback> tocado = shadowOf(p.adapter.soundManager.sndPool).getResourcePlaybacks(R.raw.ademometal);
        assertEquals(1, tocado.size());
        assertEquals(1.0f, tocado.get(0).rate, 0f);
        assertFalse(p.isFinishing());

        // A lift near the bottom-right of a VIP item closes the screen and returns pulsadoVIP
        // true.
        levanta(metal.botonMuestra, 0.8f, 0.8f);
        assertTrue(p.isFinishing());
        assertTrue(shadowOf(p).getResultIntent().getBooleanExtra(Constantes.pulsadoVIP, false));
    }

    @Test
    public void aRewardedInstrumentIsUnlockedByTheAd() {
        // Given the opener, a corner tap on Jazz, the test for its ad icon being gone, and the
        // toast texts for no ad and a reward.
        AnunciosTest.desbloqueoPorAnuncio(() -> {
                    PantallaSelectorInstrumento p = abre("");
                    elige(tabs(p, 1), 1);
                    return p;
                },
                a -> levanta(celda((PantallaSelectorInstrumento) a, 0).botonMuestra, 0.9f, 0.9f),
                a -> celda((PantallaSelectorInstrumento) a, 0).iconoAnuncio.getVisibility() == View.GONE,
                R.string.lib_selectorinstrumento_aun_no_hay_anuncio, R.string.lib_selectorinstrumento_reward_achieved);
        // The unlock is stored under the instrument's first number, 2, in its own preferences
        // file.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("desbloqueos_instrumentos", Context.MODE_PRIVATE)
                .getBoolean("2", false));
    }

    @Test
    public void theUsersFileIsAddedUnderTheUserCategoryAndChoosingItIsKept() {
        PantallaSelectorInstrumento p = abre("/sdcard/mi_bateria.wav");
        // A user file adds a third subcategory under acoustic, and its cell is titled by the file
        // name.
        assertEquals(3, tabs(p, 1).getTabCount());
        elige(tabs(p, 1), 2);
        assertEquals("mi_bateria.wav", nombres(p));
        celda(p, 0).fondoInstrumento.performClick();
        // Choosing the user file sets cargadoSFUsuario and leaves the pack key unwritten.
        assertTrue(prefs().getBoolean(Constantes.cargadoSFUsuario, false));
        assertFalse(prefs().contains(EjemploSelectorInstrumento.CLAVE_PACK));

        // choosing a kit afterwards clears it
        p = abre("/sdcard/mi_bateria.wav");
        // Choosing Classic stores its pack 0 and sets cargadoSFUsuario back to false.
        elige(tabs(p, 1), 0);
        celda(p, 0).fondoInstrumento.performClick();
        assertFalse(prefs().getBoolean(Constantes.cargadoSFUsuario, true));
        assertEquals(0, prefs().getInt(EjemploSelectorInstrumento.CLAVE_PACK, -1));
    }
}
