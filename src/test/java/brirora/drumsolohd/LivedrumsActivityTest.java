/*
 * Drives the kit activity: its pads, touch hit testing, recording to a session file, timed replay
 * on a background thread, the backing-track player and the interstitial gate. Touches go through
 * toca and tocaEn, and sounds are read back from Robolectric's sound pool with tocado. grabacion
 * builds a Fichero of pads and times, which the replay tests here and the sessions tab test reuse.
 * Replay tests join playbackThread and then idle the main looper, so work left for the main thread
 * runs before the assertions.
 */
package brirora.drumsolohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import brirora.drumsolo.legend.R;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class LivedrumsActivityTest extends Prueba {

    @Test
    public void startsThroughTheManifestsApplicationAndShowsThePads() {
        LivedrumsActivity kit = kit().get();
        assertTrue(app() instanceof MyApplication);
        // There are fourteen pads, and each one except 8 is shown and laid out with a non-zero
        // width.
        for (int pad = 0; pad < 14; pad++) {
            View v = kit.drumImages[pad];
            // the second kick shows only with the double pedal
            assertEquals(pad != 8, v.isShown());
            assertTrue(pad == 8 || v.getWidth() > 0);
        }
        // The launch count ejecuciones is 1 after the first start.
        assertEquals(1, prefs().getInt("ejecuciones", 0));
    }

    @Test
    public void aTouchOnAPadPlaysItsSampleAtItsVolumeAndVibrates() {
        // A snare volume of 0.4 and vibration switched on must appear as the sample's left volume
        // and as a 30 ms vibration.
        prefs().edit().putFloat("volumenSnare", 0.4f).putBoolean("vibracionguardado", true).commit();
        LivedrumsActivity kit = kit().get();
        toca(kit, 1);
        assertEquals(1, tocado(kit, R.raw.classic_snare).size());
        assertEquals(0.4f, tocado(kit, R.raw.classic_snare).get(0).leftVolume, 0.001f);
        assertNotNull(kit.drumImages[1].getAnimation());
        assertEquals(30, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // pads of one instrument share its sample: the floor tom and the crash
        toca(kit, 4);
        toca(kit, 12);
        assertEquals(1, tocado(kit, R.raw.classic_toml).size());
        assertEquals(1, tocado(kit, R.raw.classic_crash).size());
    }

    @Test
    public void aTouchOutsideEveryPadPlaysNothing() {
        LivedrumsActivity kit = kit().get();
        View kick = kit.drumImages[0];
        // the corner of the kick's box lies outside its circle
        tocaEn(kit, kick.getLeft() + 2, kick.getTop() + 2);
        // The far corner of the drum area holds no pad either.
        tocaEn(kit, kit.zonaBateria.getWidth() - 2, kit.zonaBateria.getHeight() - 2);
        // Each instrument's classic_ sample is looked up by name, and none of them may have
        // played.
        for (String instrumento : LivedrumsActivity.INSTRUMENTOS) {
            assertTrue(tocado(kit, app().getResources().getIdentifier("classic_" + instrumento, "raw", app().getPackageName())).isEmpty());
        }
    }

    @Test
    public void aRecordingIsSavedAsASessionThatLoadsBackWithTheSameHits() throws Exception {
        LivedrumsActivity kit = kit().get();
        // Two hits on pads 0 and 7 are 250 ms apart on the fake clock, and unchecking record opens
        // the save dialog.
        kit.recordButton.setChecked(true);
        toca(kit, 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        toca(kit, 7);
        kit.recordButton.setChecked(false);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        String[] ficheros = app().fileList();
        assertEquals(1, ficheros.length);
        assertTrue(ficheros[0].endsWith(".session"));
        // The saved file keeps the pads in order, their time gap and the hit count notastotales,
        // and the kit holds the same pads in playbackData.
        Fichero leido = (Fichero) new ObjectInputStream(app().openFileInput(ficheros[0])).readObject();
        assertEquals(Arrays.asList(0, 7), leido.instrumentos);
        assertEquals(250L, leido.tiempos_grabados.get(1) - leido.tiempos_grabados.get(0));
        assertEquals(2, leido.notastotales);
        assertEquals(leido.instrumentos, kit.playbackData.instrumentos);
    }

    @Test
    public void stoppingARecordingWithNoHitsSavesNothing() {
        LivedrumsActivity kit = kit().get();
        kit.recordButton.setChecked(true);
        // With no hits there is no dialog and no file.
        kit.recordButton.setChecked(false);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(0, app().fileList().length);
    }

    static Fichero grabacion(int[] pads, long[] tiempos) {
        Fichero f = new Fichero();
        // pads and tiempos must have the same length, and index i pairs a pad with its time.
        for (int i = 0; i < pads.length; i++) {
            f.instrumentos.add(pads[i]);
            f.tiempos_grabados.add(tiempos[i]);
        }
        return f;
    }

    @Test
    public void aReplayPlaysEveryHitInOrderAtTheChosenSpeedAndEnds() throws Exception {
        LivedrumsActivity kit = kit().get();
        kit.playbackData = grabacion(new int[]{1, 0, 2}, new long[]{1000, 1100, 1300});
        // The slow-speed button sets playbackSpeed to 2.0, which multiplies the gaps between hits.
        pulsa(kit.findViewById(R.id.velocidadLenta));
        assertEquals(2.0f, kit.playbackSpeed, 0f);
        long inicio = System.currentTimeMillis();
        kit.playButton.setChecked(true);
        assertEquals(View.VISIBLE, kit.speedGroup.getVisibility());
        // While a replay runs, the speed choices show and recording is disabled.
        assertFalse(kit.recordButton.isEnabled());
        kit.playbackThread.join();
        // one second before the first hit, then the 100 and 200 ms gaps doubled
        assertTrue(System.currentTimeMillis() - inicio >= 1600);
        idle();

        // playedSounds holds every play in order across all samples, unlike the per-resource lists
        // that tocado reads.
        List<ShadowSoundPool.Playback> tocados = ReflectionHelpers.getField(shadowOf(kit.soundManager.sndPool), "playedSounds");
        assertEquals(3, tocados.size());
        int[] orden = {1, 0, 2};
        for (int i = 0; i < 3; i++) {
            // Each expected sound id comes from INSTRUMENTO_PAD for pads 1, 0 and 2 in turn.
            assertEquals(kit.idsSonidos[LivedrumsActivity.INSTRUMENTO_PAD[orden[i]]], tocados.get(i).soundId);
        }
        // the end handler ran
        assertFalse(kit.playButton.isChecked());
        assertTrue(kit.recordButton.isEnabled());
        assertEquals(View.INVISIBLE, kit.speedGroup.getVisibility());
        // A replay that runs to the end consumes playbackData.
        assertTrue(kit.playbackData.instrumentos.isEmpty());
        assertEquals(1, kit.lastHitIndex);
    }

    @Test
    public void stoppingAReplayMidwaySkipsTheRestAndTheEndHandler() throws Exception {
        LivedrumsActivity kit = kit().get();
        // The hits fall at 0, 400 and 5000 ms after the one-second lead-in. The stop at about 1.2
        // s comes after the first hit and before the second at 1.4 s.
        kit.playbackData = grabacion(new int[]{1, 0, 2}, new long[]{0, 400, 5000});
        kit.playButton.setChecked(true);
        Thread.sleep(1200);
        idle();
        kit.playButton.setChecked(false);
        assertTrue(kit.recordButton.isEnabled());
        kit.playbackThread.join();
        idle();
        assertEquals(0, tocado(kit, R.raw.classic_tomh).size());
        // A stopped replay keeps all three hits in playbackData, unlike a finished one.
        assertEquals(3, kit.playbackData.instrumentos.size());
        assertEquals(0, kit.lastHitIndex);

        // a stop during the one-second lead-in: nothing plays and the replay stays stopped
        kit.playButton.setChecked(true);
        kit.playButton.setChecked(false);
        kit.playbackThread.join();
        idle();
        assertFalse(kit.playButton.isChecked());
        // The snare count stays at 1 from the first run, so the second run played nothing.
        assertEquals(1, tocado(kit, R.raw.classic_snare).size());
    }

    @Test
    public void aNewBackingTrackReplacesTheOnePlayingAndStopsWithTheKit() {
        ActivityController<LivedrumsActivity> kc = kit();
        LivedrumsActivity kit = kc.get();
        for (String ruta : new String[]{"/sdcard/a.ogg", "/sdcard/b.ogg"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ruta), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // Each new track ends the previous player before replacing it, and destroying the activity
        // ends the current one.
        kit.reproduceFondo("/sdcard/a.ogg", false);
        ShadowMediaPlayer primero = shadowOf(kit.reproductor);
        kit.reproduceFondo("/sdcard/b.ogg", false);
        assertEquals(ShadowMediaPlayer.State.END, primero.getState());
        ShadowMediaPlayer segundo = shadowOf(kit.reproductor);
        assertTrue(segundo.isReallyPlaying());
        kc.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, segundo.getState());
    }

    @Test
    public void theInterstitialShowsOnlyPastTheGapAndNeverToAnAdFreeUser() {
        MobileAds.setRellenoParaPruebas(true);
        LivedrumsActivity kit = kit().get();
        // Ten seconds since the last ad is inside the gap, so nothing shows and the time stays.
        // Fifty seconds is past the gap, so the ad shows and the time moves to now.
        long reciente = System.currentTimeMillis() - 10000;
        prefs().edit().putLong("tiempo_anuncio", reciente).commit();
        kit.muestraSiProcedeInterstitial();
        assertEquals(reciente, prefs().getLong("tiempo_anuncio", 0));

        prefs().edit().putLong("tiempo_anuncio", reciente - 40000).commit();
        kit.muestraSiProcedeInterstitial();
        assertTrue(prefs().getLong("tiempo_anuncio", 0) > reciente);
        // the next one was loaded after the dismissal
        assertNotNull(kit.interstitial);

        // An ad-free user never gets the interstitial, even with the time at 0.
        ClaseAnalytics.getInstance().setAdFree(true);
        prefs().edit().putLong("tiempo_anuncio", 0).commit();
        kit.muestraSiProcedeInterstitial();
        assertEquals(0, prefs().getLong("tiempo_anuncio", 0));
    }
}
