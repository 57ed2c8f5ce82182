/*
 * Drives the kit's settings screen from the kit itself, then checks what it changed. Each test
 * opens SelectorBaterias through the kit's button, with the kit stopped behind it, and acts on it.
 * It then closes it and hands its result back, so the kit restarts and applies the choice. The
 * checks read the stored preferences back through freshly built screens, and also look at the kit:
 * which sample a pad plays, at what volume, and where the pads sit. The VIP tests reach the
 * purchase screen through the shop button and choose paid or unpaid with
 * Facturacion.setPagadoParaPruebas; the base class's @After turns that flag and MobileAds' back
 * off.
 */
package brirora.drumsolohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import billing.Facturacion;
import brirora.drumsolo.legend.R;
import brirora.lib.bannervip.VIP;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SelectorBateriasTest extends Prueba {

    /**
     * Kept from selector() to vuelveAlKit so the same kit instance that was stopped is the one
     * restarted; kit holds its activity.
     */
    ActivityController<LivedrumsActivity> kc;

    /** The kit opens the selector from its button and goes to the background. */
    ActivityController<SelectorBaterias> selector() {
        kc = kit();
        kit = kc.get();
        pulsa(kit.findViewById(R.id.botonBaterias));
        // Pausing and stopping the kit, as when another screen covers it, lets the later
        // restart().resume() in vuelveAlKit run the kit's return path.
        kc.pause().stop();
        // getNextStartedActivity consumes the intent the button started, unlike
        // peekNextStartedActivity, so the later lookup in vip() finds the VIP intent and not this
        // one.
        ActivityController<SelectorBaterias> sc = Robolectric.buildActivity(SelectorBaterias.class,
                shadowOf(kit).getNextStartedActivity()).setup();
        idle();
        return sc;
    }

    /** The screen closes and the kit comes back with its result. */
    void vuelveAlKit(ActivityController<? extends Activity> c) {
        // The screen is torn down first so its result code and intent are final before devuelve
        // delivers them to the still-stopped kit, which only then restarts and resumes.
        c.pause().stop().destroy();
        devuelve(c.get(), kit);
        kc.restart().resume();
        idle();
    }

    @Test
    public void aChosenPackReachesTheKitsSamples() {
        // Stored before the screen is set up, since it reads the packs on setup; with it, tapping
        // pack B closes the screen and stores index 1.
        prefs().edit().putBoolean("pack1activo", true).commit();
        ActivityController<SelectorBaterias> sc = selector();
        pulsa(sc.get().packBImage);
        assertTrue(sc.get().isFinishing());
        vuelveAlKit(sc);
        assertEquals(1, prefs().getInt("packguardado", 0));
        // Pad 0 playing metal_kick exactly once shows the kit reloaded its samples from the stored
        // pack on return.
        toca(kit, 0);
        assertEquals(1, tocado(kit, R.raw.metal_kick).size());
    }

    @Test
    public void aLockedPackAsksForAnAdInsteadOfClosing() {
        // No pack flag is stored and MobileAds is not filled, so the tap keeps the screen open,
        // records 2 under quienPideAnuncio and shows the no-ad toast.
        ActivityController<SelectorBaterias> sc = selector();
        pulsa(sc.get().packCImage);
        assertFalse(sc.get().isFinishing());
        assertEquals(2, prefs().getInt("quienPideAnuncio", 0));
        assertEquals(app().getString(R.string.aun_no_hay_anuncio), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTogglesPersistAndTheKitAppliesThem() {
        ActivityController<SelectorBaterias> sc = selector();
        // Starting from the default preferences, one press each turns every toggle on.
        for (int id : new int[]{R.id.toggleReverb, R.id.toggleVibracion, R.id.toggleZurdos, R.id.togglePedalDoble}) {
            pulsa(sc.get().findViewById(id));
        }
        pulsa(sc.get().backButton);
        vuelveAlKit(sc);
        // Built without an intent, this screen only shows what the toggles stored.
        SelectorBaterias otra = Robolectric.buildActivity(SelectorBaterias.class).setup().get();
        assertTrue(((ToggleButton) otra.findViewById(R.id.toggleZurdos)).isChecked());
        assertTrue(((ToggleButton) otra.findViewById(R.id.togglePedalDoble)).isChecked());

        // The kit's vibration flag, its reverb and pad 8 being shown are checked against the
        // toggles just pressed.
        assertTrue(kit.vibracion);
        assertTrue(kit.reverb.getEnabled());
        assertTrue(kit.drumImages[8].isShown());
        // left-handed: the hi-hat moves from the left column to the right one
        assertTrue(kit.drumImages[9].getLeft() > kit.zonaBateria.getWidth() / 2);
    }

    @Test
    public void theVolumesPersistAndTheKitPlaysAtThem() {
        ActivityController<SelectorBaterias> sc = selector();
        // The shadow player must know this source before reproduceFondo sets it; MediaInfo gives
        // it a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.ogg"), new ShadowMediaPlayer.MediaInfo(500, 0));
        kit.reproduceFondo("/sdcard/a.ogg", false);
        pulsa(sc.get().volumesButton);
        // The volumes screen is started by the selector, so it is built from the selector's next
        // started intent.
        ActivityController<Volumenes> vc = Robolectric.buildActivity(Volumenes.class, shadowOf(sc.get()).getNextStartedActivity()).setup();
        ((SeekBar) vc.get().findViewById(R.id.seekSnare)).setProgress(30);
        ((SeekBar) vc.get().findViewById(R.id.seekMusic)).setProgress(50);
        pulsa(vc.get().findViewById(R.id.backVolumes));
        vc.pause().stop().destroy();
        // A second volumes screen reads back what was stored: snare 30, and bombo at its untouched
        // default of 100.
        Volumenes otra = Robolectric.buildActivity(Volumenes.class).setup().get();
        assertEquals(30, ((SeekBar) otra.findViewById(R.id.seekSnare)).getProgress());
        assertEquals(100, ((SeekBar) otra.findViewById(R.id.seekBombo)).getProgress());

        vuelveAlKit(sc);
        toca(kit, 1);
        // Progress maps to volume over 100: snare 30 plays the sample at 0.3, and music 50 sets
        // the background player to 0.5.
        assertEquals(0.3f, tocado(kit, R.raw.classic_snare).get(0).leftVolume, 0.001f);
        assertEquals(0.5f, shadowOf(kit.reproductor).getLeftVolume(), 0.001f);
    }

    /** Shop, then the VIP screen the kit opens; returns the VIP screen. */
    ActivityController<VIP> vip() {
        ActivityController<SelectorBaterias> sc = selector();
        // The shop button only closes the selector; the VIP screen is started by the kit once it
        // gets that result, which the assertion on the next intent checks.
        pulsa(sc.get().shopButton);
        vuelveAlKit(sc);
        Intent intent = shadowOf(kit).getNextStartedActivity();
        assertEquals(VIP.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VIP.class, intent).setup();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether the price stands to the right of the benefits, as the landscape layout has it. */
    static boolean precioAlLado(VIP vip) {
        View beneficios = vip.findViewById(R.id.contenedorBeneficiosIndividuales);
        int[] b = new int[2], p = new int[2];
        beneficios.getLocationInWindow(b);
        vip.findViewById(R.id.conPrecio).getLocationInWindow(p);
        return p[0] >= b[0] + beneficios.getWidth();
    }

    @Test
    public void vipOpensFromTheShopWithItsTextsAndPrice() {
        VIP vip = vip().get();
        idle();
        // the kit asks for landscape
        assertTrue(precioAlLado(vip));
        // A copy of the same intent with the portrait extra gives the stacked layout, where the
        // price is not beside the benefits.
        Intent vertical = new Intent(vip.getIntent()).putExtra("portrait", true);
        assertFalse(precioAlLado(Robolectric.buildActivity(VIP.class, vertical).setup().get()));
        assertEquals(app().getString(R.string.precio_vip), texto(vip, brirora.lib.bannervip.R.id.conPrecio));
        for (int id : new int[]{R.id.texto1, R.id.texto2, R.id.texto3, R.id.texto4}) {
            assertTrue(vip.findViewById(id).isShown());
        }
        // closing changes nothing
        pulsa(vip.findViewById(R.id.closeImage));
        // After a close, the result is RESULT_CANCELED, and once handed to the kit it must not
        // show compra_no_realizada.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).getResultCode());
        devuelve(vip, kit);
        assertFalse(app().getString(R.string.compra_no_realizada).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyingUnpaidKeepsEveryLock() {
        // MobileAds is set to fill so the rewarded ad can load, which the final check uses to tell
        // that ads are still offered.
        MobileAds.setRellenoParaPruebas(true);
        ActivityController<VIP> vc = vip();
        pulsa(vc.get().findViewById(R.id.comprarVip));
        // The screen answers RESULT_OK even unpaid; only the kit's handling of that result shows
        // the failure toast.
        assertEquals(Activity.RESULT_OK, shadowOf(vc.get()).getResultCode());
        vuelveAlKit(vc);
        assertEquals(app().getString(R.string.compra_no_realizada), ShadowToast.getTextOfLatestToast());
        assertFalse(ClaseAnalytics.getInstance().isAdFree());
        // The default true means this passes only if premium was actually stored as false.
        assertFalse(prefs().getBoolean("premium", true));
        SelectorBaterias otra = Robolectric.buildActivity(SelectorBaterias.class).setup().get();
        assertFalse(otra.pack4Active);
        // the ads still come
        assertTrue(otra.rewardedAd != null);
    }

    @Test
    public void buyingPaidOpensEveryPackDemoAndStyleWithoutAds() throws Exception {
        MobileAds.setRellenoParaPruebas(true);
        ActivityController<VIP> vc = vip();
        // Set after the VIP screen opens but before the buy press, so the purchase made by that
        // press reads paid.
        Facturacion.setPagadoParaPruebas(true);
        pulsa(vc.get().findViewById(R.id.comprarVip));
        vuelveAlKit(vc);
        assertTrue(ClaseAnalytics.getInstance().isAdFree());
        assertTrue(ClaseAnalytics.getInstance().isProVersion());
        // The default false means premium must have been stored as true.
        assertTrue(prefs().getBoolean("premium", false));

        SelectorBaterias otra = Robolectric.buildActivity(SelectorBaterias.class).setup().get();
        // A new selector shows all four packs unlocked, no rewarded ad and the purchase frame
        // gone.
        assertTrue(otra.pack1Active && otra.pack2Active && otra.pack3Active && otra.pack4Active);
        assertNull(otra.rewardedAd);
        assertEquals(View.GONE, otra.findViewById(R.id.frameCompras).getVisibility());

        // The lists screen is built directly, not through the kit, and idled so both tab fragments
        // exist.
        ListadoPlayParaFragmentos listas = Robolectric.buildActivity(ListadoPlayParaFragmentos.class).setup().get();
        idle();
        FragmentoDemos demos = fragmento(listas, FragmentoDemos.class);
        FragmentoEstilos estilos = fragmento(listas, FragmentoEstilos.class);
        // during the first runs too: ejecuciones is 1 here
        assertEquals(4, demos.listContainer.getChildCount());
        assertEquals(View.VISIBLE, demos.playRows[3].getVisibility());
        assertEquals(View.GONE, demos.unlockRows[3].getVisibility());
        assertEquals(View.VISIBLE, estilos.playButtonLayouts[3].getVisibility());
        assertNull(demos.rewardedAd);
        assertNull(estilos.rewardedAd);

        // a premium demo plays from its own folder
        demos.playButtons[3].performClick();
        ListadoPlayParaFragmentosTest.conoceAsset("musicpremium/04Jazz demo.wav");
        shadowOf(kit).callOnActivityResult(LivedrumsActivity.PETICION_LISTADO, Activity.RESULT_OK, shadowOf(listas).getResultIntent());
        assertTrue(kit.reproductor.isPlaying());
    }
}
