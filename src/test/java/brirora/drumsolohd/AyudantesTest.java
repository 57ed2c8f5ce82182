/*
 * Unit checks for small helpers the app relies on: note-to-pad mapping, API level gates, hit
 * testing on a pad's circle, bitmap subsampling and scaling, the sound pool wrapper, duration
 * formatting, the VIP screen's layout rules and an empty injected set. Most cases build the object
 * directly and compare it against worked values. The VIP cases build the activity through
 * Robolectric with an Intent carrying a price and the positions to hide.
 */
package brirora.drumsolohd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.inject.EmptySetProvider;
import brirora.drumsolo.legend.R;
import brirora.lib.bannervip.VIP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

/** The rules the jobs rest on, where they branch. */
public class AyudantesTest extends Prueba {

    @Test
    public void damePosicionMapsEachDrumNoteToItsPad() {
        // Each pair is a note number and the pad it maps to. Several notes share a pad: 38 and 40
        // both give 1, and 41, 43 and 45 all give 4.
        int[][] notas = {{35, 0}, {36, 8}, {38, 1}, {40, 1}, {41, 4}, {42, 9}, {43, 4}, {44, 9}, {45, 4}, {46, 5},
                {47, 3}, {48, 2}, {49, 12}, {50, 2}, {51, 7}, {52, 10}, {55, 10}, {56, 11}, {57, 6}, {59, 7},
                {61, 11}, {63, 13}, {91, 2}};
        for (int[] nota : notas) {
            assertEquals("note " + nota[0], nota[1], ConstantesYBancos.damePosicion(nota[0]));
        }
        // Numbers between and outside the mapped notes, including 0 and 127, return -1.
        for (int otra : new int[]{0, 34, 37, 39, 53, 54, 58, 60, 62, 64, 90, 127}) {
            assertEquals(-1, ConstantesYBancos.damePosicion(otra));
        }
    }

