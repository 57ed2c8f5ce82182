/*
 * Sets up the instrument selector library the way a caller would, then opens it. abre fills
 * ParametrosInstrumentos, builds SelectorInstrumento, declares two top categories with their
 * subcategories and five instruments, and starts the screen from the given activity. The test runs
 * abre from a bare activity and builds PantallaSelectorInstrumento from the intent that was
 * started. It then prints the texts on screen and saves a screenshot; main runs the same test
 * through LaunchApp. PantallaSelectorInstrumentoTest reuses abre and these constants.
 */
package brirora.lib.selectorinstrumento;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import brirora.drumsolo.legend.R;
import brirora.drumsolohd.LaunchApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The instrument selector library run by a caller, as an app would use it:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=brirora.lib.selectorinstrumento.EjemploSelectorInstrumento
 * It prints what is on screen and saves target/screenshots/selector.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w780dp-h360dp-land")
public class EjemploSelectorInstrumento {
    /**
     * Category ids: 1 and 2 are top level, 11 and 12 hang under 1, and 21 under 2, as set by the
     * last argument of addCategoria.
     */
    static final int ACUSTICA = 1, ELECTRONICA = 2, ROCK = 11, JAZZ = 12, SINTES = 21;
    /**
     * Preference key where the chosen instrument's pack number is stored.
     */
    static final String CLAVE_PACK = "packElegido";

    /** The caller's part: parameters, two principal categories with subcategories, five instruments. */
    static void abre(Activity llamante, String archivoUsuario) {
        ParametrosInstrumentos parametros = new ParametrosInstrumentos();
        parametros.setClavePack(CLAVE_PACK);
        parametros.setClaveDialogoPersonalizado("claveDialogoPersonalizado");
        parametros.setArchivoUsuario(archivoUsuario);
        SelectorInstrumento selector = new SelectorInstrumento(llamante, parametros);
        // Top-level categories pass true and parent 0; subcategories pass false and their parent's
        // id.
        selector.addCategoria(ACUSTICA, R.string.categoria_acustica, true, 0);
        selector.addCategoria(ELECTRONICA, R.string.categoria_electronica, true, 0);
        selector.addCategoria(ROCK, R.string.categoria_rock, false, ACUSTICA);
        selector.addCategoria(JAZZ, R.string.categoria_jazz, false, ACUSTICA);
        selector.addCategoria(SINTES, R.string.categoria_sintes, false, ELECTRONICA);
        // The second number is the pack stored on choosing (Jazz stores 3); Metal's first flag
        // shows the VIP icon, and the second flag marks the ad-unlocked Jazz and Modern; the last
        // two arguments place each instrument in a category and subcategory.
        selector.anadeInstrumento(0, 0, "Classic", R.drawable.pack_a_on, false, false, 0, ACUSTICA, ROCK);
        selector.anadeInstrumento(1, 1, "Metal", R.drawable.pack_b_on, true, false, R.raw.ademometal, ACUSTICA, ROCK);
        selector.anadeInstrumento(2, 3, "Jazz", R.drawable.pack_d_on, false, true, R.raw.ademojazz, ACUSTICA, JAZZ);
        selector.anadeInstrumento(3, 2, "Modern", R.drawable.pack_c_on, false, true, R.raw.ademomodern, ELECTRONICA, SINTES);
        selector.anadeInstrumento(4, 4, "Synth", R.drawable.pack_e_on, false, false, 0, ELECTRONICA, SINTES);
        // Starts PantallaSelectorInstrumento from the caller's activity.
        selector.muestraPantallaInstrumentos(7, 3);
    }

    public static void main(String[] args) {
        LaunchApp.run(EjemploSelectorInstrumento.class);
    }

    @Test
    public void ejemplo() throws Exception {
        Activity llamante = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty path adds no user entry, so the acoustic category keeps its two subcategories.
        abre(llamante, "");
        PantallaSelectorInstrumento pantalla = Robolectric.buildActivity(PantallaSelectorInstrumento.class,
                shadowOf(llamante).getNextStartedActivity()).setup().get();
        // Idling lets posted layout work finish before the texts are read and the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        LaunchApp.printTexts(pantalla.getWindow().getDecorView());
        LaunchApp.shoot(pantalla.getWindow().getDecorView(), "selector");
    }
}
