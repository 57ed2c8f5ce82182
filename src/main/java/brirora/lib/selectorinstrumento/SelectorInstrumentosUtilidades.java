package brirora.lib.selectorinstrumento;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the IAB TCF v2 values that a consent platform leaves in the default SharedPreferences.
 * Consent strings hold '0' and '1', character n-1 standing for purpose or vendor n.
 */
public class SelectorInstrumentosUtilidades {

    // Google's vendor id in the global vendor list
    static final int VENDOR_GOOGLE = 755;

    public static boolean isGDPR(Context context) {
        return preferencias(context).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /**
     * Consent for purpose 1, and consent or legitimate interest for purposes 2, 7, 9 and 10.
     */
    public static boolean canShowAds(Context context) {
        return permitido(context, new int[]{1});
    }

    /**
     * As canShowAds, with consent for purposes 3 and 4 too.
     */
    public static boolean canShowPersonalizedAds(Context context) {
        return permitido(context, new int[]{1, 3, 4});
    }

    private static boolean permitido(Context context, int[] conConsentimiento) {
        SharedPreferences prefs = preferencias(context);
        String consentimientos = prefs.getString("IABTCF_PurposeConsents", "");
        String intereses = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        boolean vendorConsentido = activo(prefs.getString("IABTCF_VendorConsents", ""), VENDOR_GOOGLE);
        boolean vendorInteres = activo(prefs.getString("IABTCF_VendorLegitimateInterests", ""), VENDOR_GOOGLE);

        for (int proposito : conConsentimiento) {
            if (!(vendorConsentido && activo(consentimientos, proposito))) return false;
        }
        for (int proposito : new int[]{2, 7, 9, 10}) {
            if (!((vendorConsentido && activo(consentimientos, proposito))
                    || (vendorInteres && activo(intereses, proposito)))) return false;
        }
        return true;
    }

    // True when character n-1 of the string is '1'
    private static boolean activo(String cadena, int n) {
        return cadena.length() >= n && cadena.charAt(n - 1) == '1';
    }

    private static SharedPreferences preferencias(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
