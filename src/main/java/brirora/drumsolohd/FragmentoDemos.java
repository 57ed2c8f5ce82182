package brirora.drumsolohd;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import brirora.drumsolo.legend.R;
import brirora.lib.selectorinstrumento.SelectorInstrumentosUtilidades;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Listado de las demos para seleccionarlas después
 */

public class FragmentoDemos extends Fragment implements View.OnClickListener {

    LinearLayout listContainer;
    Button[] unlockButtons;     // botones para desbloquear las premiums
    Button[] playButtons;       // botones para hacer play
    LinearLayout[] unlockRows;  // filas para desbloquear las premiums
    LinearLayout[] playRows;    // filas para hacer play
    String[] demoNames;         // array de todas los nombres de demos, gratis y premium
    Boolean[] unlockedFlags;    // array de flags indicando que demos premium a sido desbloqueada
    int numFreeDemos = 0;       // numero de demos gratis
    int numPremiumDemos;        // numero de demos premium
    ScrollView scrollBar;
    ClaseAnalytics analytics;   // Instancia a la clase reporte de Analytics
    Boolean adFree = Boolean.FALSE, fullUnlock = Boolean.FALSE; // flags de compras indicando sin anuncios (adFree) o activado todo (fullUnlock)
    int runCount = 1;
    private final Object lock = new Object();
    int pendingDemoIndex = 0;

    // Rewarded ad
    String rewardedAdUnitId = "ca-app-pub-0000000000000000/0000000000";
    String testAdUnitId =     "ca-app-pub-3940256099942544/5224354917";
    RewardedAd rewardedAd;

    public FragmentoDemos() {
    }

    /**
     * Función para concatenar dos array de Strings en uno lo devuelve
     */
    public static String[] combineString(String[] a, String[] b) {
        // Result holds a then b. Lengths 3 and 2 give 5 entries, with b starting at index 3.
        int length = a.length + b.length;
        String[] result = new String[length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static FragmentoDemos newInstance() {
        FragmentoDemos fragment = new FragmentoDemos();
        return fragment;
    }

    /**
     * Función que guarda la hora en la que se ve el último vídeo.
     * Pondrá el valor al punto del reloj efectivo en el momento en que se ejecuta
     */

    public void PonTiempoUltimoAnuncio() {

        // Guarda en las preferencias el punto del reloj en el que se ve el último anuncio
        long tiempo = System.currentTimeMillis();
        // commit writes synchronously, so the value is stored before this method returns.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("tiempo_anuncio", tiempo);
        editor.commit();

    }


    /*
     ************************  TODO: FUNCIONES DE REWARDED DE ADMOB  ********************************
     */


    /**
     * Descarga un vídeo de adMob
     */

    public void cargaAnuncioAdMob() {

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(getActivity(), rewardedAdUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                // The full-screen callback can only be attached once an ad exists, so it is set up
                // on every successful load.
                iniciaListernerRewarded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A null ad makes muestraSiProcedRewardedAdmob show the "no ad yet" toast instead
                // of the ad.
                rewardedAd = null;
            }
        });

    }

    /**
     * Borra todos los botones, lee combinados gratis y premium, crea todos los botones y sus acciones asociadas
     */

    void rebuildDemoList () {

        // Lee el tamaño de la pantalla para crear los textos y botones adecuados
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getRealSize(size);

        // Cleared before rebuilding so that clicks do not match buttons from a previous list.
        playButtons = null;
        unlockButtons = null;
        listContainer.removeAllViews();

        String demoFolder = "music";
        String demoPremiumFolder = "musicpremium";

        demoNames = null;
        String [] allDemoList;
        String [] allDemoPremiumList = null;

        // Lee y cuenta los archivos de las carpetas de demos gratis y premium
        getActivity().fileList();
        AssetManager assetManager = getActivity().getResources().getAssets();
        try { allDemoList = assetManager.list(demoFolder); } catch(Exception e){ allDemoList = null;}
        try { allDemoPremiumList = assetManager.list(demoPremiumFolder); } catch(Exception e){}

        numFreeDemos = allDemoList.length;
        numPremiumDemos = allDemoPremiumList.length;


        // Guarda en las preferencias el número de demos gratis y premium
        demoNames = combineString(allDemoList, allDemoPremiumList);
        // With no demos at all, the method returns before saving counts or creating rows.
        if (demoNames.length == 0) {
            Toast.makeText(getActivity(), R.string.no_files, Toast.LENGTH_SHORT).show();
            return;
        } else {
            SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // These counts are read back by the reward callback in muestraSiProcedRewardedAdmob,
            // which runs after the ad is shown.
            editor.putInt("numeroDemosGratis", numFreeDemos);
            editor.putInt("numeroDemosPremium", numPremiumDemos);
            editor.commit();
        }


        playButtons = new Button[demoNames.length];
        unlockButtons = new Button[demoNames.length];
        playRows = new LinearLayout[demoNames.length];
        unlockRows = new LinearLayout[demoNames.length];

        // Agrega nombre de la demo y botón de play o desbloqueo (según sea gratis o premium) para cada demo
        for (int i=0; i<demoNames.length; i++) {

            LinearLayout filaDemo = new LinearLayout(getActivity());
            filaDemo.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout l1 = new LinearLayout(getActivity());
            l1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.65f));
            filaDemo.addView(l1);

