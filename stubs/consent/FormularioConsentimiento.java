/*
 * Stand-in for Google's consent SDK (GDPR consent form), which is not served here. It shows a plain
 * form that only closes: it changes no consent value.
 */
package consent;

import android.app.Activity;
import android.app.AlertDialog;

public final class FormularioConsentimiento {

    private FormularioConsentimiento() {
    }

    public static void muestra(Activity activity, int titulo) {
        new AlertDialog.Builder(activity).setTitle(titulo).setPositiveButton(android.R.string.ok, null).show();
    }
}
