/*
 * Checks how the app reads a consent platform's answers and how locked demos, styles and packs are
 * unlocked by a rewarded ad. Consent answers are stored under IABTCF keys in the default shared
 * preferences, and the isGDPR, canShowAds and canShowPersonalizedAds helpers read them back.
 * desbloqueoPorAnuncio runs one three-stage scenario for each kind of locked item: no fill, then
 * GDPR without consent, then fill. Lambdas supply how to open the screen, press its button and
 * read the unlocked state. The stages depend on their order, since the GDPR flag must be cleared
 * before the fill stage can reach the ad.
 */
package brirora.drumsolohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import brirora.drumsolo.legend.R;
import brirora.lib.selectorinstrumento.SelectorInstrumentosUtilidades;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class AnunciosTest extends Prueba {

    /**
     * The consent keys live in the app's default shared preferences, so what is written here is
     * exactly what the helpers under test read.
     */
    static SharedPreferences tcf() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A consent platform's answer: purposes with consent, purposes with legitimate interest, Google's vendor state. */
    static void consentimiento(String propositos, String intereses, boolean vendor, boolean vendorInteres) {
        // Each vendor string is 754 zeros followed by one flag character, so only the character
        // after that run differs between cases. commit rather than apply makes the values readable
        // before the next assertion.
        String google = "0".repeat(754);
        tcf().edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", propositos)
                .putString("IABTCF_PurposeLegitimateInterests", intereses)
                .putString("IABTCF_VendorConsents", google + (vendor ? "1" : "0"))
                .putString("IABTCF_VendorLegitimateInterests", google + (vendorInteres ? "1" : "0")).commit();
    }

    @Test
    public void gdprAppliesOnlyWhenTheConsentPlatformSaysSo() {
        // With no IABTCF_gdprApplies key at all the answer is false, the same as for an explicit
        // 0.
        assertFalse(SelectorInstrumentosUtilidades.isGDPR(app()));
        tcf().edit().putInt("IABTCF_gdprApplies", 0).commit();
        assertFalse(SelectorInstrumentosUtilidades.isGDPR(app()));
        tcf().edit().putInt("IABTCF_gdprApplies", 1).commit();
        assertTrue(SelectorInstrumentosUtilidades.isGDPR(app()));
    }

    @Test
    public void adsNeedConsentForPurposeOneAndConsentOrInterestForTheOthers() {
        // Consent for all ten purposes is enough on its own, without the vendor's
        // legitimate-interest flag.
        consentimiento("1111111111", "", true, false);
        assertTrue(SelectorInstrumentosUtilidades.canShowAds(app()));
        // 2, 7, 9 and 10 under legitimate interest, with Google's vendor interest
        consentimiento("1000000000", "0100001011", true, true);
        assertTrue(SelectorInstrumentosUtilidades.canShowAds(app()));
        // These are the same purposes as above, but without the vendor's legitimate-interest flag
        // the interest-based purposes no longer count and ads are refused.
        consentimiento("1000000000", "0100001011", true, false);
        assertFalse(SelectorInstrumentosUtilidades.canShowAds(app()));
        // Purpose 1 lacks consent here, and legitimate interest on every purpose does not make up
        // for it.
        consentimiento("0111111111", "1111111111", true, true);
        assertFalse(SelectorInstrumentosUtilidades.canShowAds(app()));
        // Without the vendor's consent flag nothing is allowed, even with every purpose consented.
        consentimiento("1111111111", "", false, true);
        assertFalse(SelectorInstrumentosUtilidades.canShowAds(app()));
        // A seven-character purpose string fails, so the positions that a string this short leaves
        // out count as missing.
        consentimiento("1111111", "", true, false);
        assertFalse(SelectorInstrumentosUtilidades.canShowAds(app()));
    }

    @Test
    public void personalizedAdsNeedConsentForPurposesThreeAndFourToo() {
        // 1100001011 consents to purposes 1, 2, 7, 9 and 10, which is enough for ads but not for
        // personalized ones. 1111001011 adds 3 and 4 and allows both.
        consentimiento("1100001011", "", true, false);
        assertTrue(SelectorInstrumentosUtilidades.canShowAds(app()));
        assertFalse(SelectorInstrumentosUtilidades.canShowPersonalizedAds(app()));
        consentimiento("1111001011", "", true, false);
        assertTrue(SelectorInstrumentosUtilidades.canShowPersonalizedAds(app()));
    }

    /**
     * A locked item's button: with no fill the "no ad yet" toast; under GDPR without consent the
     * dialog, whose yes closes the screen with the consent extra; with fill the ad, whose reward
     * unlocks the item for good.
     */
    public static void desbloqueoPorAnuncio(Supplier<Activity> abre, Consumer<Activity> pide, Predicate<Activity> desbloqueado,
                                            int sinAnuncio, int premio) {
        // Stage one has no GDPR key and no fill, so the press shows the sinAnuncio toast and
        // nothing unlocks.
        Activity pantalla = abre.get();
        pide.accept(pantalla);
        assertEquals(pantalla.getString(sinAnuncio), ShadowToast.getTextOfLatestToast());
        assertFalse(desbloqueado.test(pantalla));

        // Stage two: GDPR applies but nothing is consented, so the press raises the consent-needed
        // dialog instead of loading an ad.
        tcf().edit().putInt("IABTCF_gdprApplies", 1).commit();
        pantalla = abre.get();
        pide.accept(pantalla);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pantalla.getString(R.string.lib_selectorinstrumento_consentimiento_necesario), shadowOf(dialogo).getMessage().toString());
        // Yes finishes the screen with a result whose claveDialogoPersonalizado extra is true.
        // idle lets the click's queued work run before the checks.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pantalla.isFinishing());
        assertTrue(shadowOf(pantalla).getResultIntent().getBooleanExtra(LivedrumsActivity.claveDialogoPersonalizado, false));
        // Clearing the store drops the GDPR flag, so the third stage reaches the ad itself.
        tcf().edit().clear().commit();

        // With test fill on, the reward arrives during idle, unlocks the item and shows the premio
        // toast.
        MobileAds.setRellenoParaPruebas(true);
        pantalla = abre.get();
        pide.accept(pantalla);
        idle();
        assertTrue(desbloqueado.test(pantalla));
        assertEquals(pantalla.getString(premio), ShadowToast.getTextOfLatestToast());
        // A freshly opened screen also shows the item unlocked, so the unlock was persisted and
        // not only held by the old activity.
        assertTrue(desbloqueado.test(abre.get()));
    }

    @Test
    public void aPremiumDemoIsUnlockedByARewardedAd() {
        // Pressing demo row 2 sets demoDesbloqueada_0 and leaves demoDesbloqueada_1 unset, as
        // asserted below, so the stored index differs from the row index.
        desbloqueoPorAnuncio(() -> listas(0),
                a -> fragmento((ListadoPlayParaFragmentos) a, FragmentoDemos.class).unlockButtons[2].performClick(),
                a -> fragmento((ListadoPlayParaFragmentos) a, FragmentoDemos.class).playRows[2].getVisibility() == View.VISIBLE,
                R.string.aun_no_hay_anuncio, R.string.reward_achieved);
        assertTrue(prefs().getBoolean("demoDesbloqueada_0", false));
        assertFalse(prefs().getBoolean("demoDesbloqueada_1", false));
    }

    @Test
    public void aPremiumStyleIsUnlockedByARewardedAd() {
        // Row 3's buy button ends up setting styleDesbloqueada_1.
        desbloqueoPorAnuncio(() -> listas(1),
                a -> fragmento((ListadoPlayParaFragmentos) a, FragmentoEstilos.class).buyButtons[3].performClick(),
                a -> fragmento((ListadoPlayParaFragmentos) a, FragmentoEstilos.class).playButtonLayouts[3].getVisibility() == View.VISIBLE,
                R.string.aun_no_hay_anuncio, R.string.reward_achieved);
        assertTrue(prefs().getBoolean("styleDesbloqueada_1", false));
    }

    @Test
    public void aLockedPackIsUnlockedByARewardedAd() {
        // The pack selector is built directly. Pressing pack D flips pack3Active and saves 3 as
        // packguardado.
        desbloqueoPorAnuncio(() -> Robolectric.buildActivity(SelectorBaterias.class).setup().get(),
                a -> ((SelectorBaterias) a).packDImage.performClick(),
                a -> ((SelectorBaterias) a).pack3Active,
                R.string.aun_no_hay_anuncio, R.string.reward_achieved);
        assertEquals(3, prefs().getInt("packguardado", 0));
    }

    @Test
    public void theKitOpensTheConsentFormWhenAScreenAsksForIt() {
        // With GDPR on, a press on demo row 3 raises the consent question, and yes finishes the
        // list screen with the consent extra.
        tcf().edit().putInt("IABTCF_gdprApplies", 1).commit();
        ListadoPlayParaFragmentos listas = listas(0);
        fragmento(listas, FragmentoDemos.class).unlockButtons[3].performClick();
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Handing that result to the kit must open a second, showing dialog titled
        // R.string.consentimiento.
        devuelve(listas, kit);
        AlertDialog formulario = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(pregunta, formulario);
        assertTrue(formulario.isShowing());
        assertEquals(app().getString(R.string.consentimiento), shadowOf(formulario).getTitle().toString());
    }
}