            TextView demoText = new TextView(getActivity());
            String nombreDemo = demoNames[i];
            // Drops the first two characters of the asset name for display only; the intent in
            // onClick still carries the full file name. A name shorter than two characters throws here.
            nombreDemo = nombreDemo.substring(2);
            demoText.setText(nombreDemo);
            Button playButton = new Button(getActivity());
            playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_pequeno));
            Button unlockButton = new Button(getActivity());
            unlockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.getitfree_peque));

            // Crea las layouts que almacenarán los botones (unos ocultos, otros activados)
            LinearLayout playLayout = new LinearLayout(getActivity());
            LinearLayout unlockLayout = new LinearLayout(getActivity());

            // The button side is one tenth of the real display height, which includes the system
            // bars because getRealSize is used.
            int tamBoton = size.y/10;
            // Row weights: spacer 0.65, name 7, play 3, unlock 3. One of play or unlock is always
            // GONE afterwards.
            demoText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7));
            playLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
            playButton.setLayoutParams(new LinearLayout.LayoutParams(tamBoton, tamBoton, 0));
            unlockLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
            // The unlock button keeps a fixed width-to-height ratio. With a real screen height of
            // 1920, tamBoton is 192 and the width is (int)(192 × 1.6981132) = 326.
            unlockButton.setLayoutParams(new LinearLayout.LayoutParams((int)(tamBoton*1.6981132f), tamBoton, 0));
            filaDemo.addView(demoText);
            unlockLayout.addView(unlockButton);
            unlockLayout.setGravity(Gravity.CENTER);
            playLayout.addView(playButton);
            playLayout.setGravity(Gravity.CENTER);
            filaDemo.addView(playLayout);
            filaDemo.addView(unlockLayout);

            filaDemo.setGravity(Gravity.CENTER_VERTICAL);
            // The first row gets a top padding of two button heights; the other rows get a quarter
            // of a button height above and below.
            if (i==0)
                filaDemo.setPadding(0, tamBoton*2, 0, tamBoton/4);
            else
                filaDemo.setPadding(0, tamBoton/4, 0, tamBoton/4);
            playButton.setOnClickListener(this);
            unlockButton.setOnClickListener(this);
            playButtons[i] = playButton;
            unlockButtons[i] = unlockButton;
            playRows[i] = playLayout;
            unlockRows[i] = unlockLayout;
            listContainer.addView(filaDemo);
        }

        // Elimina filas de botones y muestra input según tipo de demo gratis, premium y estado de desbloqueado
        for (int i = 0; i < demoNames.length; i++){
            // Free demos come first in demoNames, so global index i maps to premium slot i -
            // numFreeDemos. With 3 free and 2 premium demos, i = 4 reads unlockedFlags[1].
            if (i >= numFreeDemos){
                // demo premium
                if (unlockedFlags[i - numFreeDemos]){
                    // GONE rather than INVISIBLE, so the hidden column takes no space and its
                    // layout weight goes to the visible one.
                    unlockRows[i].setVisibility(View.GONE);  // ya desbloqueada, eliminamos botón de desbloqueo
                }
                else {
                    playRows[i].setVisibility(View.GONE);    // aún no desbloqueada, eliminamos botón de play
                }
            }
            else{
                // demo gratuita
                unlockRows[i].setVisibility(View.GONE);     // eliminamos botón de desbloqueo
            }
        }

    }


    /**
     * Asigna al rewardedAd su listener de pantalla completa
     */

   public void iniciaListernerRewarded () {

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
            }

            // The toast and the timestamp happen only if the reward callback set haGanadoPremio
            // during this showing. The flag is reset so the next dismissal starts clean.
            @Override
            public void onAdDismissedFullScreenContent() {
                // Comprueba si se ha ganado el premio al cerrar el vídeo
                SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                Boolean ganado = sharedPref.getBoolean("haGanadoPremio", false);

                if (ganado) {
                    Toast.makeText(getActivity(), R.string.reward_achieved, Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("haGanadoPremio", false);
                    editor.commit();
                    PonTiempoUltimoAnuncio();           // guarda el punto de tiempo en el que ha terminado de ver este vídeo
                }

                // An ad shows once: drop it and load the next one
                rewardedAd = null;
                cargaAnuncioAdMob();
            }
        });

    }

    /**
     * Muestra el vídeo si ya está cargado, pidiendo antes el consentimiento GDPR si hace falta
     */

    public void muestraSiProcedRewardedAdmob() {

        // Comprueban el GDPR por si hay que pedir el permiso con el dialogo personalizado
        if (LivedrumsActivity.claveDialogoPersonalizado.compareTo("") != 0) {
            // The consent check runs only when the custom dialog key is set and the device is
            // under GDPR rules.
            if (SelectorInstrumentosUtilidades.isGDPR(getActivity())) {
                // En la UE miramos si no tiene consentimiento y lo pedimos
                if (!SelectorInstrumentosUtilidades.canShowAds(getActivity())) {

                    android.app.AlertDialog.Builder alertPremium = new android.app.AlertDialog.Builder(getActivity());
                    alertPremium.setMessage(getResources().getString(R.string.lib_selectorinstrumento_consentimiento_necesario));
                    alertPremium.setPositiveButton(getResources().getString(R.string.lib_selectorinstrumento_yes), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Yes closes the activity with RESULT_OK and the key set to
                                    // true in the extras, with no transition animation.
                                    Intent i = new Intent();
                                    i.putExtra(LivedrumsActivity.claveDialogoPersonalizado, true);
                                    getActivity().setResult(Activity.RESULT_OK, i);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, 0);
                                }
                            });
                    alertPremium.setNegativeButton(getResources().getString((R.string.lib_selectorinstrumento_no)), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alertPremium.show();
                    // Returns so the ad is not shown until consent exists.
                    return;
                }
            }
        }

        if (rewardedAd != null) {

                FragmentActivity activityContext = getActivity();
                rewardedAd.show(activityContext,new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {

                        // Obtenemos el indice de la demo para la que debemos salvar que esté dispoonible para el usuario
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                        // The demo index and the counts are read back from preferences, not from
                        // the fields. They were saved in onClick and in rebuildDemoList before the
                        // ad was shown.
                        pendingDemoIndex = sharedPref.getInt("quienPideAnuncioPlay", 0);
                        numFreeDemos = sharedPref.getInt("numeroDemosGratis", 0);
                        numPremiumDemos = sharedPref.getInt("numeroDemosPremium", 0);

                        int relIndex = pendingDemoIndex - numFreeDemos;
                        // An index below the free count clamps to 0, so premium slot 0 is the one
                        // marked.
                        if (relIndex < 0) relIndex = 0;

                        unlockedFlags[relIndex] = true;
                        SharedPreferences sharedPref2 = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref2.edit();
                        // Comprueba que hay alguna de la lista premium
                        if (numPremiumDemos != 0) {
                            for (int i = 0; i < numPremiumDemos; i++) {
                                // Writes the flag of every premium slot, not just the one just
                                // earned. haGanadoPremio is read and reset when the ad is
                                // dismissed.
                                editor.putBoolean("demoDesbloqueada_" + i, unlockedFlags[i]);
                                editor.putBoolean("haGanadoPremio", true);
                                editor.putInt("modoPideAnuncio",0);
                                editor.commit();
                            }
                        }
                        // Refresca la lista
                        rebuildDemoList();
                    }
                });
        } else {
                // Mensaje en pantalla indicando que aún no está cargado el anuncio
                Toast.makeText(getActivity(), R.string.aun_no_hay_anuncio, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Al arrancar la actividad
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Inicia el listado
        listContainer = (LinearLayout) this.getView().findViewById(R.id.listado);
        scrollBar = (ScrollView) this.getView().findViewById(R.id.scrollBarra);
        // Scrolls the list to the bottom once the rows built below are laid out.
        scrollBar.post(new Runnable() {
            @Override
            public void run() {
                scrollBar.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        scrollBar.setSmoothScrollingEnabled(true);

        analytics = ClaseAnalytics.getInstance();
        analytics.setContext(getActivity());
        adFree = analytics.isAdFree();
        runCount = analytics.getEventCount();
        fullUnlock = analytics.isProVersion();

        // Lectura de las demos premium por carpetas
        SharedPreferences sharedPref;
        sharedPref = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        String[] demoPremiumList = null;
        AssetManager assetManager = getActivity().getResources().getAssets();
        try { demoPremiumList = assetManager.list("musicpremium"); } catch(Exception e){}

        numPremiumDemos = demoPremiumList.length;

        // The flags are sized from the premium folder and must be filled before rebuildDemoList
        // below, which indexes them by premium slot.
        unlockedFlags = new Boolean[numPremiumDemos];
        int numDesbloqueadas = 0;

        // A purchase unlocks every premium demo.
        if (adFree || fullUnlock){
            // El usuario se ha comprado eiminar los anuncios o todo
            for (int i = 0; i < numPremiumDemos; i++){
                    unlockedFlags[i] = true;
            }
            numDesbloqueadas = numPremiumDemos;
        }
        else {
            for (int i = 0; i < numPremiumDemos; i++) {
                unlockedFlags[i] = sharedPref.getBoolean("demoDesbloqueada_" + i, false);
                if (unlockedFlags[i]){
                    numDesbloqueadas++;
                }
            }
        }

        // Si se han desbloqueado todas no se necesita nada más
        if (numDesbloqueadas != numPremiumDemos) {

            // Información al usuario durante las primeras ejecuciones
                if (sharedPref.getInt("ejecuciones", 0) < 4) {
                    if (!adFree) {
                        Toast.makeText(getActivity(), R.string.unlockElementosWatchingAds, Toast.LENGTH_SHORT).show();
                    } else {
                        // adFree es true
                        super.onActivityCreated(savedInstanceState);
                        return;
                    }
                }

            // Ads are loaded only for users without the adFree purchase.
            if (!adFree){
                // Carga el vídeo
                cargaAnuncioAdMob();
            }
        }

        rebuildDemoList();
        super.onActivityCreated(savedInstanceState);
    }



    /**
     * Devuelve la demo elegida a la actividad o pide el anuncio para desbloquearla.
     */
    @Override
    public void onClick(View view) {
        try {
            // A click is matched by view identity; index i lines up with demoNames and with the
            // free/premium split.
            for (int i = 0; i < playButtons.length; i++) {
                if (view == playButtons[i]) {
                    // Por defecto se retorna a esta actividad el nombre de la demo y si es premium

                    Intent i2 = new Intent();
                    i2.putExtra("tipo_archivo", 0);
                    i2.putExtra("nombre_archivo", demoNames[i]);
                    // Whether a demo is premium is decided only by its position after the free
                    // demos.
                    if (i >= numFreeDemos)
                        i2.putExtra("demo_premium", true);
                    else
                        i2.putExtra("demo_premium", false);
                    // The result is set before onBackPressed so the caller receives the chosen
                    // demo.
                    getActivity().setResult(Activity.RESULT_OK, i2);
                    getActivity().onBackPressed();
                    getActivity().overridePendingTransition(0, 0);
                }
                else if (view == unlockButtons[i]) {
                    // Saved to preferences because the reward callback reads the index from there,
                    // not from this field.
                    pendingDemoIndex = i;
                    // Guarda la demo para la que se está solicitando desbloquear para respuesta de gratificación y el modo general
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("quienPideAnuncioPlay", pendingDemoIndex);
                    // Mode 0 marks a request from the demo list; the reward callback writes 0
                    // again.
                    editor.putInt("modoPideAnuncio",0);       // modo play en listado de demos
                    editor.commit();
                    // Pide la muestra del anuncio
                    muestraSiProcedRewardedAdmob();
                }
            }
        }catch(Exception e){
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View item = inflater.inflate(R.layout.listadoglobal, container, false);

        return item;
    }

    @Override
    public void setUserVisibleHint(boolean visible){
        super.setUserVisibleHint(visible);

        isAdded();
    }


}