    @Test
    public void versionChecksFollowTheApiLevel() {
        // SDK_INT is overwritten by reflection, so finally restores the real value; otherwise
        // later tests would run at the forced level.
        int real = Build.VERSION.SDK_INT;
        try {
            // At the test's default level both gates pass. At 30 only versionMayor30 passes, and
            // at 29 it fails too, so that gate includes 30 itself.
            assertTrue(ConstantesYBancos.versionMayor30() && ConstantesYBancos.versionMayor33());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
            assertTrue(ConstantesYBancos.versionMayor30());
            assertFalse(ConstantesYBancos.versionMayor33());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
            assertFalse(ConstantesYBancos.versionMayor30());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    @Test
    public void circuloTellsInsideRimshotLowerHalfAndRightSide() {
        // A 100 by 100 box at the origin puts the centre at (50, 50).
        Circulo c = new Circulo();
        c.x = 0;
        c.y = 0;
        c.width = 100;
        c.height = 100;
        assertTrue(c.PuntoDentroCirculo(50, 50));
        // The point (100, 50) on the right edge and the corner (5, 5) both count as outside.
        assertFalse(c.PuntoDentroCirculo(100, 50));
        assertFalse(c.PuntoDentroCirculo(5, 5));
        // the rimshot ellipse spans the top 70 of the height
        assertFalse(c.esRimshot(50, 35, false));
        // Points below the rimshot ellipse, or on its left edge, are rimshots, while its centre is
        // not.
        assertTrue(c.esRimshot(50, 80, false));
        assertTrue(c.esRimshot(0, 35, false));
        // The lower half begins between y 45 and 46, and the right side begins at x 50.
        assertTrue(c.PuntoDentroMitadCirculo(50, 46, false));
        assertFalse(c.PuntoDentroMitadCirculo(50, 45, false));
        assertTrue(c.esParteDerecha(50, 10));
        assertFalse(c.esParteDerecha(49, 10));
    }

    static BitmapFactory.Options tamano(int ancho, int alto) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = ancho;
        o.outHeight = alto;
        return o;
    }

    @Test
    public void calculateInSampleSizeHalvesWhileBothSidesStayLargeEnough() {
        // 1500x2000 against a 400x500 request gives 2. One halving leaves 750x1000, both sides
        // still at least the request, while a second would drop the width to 375, below 400.
        assertEquals(2, TrabajoBitmap.calculateInSampleSize(tamano(1500, 2000), 400, 500));
        // An image already smaller than the request is not subsampled.
        assertEquals(1, TrabajoBitmap.calculateInSampleSize(tamano(300, 300), 400, 500));
        // a zero request would double forever: it ends at no subsampling
        assertEquals(1, TrabajoBitmap.calculateInSampleSize(tamano(300, 300), 0, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDecodesSubsampleAndScaleToTheRequestedWidth() throws Exception {
        // The resource's bounds read as 160 by 160, and decoding for 60 brings the width down to
        // 60.
        assertArrayEquals(new int[]{160, 160}, TrabajoBitmap.calculaResolucion(app().getResources(), R.drawable.pack_a_on));
        Bitmap b = TrabajoBitmap.decodeSampledBitmapFromResource(app().getResources(), R.drawable.pack_a_on, 60, 60);
        assertEquals(60, b.getWidth());
        // never scaled up
        assertEquals(160, TrabajoBitmap.decodeSampledBitmapFromResource(app().getResources(), R.drawable.pack_a_on, 400, 400).getWidth());

        // A 100x200 PNG written to app storage tests the file decoder with a portrait shape.
        File png = new File(app().getFilesDir(), "alto.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // subsampled to 50x100, then scaled by 50 over the height
        Bitmap f = TrabajoBitmap.decodeSampledBitmapFromFile(png.getPath(), 50, 50);
        assertEquals(25, f.getWidth());
        assertEquals(50, f.getHeight());
    }

    @Test
    public void soundManagerClampsTheSpeedAndSplitsVolumeByBalance() {
        // The shadow pool records the four plays of one loaded sample in order, and they are
        // checked afterwards as p[0] to p[3].
        SoundManager sm = new SoundManager(app());
        ShadowSoundPool pool = shadowOf(sm.sndPool);
        int id = sm.load(R.raw.classic_kick);
        // Speed 3 comes out as rate 2.0 and speed 0 as 0.01, so the rate is clamped at both ends.
        sm.setSpeed(3);
        sm.playConVolumen(id, 0.7f);
        sm.setSpeed(0);
        sm.playConVolumen(id, 0.7f);
        // playHigh at volume 1.0 plays at rate 1.5 with both channels full. playNormald at 0.8
        // with balance 0.75 keeps the right at 0.8 and halves the left to 0.4.
        sm.setVolume(1.0f);
        sm.playHigh(id);
        sm.setVolume(0.8f);
        sm.setBalance(0.75f);
        sm.playNormald(id);
        ShadowSoundPool.Playback[] p = pool.getResourcePlaybacks(R.raw.classic_kick).toArray(new ShadowSoundPool.Playback[0]);
        assertEquals(2.0f, p[0].rate, 0f);
        assertEquals(0.7f, p[0].leftVolume, 0f);
        assertEquals(0.01f, p[1].rate, 0f);
        // the default balance 0.5 is the centre; right of it the left speaker fades
        assertEquals(1.0f, p[2].leftVolume, 0.001f);
        assertEquals(1.0f, p[2].rightVolume, 0.001f);
        assertEquals(1.5f, p[2].rate, 0f);
        assertEquals(0.4f, p[3].leftVolume, 0.001f);
        assertEquals(0.8f, p[3].rightVolume, 0.001f);
        assertEquals(1.0f, p[3].rate, 0f);
        sm.stopSound();
    }

    @Test
    public void durationsShowAsMinutesAndSeconds() {
        FragmentoMP3 f = new FragmentoMP3();
        // 245000 ms is 245 s, or 04:05. 3725000 ms gives 62:05, so minutes are not folded into
        // hours. Empty or null text gives an empty string.
        assertEquals("04:05", f.dameDuracionBonita("245000"));
        assertEquals("62:05", f.dameDuracionBonita("3725000"));
        assertEquals("", f.dameDuracionBonita(""));
        assertEquals("", f.dameDuracionBonita(null));
    }

    static VIP vip(int[] ocultos) {
        // The price extra is always set, and posicion_borrar only when an array is given, so the
        // missing case can be tested.
        Intent i = new Intent(app(), VIP.class).putExtra("precio", "1 €");
        if (ocultos != null) i.putExtra("posicion_borrar", ocultos);
        return Robolectric.buildActivity(VIP.class, i).setup().get();
    }

    @Test
    public void vipHidesTheBenefitsItIsToldToAndClosesWithoutTheList() {
        // Hiding 0, 2 and 7 leaves only texto2 visible among the four texts, and the out-of-range
        // 7 does not stop the screen from opening.
        VIP vip = vip(new int[]{0, 2, 7});
        int[] textos = {R.id.texto1, R.id.texto2, R.id.texto3, R.id.texto4};
        boolean[] visibles = {false, true, false, false};
        for (int i = 0; i < 4; i++) {
            assertEquals(visibles[i], vip.findViewById(textos[i]).getVisibility() == View.VISIBLE);
        }
        assertFalse(vip.isFinishing());
        // Without posicion_borrar the screen finishes at once.
        assertTrue(vip(null).isFinishing());
    }

    @Test
    public void vipSizesTheTextToFillItsContainer() {
        // A list holding only -1 keeps the screen open so its sizing helpers can be called on
        // fresh views.
        VIP vip = vip(new int[]{-1});
        TextView corto = new TextView(vip), largo = new TextView(vip);
        corto.setText("ab");
        largo.setText("abcdef");
        corto.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        largo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        float ancho = vip.measureTextWidth(largo);
        assertTrue(ancho > vip.measureTextWidth(corto));
        // At 20 px the text spans ancho, and fitting it to twice that width returns 40, so the
        // size scales linearly with the available width.
        assertEquals(40f, vip.calculateTextSize(largo, 2 * ancho), 0.01f);
        // The widest visible view wins. GONE and INVISIBLE views are skipped, and with none
        // visible the result is null.
        assertSame(largo, vip.getMaxWidthTextView(new TextView[]{corto, largo}));
        largo.setVisibility(View.GONE);
        assertSame(corto, vip.getMaxWidthTextView(new TextView[]{corto, largo}));
        corto.setVisibility(View.INVISIBLE);
        assertNull(vip.getMaxWidthTextView(new TextView[]{corto, largo}));
    }

    @Test
    public void emptySetProviderGivesAnEmptySetThatCannotGrow() {
        // The provider's set is immutable, so add throws instead of growing it.
        Set<Object> vacio = (Set<Object>) new EmptySetProvider().get();
        assertTrue(vacio.isEmpty());
        assertThrows(UnsupportedOperationException.class, () -> vacio.add("x"));
    }
}
