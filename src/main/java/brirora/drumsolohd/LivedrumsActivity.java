/*
 * Runs the drum kit screen. onCreate builds one image and one scale animation per pad and places
 * them once the drum area has a size. onTouch maps each finger that goes down to a pad through
 * padEn, and golpe plays the pad, animates it, vibrates and, while recording, appends the pad and
 * its uptime to a Fichero. The record and play buttons turn a take into replay data and run
 * PlaybackTask on its own thread at the speed the radio group sets. onResume rereads volumes,
 * layout, pack and reverb from the "Preferencias" preferences. onActivityResult handles list
 * picks, the VIP purchase and consent, and compruebaCompras decides through ClaseAnalytics whether
 * interstitials load and show.
 */
package brirora.drumsolohd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import billing.Facturacion;
import brirora.drumsolo.legend.R;
import brirora.lib.bannervip.VIP;
import consent.FormularioConsentimiento;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.ObjectInputStream;

/**
 * The kit screen and the app's start. Fourteen pads, numbered as ConstantesYBancos.damePosicion
 * gives them, play the samples of the chosen pack; a performance can be recorded, saved and
 * replayed.
 */
public class LivedrumsActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    // Same value as ConstantesYBancos.claveDialogoPersonalizado: not empty, so the screens ask for consent
    static String claveDialogoPersonalizado = ConstantesYBancos.claveDialogoPersonalizado;

    /**
     * Request codes that let onActivityResult tell which launched screen returned.
     */
    static final int PETICION_LISTADO = 1, PETICION_BATERIAS = 2, PETICION_VIP = 3;
    /**
     * Product id used both to buy (Facturacion.compra) and to check ownership
     * (Facturacion.esPropietario).
     */
    static final String PRODUCTO_VIP = "vip";
    String idInterstitial = "ca-app-pub-0000000000000000/0000000000";

    // Packs in the order of SelectorBaterias' previews, instruments in the order of the Volumenes screen
    static final String[] PACKS = {"classic", "metal", "modern", "jazz", "synth"};
    /**
     * Indexes idsSonidos and volumenes; a sample's raw resource is pack name plus "_" plus
     * instrument, so pack 3 with instrument 1 resolves "jazz_snare".
     */
    static final String[] INSTRUMENTOS = {"kick", "snare", "tomh", "tomm", "toml", "hihatc", "hihato", "crash", "splash", "ride", "cow"};
    /**
     * Aligned with INSTRUMENTOS by index: onResume fills volumenes[i] from CLAVES_VOLUMEN[i].
     */
    static final String[] CLAVES_VOLUMEN = {"volumenKick", "volumenSnare", "volumenTomH", "volumenTomM", "volumenTomL",
            "volumenHihatC", "volumenHihatO", "volumenCrash", "volumenSplash", "volumenRide", "volumenCow"};

    // Per pad: its instrument, whether it is a cymbal, and its column (of 5) and row (of 3) on screen
    static final int[] INSTRUMENTO_PAD = {0, 1, 2, 3, 4, 6, 7, 9, 0, 5, 8, 10, 7, 10};
    /**
     * All four per-pad arrays must keep the length of INSTRUMENTO_PAD, since drumImages and
     * buttonAnimations take that length and every loop indexes them with the same pad number.
     */
    static final boolean[] PLATO_PAD = {false, false, false, false, false, true, true, true, false, true, true, false, true, false};
    static final int[] COLUMNA_PAD = {2, 1, 1, 2, 3, 0, 4, 4, 3, 0, 0, 2, 3, 1};
    static final int[] FILA_PAD = {2, 1, 0, 0, 1, 1, 0, 1, 2, 2, 0, 1, 0, 2};
    /**
     * Pad 8 maps to instrument 0, the same kick as pad 0, at column 3 and row 2; onResume shows it
     * only when "pedal_doble" is set.
     */
    static final int PAD_SEGUNDO_BOMBO = 8;

    /**
     * One view and one animation per pad, at the pad's own index.
     */
    ImageView[] drumImages = new ImageView[INSTRUMENTO_PAD.length];
    Animation[] buttonAnimations = new Animation[INSTRUMENTO_PAD.length];
    FrameLayout zonaBateria;
    CompoundButton playButton, recordButton;
    RadioGroup speedGroup;

    // Factor that PlaybackTask multiplies each gap by: 2 plays at half speed
    volatile float playbackSpeed = 1.0f;
    /**
     * Volatile because the main thread sets it while the playback thread runs apart from it;
     * onDestroy and the stop branch clear it.
     */
    volatile boolean isBackingPlaying = false;
    /**
     * Starts empty, so pressing play before anything is recorded or loaded just unchecks the
     * button; replaced by a finished take or a loaded session.
     */
    Fichero playbackData = new Fichero();
    Thread playbackThread;
    int lastHitIndex = 0;

    /**
     * A new Fichero for each take, filled by golpe only while grabando is true.
     */
    Fichero grabacion;
    boolean grabando = false;

    SoundManager soundManager;
    int[] idsSonidos = new int[INSTRUMENTOS.length];
    /**
     * -1 matches no pack index, so the first onResume always loads the sounds.
     */
    int packCargado = -1;
    float[] volumenes = new float[INSTRUMENTOS.length];
    float volumenMusica = 1.0f;
    boolean vibracion = false, zurdo = false;
    /**
     * Non-null only while the effect is on.
     */
    PresetReverb reverb;
    /**
     * The backing track player, null when none plays.
     */
    MediaPlayer reproductor;
    /**
     * Null until a load succeeds, and again after a dismissal or a failed load.
     */
    InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livedrums);

        SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
        // Counts app starts; commit writes synchronously.
        prefs.edit().putInt("ejecuciones", prefs.getInt("ejecuciones", 0) + 1).commit();

        zonaBateria = (FrameLayout) findViewById(R.id.zonaBateria);
        for (int i = 0; i < drumImages.length; i++) {
            drumImages[i] = new ImageView(this);
            drumImages[i].setImageResource(PLATO_PAD[i] ? R.drawable.pad_plato : R.drawable.pad_tambor);
            // Pads are added in index order, so a later pad is drawn above an earlier one; padEn
            // searches from the last pad for the same reason.
            zonaBateria.addView(drumImages[i]);
            // Shrinks to 85% around the centre for 60 ms, then the one reversed repeat grows it
            // back, 120 ms in all.
            buttonAnimations[i] = new ScaleAnimation(1f, 0.85f, 1f, 0.85f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            buttonAnimations[i].setDuration(60);
            buttonAnimations[i].setRepeatCount(1);
            buttonAnimations[i].setRepeatMode(Animation.REVERSE);
        }
        // One listener on the whole area rather than per pad, so several fingers can hit different
        // pads.
        zonaBateria.setOnTouchListener(this);
        // Pads are placed from the area's size, known only after layout
        zonaBateria.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Only a change of size needs new placement; the work is posted so setLayoutParams
                // runs after the layout pass in progress.
                if (r - l != or - ol || b - t != ob - ot) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            colocaPads();
                        }
                    });
                }
            }
        });

        recordButton = (CompoundButton) findViewById(R.id.botonGrabar);
        playButton = (CompoundButton) findViewById(R.id.botonPlay);
        speedGroup = (RadioGroup) findViewById(R.id.grupoVelocidad);
        recordButton.setOnCheckedChangeListener(this);
        playButton.setOnCheckedChangeListener(this);
        speedGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.botonListas).setOnClickListener(this);
        findViewById(R.id.botonBaterias).setOnClickListener(this);

        // Runs before the ad check below because it sets the ad-free flag that check reads.
        compruebaCompras();
        if (!ClaseAnalytics.getInstance().isAdFree()) {
            cargaInterstitial();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // What SelectorBaterias and Volumenes saved
        SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
        for (int i = 0; i < volumenes.length; i++) {
            volumenes[i] = prefs.getFloat(CLAVES_VOLUMEN[i], 1.0f);
        }
        volumenMusica = prefs.getFloat("volumeMusica", 1.0f);
        if (reproductor != null) {
            // Applies a volume changed in another screen to a track already playing.
            reproductor.setVolume(volumenMusica, volumenMusica);
        }
        vibracion = prefs.getBoolean("vibracionguardado", false);
        zurdo = prefs.getBoolean("configuracion_zurdo", false);
        // A GONE pad is also skipped by padEn, so the hidden second kick cannot be hit.
        drumImages[PAD_SEGUNDO_BOMBO].setVisibility(prefs.getBoolean("pedal_doble", false) ? View.VISIBLE : View.GONE);
        // Rerun here as the left-handed option may have changed; before the first layout the size
        // is 0, every pad gets side 0, and the layout listener places them again.
        colocaPads();
        int pack = prefs.getInt("packguardado", 0);
        // Only a changed pack reloads, since cargaSonidos rebuilds the whole SoundManager.
        if (pack != packCargado) {
            cargaSonidos(pack);
        }
        aplicaReverb(prefs.getBoolean("reverbguardado", false));
    }

    @Override
    protected void onDestroy() {
        // Cleared first so the playback thread stops before the sounds it plays are destroyed.
        isBackingPlaying = false;
        paraFondo();
        aplicaReverb(false);
        if (soundManager != null) {
            soundManager.Destroy();
        }
        super.onDestroy();
    }

    void cargaSonidos(int pack) {
        // The old manager is destroyed before its replacement loads, freeing the previous pack.
        if (soundManager != null) {
            soundManager.Destroy();
        }
        soundManager = new SoundManager(this);
        for (int i = 0; i < INSTRUMENTOS.length; i++) {
            // getIdentifier looks the sample up by name at run time and returns 0 when no such raw
            // resource exists.
            idsSonidos[i] = soundManager.load(getResources().getIdentifier(PACKS[pack] + "_" + INSTRUMENTOS[i], "raw", getPackageName()));
        }
        packCargado = pack;
    }

    void aplicaReverb(boolean activa) {
        // Created once; later calls with true keep the existing effect.
        if (activa && reverb == null) {
            try {
                // Session 0 is the output mix
                reverb = new PresetReverb(0, 0);
                reverb.setPreset(PresetReverb.PRESET_LARGEHALL);
                reverb.setEnabled(true);
            } catch (RuntimeException e) {
                reverb = null;
            }
        } else if (!activa && reverb != null) {
            reverb.release();
            reverb = null;
        }
    }

    // Five columns and three rows; left-handed mirrors the columns
    void colocaPads() {
        int ancho = zonaBateria.getWidth(), alto = zonaBateria.getHeight();
        // Each cell is a fifth of the width by a third of the height, and the pad side is 90% of
        // the smaller one. With 1000 by 600, cells are 200 by 200 and lado is 180; pad 0 (column
        // 2, row 2) gets left 400 + 10 = 410 and top 400 + 10 = 410.
        int lado = (int) (Math.min(ancho / 5f, alto / 3f) * 0.9f);
        for (int i = 0; i < drumImages.length; i++) {
            // Mirroring maps column c to 4 - c, so with zurdo pad 5 moves from column 0 to column
            // 4 and gets left 810 in the example above.
            int columna = zurdo ? 4 - COLUMNA_PAD[i] : COLUMNA_PAD[i];
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lado, lado);
            // columna * ancho is divided once, so cell edges do not drift from rounding.
            params.leftMargin = columna * ancho / 5 + (ancho / 5 - lado) / 2;
            params.topMargin = FILA_PAD[i] * alto / 3 + (alto / 3 - lado) / 2;
            drumImages[i].setLayoutParams(params);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int accion = event.getActionMasked();
        // Only downs count, including extra fingers, so each finger gives one hit; moves and ups
        // are ignored.
        if (accion == MotionEvent.ACTION_DOWN || accion == MotionEvent.ACTION_POINTER_DOWN) {
            // The action index picks the finger that has just gone down, not the first one.
            int indice = event.getActionIndex();
            int pad = padEn((int) event.getX(indice), (int) event.getY(indice));
            if (pad >= 0) {
                golpe(pad);
            }
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    // The visible pad whose circle holds the point, or -1
    int padEn(int x, int y) {
        // Highest index first, so where pads overlap the one drawn on top wins.
        for (int i = drumImages.length - 1; i >= 0; i--) {
            ImageView pad = drumImages[i];
            if (pad.getVisibility() != View.VISIBLE) continue;
            Circulo circulo = new Circulo();
            // getLeft and getTop are relative to zonaBateria, the same frame as the touch
            // coordinates.
            circulo.x = pad.getLeft();
            circulo.y = pad.getTop();
            circulo.width = pad.getWidth();
            circulo.height = pad.getHeight();
            if (circulo.PuntoDentroCirculo(x, y)) return i;
        }
        return -1;
    }

    void golpe(int pad) {
        tocaInstrumento(pad);
        animateHit(pad);
        Vibracion(pad);
        // Takes store the pad index rather than the instrument, with uptimeMillis, which wall
        // clock changes do not move.
        if (grabando) {
            grabacion.instrumentos.add(pad);
            grabacion.tiempos_grabados.add(SystemClock.uptimeMillis());
            grabacion.notastotales++;
        }
    }

    // Also called from the playback thread
    void tocaInstrumento(int pad) {
        // Pads 0 and 8 both resolve to instrument 0, so both play the same kick at its volume.
        int instrumento = INSTRUMENTO_PAD[pad];
        soundManager.playConVolumen(idsSonidos[instrumento], volumenes[instrumento]);
    }

    void animateHit(int pad) {
        drumImages[pad].startAnimation(buttonAnimations[pad]);
    }

    void Vibracion(int pad) {
        if (vibracion) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton boton, boolean activo) {
        if (boton == recordButton) {
            if (activo) {
                grabacion = new Fichero();
                grabando = true;
            } else {
                grabando = false;
                // An empty take is dropped, and the previous replay data stays.
                if (grabacion.instrumentos.size() > 0) {
                    // A take with hits becomes the replay data and is written through
                    // EscribeFichero.
                    playbackData = grabacion;
                    grabacion.EscribeFichero(this);
                }
            }
        } else if (activo && playbackData.instrumentos.size() > 0) {
            speedGroup.setVisibility(View.VISIBLE);
            isBackingPlaying = true;
            // Recording is locked while a replay runs and unlocked by the stop branch.
            recordButton.setEnabled(false);
            playbackThread = new Thread(new PlaybackTask(this, playbackData.instrumentos, playbackData.tiempos_grabados));
            playbackThread.start();
        } else if (activo) {
            // nothing to replay
            playButton.setChecked(false);
        } else {
            // a stop: the playback thread leaves without the end handler
            isBackingPlaying = false;
            // Also reached when an empty play request unchecks the button, since setChecked(false)
            // calls this listener again.
            speedGroup.setVisibility(View.INVISIBLE);
            recordButton.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup grupo, int id) {
        // Slow doubles every gap and fast halves it, so a 300 ms gap becomes 600 or 150; any other
        // id, including -1 when the group is cleared, gives normal speed.
        playbackSpeed = id == R.id.velocidadLenta ? 2.0f : id == R.id.velocidadRapida ? 0.5f : 1.0f;
    }

    @Override
    public void onClick(View v) {
        // Only the list and kit buttons use this listener, so anything else opens the kit
        // selector.
        if (v.getId() == R.id.botonListas) {
            startActivityForResult(new Intent(this, ListadoPlayParaFragmentos.class), PETICION_LISTADO);
        } else {
            startActivityForResult(new Intent(this, SelectorBaterias.class), PETICION_BATERIAS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The consent flag is checked for every request code and wins over any other result.
        if (data != null && data.getBooleanExtra(claveDialogoPersonalizado, false)) {
            FormularioConsentimiento.muestra(this, R.string.consentimiento);
        } else if (requestCode == PETICION_LISTADO && resultCode == RESULT_OK && data != null) {
            String nombre = data.getStringExtra("nombre_archivo");
            boolean premium = data.getBooleanExtra("demo_premium", false);
            int tipo = data.getIntExtra("tipo_archivo", -1);
            // A codigo extra of 2312 wins over tipo and plays nombre as a file path rather than an
            // asset.
            if (data.getIntExtra("codigo", 0) == 2312) {
                reproduceFondo(nombre, false);
            } else if (tipo == 1) {
                // tipo 1 is a saved session; tipo 0 and 3 are asset tracks whose folder depends on
                // premium, so tipo 0 with premium and "x.mp3" plays "musicpremium/x.mp3"; any
                // other tipo does nothing.
                cargaSesion(nombre);
            } else if (tipo == 0) {
                reproduceFondo((premium ? "musicpremium/" : "music/") + nombre, true);
            } else if (tipo == 3) {
                reproduceFondo((premium ? "backingpremium/" : "backing/") + nombre, true);
            }
        } else if (requestCode == PETICION_BATERIAS && data != null && data.getBooleanExtra("pulsado_vip", false)) {
            Intent vip = new Intent(this, VIP.class);
            vip.putExtra("portrait", false);
            vip.putExtra("posicion_borrar", new int[]{-1});
            vip.putExtra("precio", getString(R.string.precio_vip));
            startActivityForResult(vip, PETICION_VIP);
        } else if (requestCode == PETICION_VIP && resultCode == RESULT_OK) {
            // A failed purchase shows a toast; compruebaCompras runs either way to refresh the
            // flags.
            if (!Facturacion.compra(PRODUCTO_VIP)) {
                Toast.makeText(this, R.string.compra_no_realizada, Toast.LENGTH_SHORT).show();
            }
            compruebaCompras();
        }
    }

    // VIP removes the ads and unlocks everything
    void compruebaCompras() {
        boolean vip = Facturacion.esPropietario(PRODUCTO_VIP);
        ClaseAnalytics analytics = ClaseAnalytics.getInstance();
        analytics.setContext(this);
        // The same ownership drives both flags and the "premium" preference.
        analytics.setAdFree(vip);
        analytics.setProVersion(vip);
        getSharedPreferences("Preferencias", MODE_PRIVATE).edit().putBoolean("premium", vip).commit();
    }

    void cargaSesion(String nombre) {
        try {
            // Reads a serialized Fichero from the app's private files; on any failure playbackData
            // keeps its previous value.
            ObjectInputStream entrada = new ObjectInputStream(openFileInput(nombre));
            playbackData = (Fichero) entrada.readObject();
            entrada.close();
            // Unchecking first makes the play listener fire even when the button was already
            // checked, stopping any replay before the loaded one starts.
            playButton.setChecked(false);
            playButton.setChecked(true);
        } catch (Exception e) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    // The backing track: an asset path or a file path; a new one replaces the one playing
    void reproduceFondo(String ruta, boolean asset) {
        // Any track already playing is released first, so only one player exists.
        paraFondo();
        reproductor = new MediaPlayer();
        try {
            if (asset) {
                // Assets need a descriptor with offset and length to be read by MediaPlayer; the
                // descriptor is closed once the source is set.
                AssetFileDescriptor afd = getAssets().openFd(ruta);
                reproductor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                reproductor.setDataSource(ruta);
            }
            reproductor.setVolume(volumenMusica, volumenMusica);
            // prepare blocks until the track is ready.
            reproductor.prepare();
            reproductor.start();
        } catch (Exception e) {
            // On failure the half-built player is released and reproductor goes back to null.
            paraFondo();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    void paraFondo() {
        if (reproductor != null) {
            reproductor.release();
            reproductor = null;
        }
    }

    void cargaInterstitial() {
        InterstitialAd.load(this, idInterstitial, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitial = ad;
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // an ad is shown once: load the next one
                        interstitial = null;
                        // Reloading only after a dismissal means a shown ad is never reused.
                        cargaInterstitial();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // No retry here; a new load happens only after a dismissal or in the next
                // onCreate.
                interstitial = null;
            }
        });
    }

    /**
     * After a full replay: users without the ad-free purchase see an interstitial once more than
     * t_sin_anuncios_final ms have passed since the last ad.
     */
    void muestraSiProcedeInterstitial() {
        if (ClaseAnalytics.getInstance().isAdFree()) return;
        SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
        long ahora = System.currentTimeMillis();
        if (interstitial != null
                && ahora - prefs.getLong("tiempo_anuncio", 0) > prefs.getLong("t_sin_anuncios_final", 45000)) {
            interstitial.show(this);
            // The time is saved only when an ad is shown, so skipped calls do not restart the
            // wait.
            prefs.edit().putLong("tiempo_anuncio", ahora).commit();
        }
    }
}
