/*
 * Runs a full-screen, transparent instrument picker that receives its parameters, instrument list
 * and category list through the launching Intent, and returns RESULT_OK with the choice written to
 * SharedPreferences. Categories are split into main tabs and sub-tabs. Each sub-tab selection
 * rebuilds a grid adapter holding only the matching instruments. Selected tab positions are saved
 * so the same tabs reopen next time. Locked instruments can be opened either by handing a VIP tap
 * back to the caller or by watching a rewarded ad, which marks the instrument unlocked in the
 * "desbloqueos_instrumentos" preferences. An optional user audio file becomes an extra instrument
 * under a synthetic category with id 999.
 */
package brirora.lib.selectorinstrumento;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.tabs.TabLayout;

import brirora.drumsolohd.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PantallaSelectorInstrumento extends AppCompatActivity  {

    RecyclerView recyclerView; //variable que indica la vista del recyclerView.

    /**
      * Referencia a la lista de objetos DatosInstrumento que componen todos los instrumentos del selector.
     */
    private List<DatosInstrumento> instrumentos;

    /**
    * Modelo de adaptador para vista de recicler
     */
    MyAdapter adapter;
    String codigoRewarded; //cuando vale "" indica que no se ponen anuncios rewarded
    String claveDialogoPersonalizado; //cuando vale "" indica que no se pide la clave al pulsar un instrumento vip con el dialogo personalizado en GDPR

    /**
     * Settings deserialized from the "parametros" Intent extra in onCreate; read later for tab
     * visibility, centering and selected-item highlighting.
     */
    ParametrosInstrumentos parametros;
    RewardedAd rewardedAd;  // Objeto rewarded para los anuncios de premio.
    /**
     * When true, onBindViewHolder shows no VIP or ad badges, so every instrument appears unlocked.
     */
    boolean esVIP=false;
    /**
     * Preference key, supplied by the caller, under which the chosen pack index is stored and from
     * which packSeleccionado is read.
     */
    String clavePack;
    /**
     * Variable string con la ruta del archivo de usuario:
     * si archivoUsuario == "" no está puesto archivo de usuario,
     * si vale otra cosa quiere decir que sí está dado.
     */
    String archivoUsuario = "";

    /**
     *  Índice del pack seleccionado, leído de las preferencias con la clave clavePack.
     */
    int packSeleccionado=0;

    //si se ha seleccionado el sonido de usuario.
    boolean cargadoSFUsuario=false;

    //id de la categoría de usuario, elegido para que no coincida con ningún id de categorías.
    final int ID_CATEGORIA_USUARIO=999;
    /**
     * Both tab bars are built in code and inserted at indexes 0 and 1 of contenedorTotal, above
     * the grid container at index 2.
     */
    private TabLayout tabPrincipal;
    private TabLayout tabSecundario;
    private LinearLayout contenedorTotal;
    /**
     * Full category list from the Intent; onCreate may append the user category before
     * organizarCategorias splits it.
     */
    private List<Categoria> categorias;
    private List<Categoria> categoriasPrincipales = new ArrayList<>();
    /**
     * Maps each main category id to its child categories; a parent id with no main category still
     * gets a list, but no tab reaches it.
     */
    private Map<Integer, List<Categoria>> subcategoriasPorPadre = new HashMap<>();

    /**
     * Mirrors the sub-tabs one for one, so a sub-tab position indexes straight into this list in
     * actualizarVistaInstrumentos.
     */
    private List<Categoria> subcategoriasActuales = new ArrayList<>();
    private int posicionPrincipalActual = 0;
    private int posicionSecundariaActual = 0;

    /**
     * Rebuilds the grid for one main/sub tab pair: both positions are range-checked against
     * categoriasPrincipales and subcategoriasActuales, and if either is invalid the current grid
     * is left unchanged. The previous adapter's sounds are released before it is replaced, because
     * each MyAdapter loads its own samples.
     */
    private void actualizarVistaInstrumentos(int posicionPrincipal, int posicionSecundaria) {
        Logg("actualizarVistaInstrumentos - posicionPrincipal: " + posicionPrincipal + ", posicionSecundaria: " + posicionSecundaria);

        if (recyclerView == null) {
            Logg("Error: RecyclerView no inicializado");
            return;
        }

        Logg("principalCategories size: " + categoriasPrincipales.size());
        Categoria categoriaPrincipal = null;
        if (posicionPrincipal >= 0 && posicionPrincipal < categoriasPrincipales.size()) {
            categoriaPrincipal = categoriasPrincipales.get(posicionPrincipal);
            Logg("categoriaPrincipal ID: " + categoriaPrincipal.getIdCategoria());
        } else {
            Logg("Error: posicionPrincipal fuera de rango");
        }

        Logg("subcategoriasActuales size: " + subcategoriasActuales.size());
        Categoria categoriaSecundaria = null;
        if (posicionSecundaria >= 0 && posicionSecundaria < subcategoriasActuales.size()) {
            categoriaSecundaria = subcategoriasActuales.get(posicionSecundaria);
            Logg("categoriaSecundaria ID: " + categoriaSecundaria.getIdCategoria());
        } else {
            Logg("Error: posicionSecundaria fuera de rango");
        }

        if (categoriaPrincipal != null && categoriaSecundaria != null) {
            List<DatosInstrumento> instrumentosFiltrados = new ArrayList<>();
            for (DatosInstrumento instrumento : instrumentos) {
                // Instruments tagged with the user category are listed only under the user sub-tab
                // (id 999); all others go through perteneceACategorias with both ids.
                if (instrumento.getCategoriaIds().contains(ID_CATEGORIA_USUARIO) && categoriaSecundaria.getIdCategoria() == ID_CATEGORIA_USUARIO) {
                    instrumentosFiltrados.add(instrumento);
                } else if (instrumento.perteneceACategorias(categoriaPrincipal.getIdCategoria(), categoriaSecundaria.getIdCategoria())) {
                    instrumentosFiltrados.add(instrumento);
                }
            }

            if(adapter!=null){
                adapter.destruyeSonidos();
            }
            // packSeleccionado is passed so the new adapter can highlight the instrument whose
            // pack is currently chosen.
            adapter = new MyAdapter(this, instrumentosFiltrados, packSeleccionado);
            recyclerView.setAdapter(adapter);
        } else {
            Logg("Error: Categoría no encontrada");
        }
    }
    /**
     * Converts density-independent pixels to pixels for this screen; for example 6dp at density
     * 2.0 gives 12px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Splits categorias into main categories, kept in list order for the main tabs, and
     * sub-categories grouped under their parent id. A sub-category that appears before its parent
     * still lands in the same list, because the parent branch only creates an entry when none
     * exists and the child branch does the same. Entries are appended, so calling it twice would
     * duplicate tabs.
     */
    private void organizarCategorias() {
        if (categorias != null) {
            Logg("Total categorías: " + categorias.size());
            for (Categoria categoria : categorias) {
                Logg("Categoría ID: " + categoria.getIdCategoria() + ", Principal: " + categoria.isPrincipal());
                if (categoria.isPrincipal()) {
                    categoriasPrincipales.add(categoria);
                    // A main category whose id was already used as a parent would have its earlier
                    // children replaced by this empty list.
                    subcategoriasPorPadre.put(categoria.getIdCategoria(), new ArrayList<>());
                } else {
                    int idPadre = categoria.getIdCategoriaPrincipalPadre();
                    if (!subcategoriasPorPadre.containsKey(idPadre)) {
                        subcategoriasPorPadre.put(idPadre, new ArrayList<>());
                    }
                    subcategoriasPorPadre.get(idPadre).add(categoria);
                }
            }
        }
    }

    /**
     * Gives every tab the same fixed width once the TabLayout has been laid out; post() defers the
     * work until getWidth() returns the real width. For example, a 1080px bar with 3 tabs gives
     * each tab 360px, and any remainder from the integer division is left unused.
     */
    private void ajustarAnchoPestanas(TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                int tabCount = tabLayout.getTabCount();
                if (tabCount == 0) return;

                int totalWidth = tabLayout.getWidth();
                int tabWidth = totalWidth / tabCount;

                // Assumes the first child of the TabLayout is the strip that holds one view per
                // tab, in tab order.
                ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

                for (int i = 0; i < tabCount; i++) {
                    View tabView = slidingTabStrip.getChildAt(i);
                    if (tabView != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // A fixed width with weight 0 stops the LinearLayout from sharing spare
                        // space, so all tabs stay the same width.
                        layoutParams.width = tabWidth;
                        layoutParams.weight = 0;  // Removemos el peso si estaba configurado
                        tabView.setLayoutParams(layoutParams);

                        // Forzar el tamaño mínimo
                        tabView.setMinimumWidth(0);

                        // Asegurarse de que los hijos dentro del tab también se ajusten
                        if (tabView instanceof ViewGroup) {
                            for (int j = 0; j < ((ViewGroup) tabView).getChildCount(); j++) {
                                View child = ((ViewGroup) tabView).getChildAt(j);
                                if (child instanceof TextView) {
                                    ((TextView) child).setGravity(Gravity.CENTER);
                                }
                            }
                        }

                        tabView.requestLayout();
                    }
                }
            }
        });
    }

    /**
     * Styles both tab bars, builds the main tabs, attaches the selection listeners and then
     * restores the saved main and sub positions, which ends by filling the grid. It has to run
     * after organizarCategorias, because it reads categoriasPrincipales. With no categories it
     * returns before any tab or grid is created.
     */
    private void configurarPestanas() {
        if (categorias == null || categorias.isEmpty()) {
            Logg("Error: No hay categorías definidas");
            return;
        }

        tabPrincipal.setTabMode(TabLayout.MODE_FIXED);
        tabPrincipal.setTabGravity(TabLayout.GRAVITY_FILL);
        tabSecundario.setTabMode(TabLayout.MODE_FIXED);
        tabSecundario.setTabGravity(TabLayout.GRAVITY_FILL);

        tabPrincipal.setBackgroundColor(getResources().getColor(R.color.selector_color_fondo_menu_oscuro));
        tabSecundario.setBackgroundColor(getResources().getColor(R.color.selector_color_fondo_menu_oscuro));

        tabPrincipal.setTabTextColors(
                getResources().getColor(R.color.selector_color_tab_unselected),
                getResources().getColor(R.color.selector_blanco)
        );
        tabSecundario.setTabTextColors(
                getResources().getColor(R.color.selector_color_tab_unselected),
                getResources().getColor(R.color.selector_blanco)
        );

        tabPrincipal.setSelectedTabIndicatorColor(getResources().getColor(R.color.selector_color_tab_selected));
        tabSecundario.setSelectedTabIndicatorHeight(0);
        tabSecundario.setSelectedTabIndicatorColor(Color.TRANSPARENT);

        int tabCount=categoriasPrincipales.size();
        // The main bar is hidden when there are no main categories, or when there is only one and
        // the parameters do not ask to show it; sub-tabs still work in both cases.
        boolean mostrarPrincipal = tabCount > 1 || (tabCount == 1 && parametros.isMostrarCategoriaPrincipal());
        tabPrincipal.setVisibility(mostrarPrincipal ? View.VISIBLE : View.GONE);


        // Each tab gets a custom TextView so the font, size and background selector can be set;
        // the tab's own text is copied into it.
        for (Categoria categoria : categoriasPrincipales) {
            TabLayout.Tab tab = tabPrincipal.newTab();
            tab.setText(getResources().getString(categoria.getStringResourceId()));
            tabPrincipal.addTab(tab);

            TextView tabTextView = new TextView(this);
            tabTextView.setText(tab.getText());
            tabTextView.setGravity(Gravity.CENTER);
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabTextView.setTypeface(ResourcesCompat.getFont(this, R.font.montserrat_medium), Typeface.BOLD);
            tabTextView.setAllCaps(true);
            tabTextView.setBackgroundResource(R.drawable.tab_background_selector);
            tab.setCustomView(tabTextView);
        }

        // Called after all main tabs exist, so the deferred width calculation divides by the final
        // tab count.
        ajustarAnchoPestanas(tabPrincipal);

        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab does not reach it.
        tabPrincipal.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

    int position = tab.getPosition();
    Logg("tabLayoutPrincipal - onTabSelected: " + position);
    SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // Stores the position, not the category id, so a change in category order makes the saved
    // value point at a different tab.
    editor.putInt("categoriaPrincipalSeleccionada", position);
    editor.apply();
    // Rebuilding the sub-tabs also refreshes the grid for the first sub-tab.
    actualizarSubcategorias(position);
    Logg("subcategoriasActuales size: en tablayoutprincipal " + subcategoriasActuales.size());

}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        tabSecundario.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();
                Logg("tabLayoutSecundario - onTabSelected: " + position);
    // The secondary position is persisted too; configurarPestanas reads it back when the screen is
    // created again.
    posicionSecundariaActual = position;
    SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("categoriaSecundariaSeleccionada", position);
    editor.apply();
    // The main position is read from the bar rather than from a field, so the grid matches what is
    // currently selected.
    int posicionPrincipal = tabPrincipal.getSelectedTabPosition();
    actualizarVistaInstrumentos(posicionPrincipal, position);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Restoring falls back to position 0 whenever a saved index is not below the tab count;
        // for example, a saved main position of 3 with only 2 tabs selects tab 0.
        SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);
        int posicionPrincipalGuardada = prefs.getInt("categoriaPrincipalSeleccionada", 0);
        int posicionSecundariaGuardada = prefs.getInt("categoriaSecundariaSeleccionada", 0);

        Logg("Restaurando pestañas - Principal: " + posicionPrincipalGuardada + ", Secundaria: " + posicionSecundariaGuardada);

        try {
            if (tabPrincipal.getTabCount() > 0 && posicionPrincipalGuardada < tabPrincipal.getTabCount()) {
                TabLayout.Tab principalTab = tabPrincipal.getTabAt(posicionPrincipalGuardada);
                if (principalTab != null) {
                    principalTab.select();
                }
            } else {
                if (tabPrincipal.getTabCount() > 0) {
                    TabLayout.Tab principalTab = tabPrincipal.getTabAt(0);
                    if (principalTab != null) {
                        principalTab.select();
                    }
                }
                posicionPrincipalGuardada = 0; // Resetear a 0 si la posición guardada no es válida
            }

            // Called directly because select() on an already-selected tab does not raise
            // onTabSelected, and the sub-tabs must be built in every case.
            actualizarSubcategorias(posicionPrincipalGuardada);
            Logg("subcategoriasActuales size despues de restauracion: " + subcategoriasActuales.size());

            // Runs after actualizarSubcategorias, so the sub-tab count checked here belongs to the
            // restored main category.
            if (tabSecundario.getTabCount() > 0 && posicionSecundariaGuardada < tabSecundario.getTabCount()) {
                TabLayout.Tab secundarioTab = tabSecundario.getTabAt(posicionSecundariaGuardada);
                if (secundarioTab != null) {
                    secundarioTab.select();
                }
            } else {
                if (tabSecundario.getTabCount() > 0) {
                    TabLayout.Tab secundarioTab = tabSecundario.getTabAt(0);
                    if (secundarioTab != null) {
                        secundarioTab.select();
                    }
                }
                posicionSecundariaGuardada = 0; // Resetear a 0 si la posición guardada no es válida
            }

            // The final grid is built from the restored pair even if the tab callbacks already
            // built one for another sub-tab.
            actualizarVistaInstrumentos(posicionPrincipalGuardada, posicionSecundariaGuardada);
        } catch (Exception e) {
            e.printStackTrace();
            if (tabPrincipal.getTabCount() > 0) {
                TabLayout.Tab principalTab = tabPrincipal.getTabAt(0);
                if (principalTab != null) {
                    principalTab.select();
                }
            }
            if (tabSecundario.getTabCount() > 0) {
                TabLayout.Tab secundarioTab = tabSecundario.getTabAt(0);
                if (secundarioTab != null) {
                    secundarioTab.select();
                }
            }
            actualizarVistaInstrumentos(0, 0);
        }
    }

    public static void Logg(String msg) {
    }

    /**
     * Clears and rebuilds the sub-tabs for one main tab position, then shows the grid for the
     * first sub-tab. An out-of-range position leaves the sub-bar empty and the grid unchanged. A
     * main category with no list in subcategoriasPorPadre gets no sub-tabs, and
     * actualizarVistaInstrumentos is not called.
     */
    private void actualizarSubcategorias(int posicionPrincipal) {
        Logg("actualizarSubcategorias - posicionPrincipal: " + posicionPrincipal);
        tabSecundario.removeAllTabs();
        subcategoriasActuales.clear();

        Logg("principalCategories size: " + categoriasPrincipales.size());
        Categoria categoriaPrincipal = null;
        if (posicionPrincipal >= 0 && posicionPrincipal < categoriasPrincipales.size()) {
            categoriaPrincipal = categoriasPrincipales.get(posicionPrincipal);
            Logg("categoriaPrincipal ID: " + categoriaPrincipal.getIdCategoria());
        } else {
            Logg("Error: posicionPrincipal fuera de rango");
        }

        if (categoriaPrincipal == null) {
            Logg("Error: categoriaPrincipal es null");
            return;
        }

        List<Categoria> subcategorias = subcategoriasPorPadre.get(categoriaPrincipal.getIdCategoria());
        Logg("Subcategorías encontradas: " + (subcategorias != null ? subcategorias.size() : 0));
        // subcategoriasActuales is filled before any tab is added, so a selection callback raised
        // while tabs are added already sees the full list.
        if (subcategorias != null) {
            for (Categoria categoria : subcategorias) {
                subcategoriasActuales.add(categoria);
            }
            for (Categoria categoria : subcategorias) {
                TabLayout.Tab tab = tabSecundario.newTab();
                tab.setText(getResources().getString(categoria.getStringResourceId()));
                tabSecundario.addTab(tab);

                TextView tabTextView = new TextView(this);
                tabTextView.setText(tab.getText());
                tabTextView.setGravity(Gravity.CENTER);
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tabTextView.setTypeface(ResourcesCompat.getFont(this, R.font.montserrat_medium), Typeface.BOLD);
                tabTextView.setAllCaps(true);
                tabTextView.setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(4));
                tabTextView.setBackgroundResource(R.drawable.selected_tab_background_selector);
                tab.setCustomView(tabTextView);
            }
            ajustarAnchoPestanas(tabSecundario);}


                // Resets the sub position to 0 and redraws using the main bar's current selection.
                if (tabSecundario.getTabCount() > 0) {
                    posicionSecundariaActual = 0;
                    int posicionPrincipalActual=tabPrincipal.getSelectedTabPosition();
                    actualizarVistaInstrumentos(posicionPrincipalActual, posicionSecundariaActual);
                }

    }

    /**
     * Draws under the system bars and hides them; a swipe brings them back for a moment.
     */
    void ocultarBarrasSistema(){
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
    /**
     * Requests one rewarded ad for codigoRewarded. On success it stores the ad and attaches the
     * full-screen callbacks. On failure rewardedAd is set to null, so muestraSiProcedRewardedAdmob
     * shows the "no ad yet" toast. A new load is started each time a shown ad is dismissed.
     */
    public void cargaAnuncioAdMob(){
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, codigoRewarded,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        PantallaSelectorInstrumento.this.rewardedAd = ad;
                        Logg("cargado rewarded");
                        PantallaSelectorInstrumento.this.iniciaListernerRewarded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        PantallaSelectorInstrumento.this.rewardedAd = null;

                    }
                });
    }  //carga el anuncio rewarded de AdMob

    /**
     * Returns the largest pack index in the list, or -1 when it is empty; for packs 0, 2 and 5 it
     * returns 5, so the user instrument built in onCreate gets id and pack 6.
     */
    public  int getMaxPackIndex(List<DatosInstrumento> listaIds) {
        int maxId = -1; // Inicializamos con un valor bajo

        for (DatosInstrumento instrumento:listaIds) {
            if (instrumento.getPackIndex() > maxId) {
                maxId = instrumento.getPackIndex();
            }
        }

        return maxId;
    }
    /**
     * Needs a non-null rewardedAd, so it is only called from onAdLoaded.
     */
    public void iniciaListernerRewarded(){
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Logg("se disminuye rewarded");

                // A shown rewarded ad cannot be shown again, so it is dropped before the next
                // load.
                PantallaSelectorInstrumento.this.rewardedAd = null;
                SharedPreferences pre = getSharedPreferences(
                        "desbloqueos_instrumentos", MODE_PRIVATE);
                // The reward flag is set in onUserEarnedReward; it is checked here so the
                // confirmation toast appears only after the ad is closed, and then cleared so it
                // is shown once.
                boolean leDeboPonerPremio = pre.getBoolean(
                        "haGanadoPremio", false);
                if (leDeboPonerPremio){
                    Toast.makeText(PantallaSelectorInstrumento.this,R.string.lib_selectorinstrumento_reward_achieved,Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor= pre.edit();
                    editor.putBoolean("haGanadoPremio",false);
                    editor.apply();


                }
                cargaAnuncioAdMob();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {

            }

            @Override
            public void onAdShowedFullScreenContent() {
                Logg("se muestra rewarded");
            }

        });

    }


    /**
     * Returns true when it showed something, either the consent dialog or the ad, and false only
     * when no ad is loaded. Callers stop the preview sound only on true. The dialog branch runs
     * only when a dialog key is configured, the user is under GDPR and personalized ads are not
     * allowed.
     */
    public boolean muestraSiProcedRewardedAdmob(){


        if (claveDialogoPersonalizado.compareTo("")!=0 && SelectorInstrumentosUtilidades.isGDPR(this) &&
                !SelectorInstrumentosUtilidades.canShowPersonalizedAds(this) ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);

            // set dialog message
            alertDialogBuilder
                    .setMessage(getResources()
                            .getString(R.string.lib_selectorinstrumento_consentimiento_necesario))
                    .setPositiveButton(
                            getResources().getString(
                                    R.string.lib_selectorinstrumento_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent returnIntent = new Intent();
                                    // The caller receives the configured key as a boolean extra,
                                    // and this screen closes with no transition animation.
                                    returnIntent.putExtra(claveDialogoPersonalizado, true);
                                    PantallaSelectorInstrumento.this.setResult(Activity.RESULT_OK,returnIntent);
                                    PantallaSelectorInstrumento.this.finish();
                                    PantallaSelectorInstrumento.this.overridePendingTransition(0,0);

                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.lib_selectorinstrumento_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // si toca no
                                    dialog.cancel();

                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
            return true;
        }else{
            if (rewardedAd != null) {
                rewardedAd.show(this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Logg ("mrewarded no es nulo y se pide mostrarse");
                        SharedPreferences pre = getSharedPreferences(
                                "desbloqueos_instrumentos", MODE_PRIVATE);
                        SharedPreferences.Editor edit = pre.edit();
                        // The instrument id saved under "quienPideAnuncioPlay" before the ad was
                        // shown becomes a boolean key set to true, which is the same
                        // String.valueOf(id) key onBindViewHolder reads to treat that instrument
                        // as unlocked. For example, instrument 12 writes key "12".
                        edit.putBoolean(pre.getInt("quienPideAnuncioPlay", 0)+ "", true);
                        edit.putBoolean("haGanadoPremio", true);
                        edit.apply();
                        int posPrincipal = tabPrincipal.getSelectedTabPosition();
                        int posSecundaria = tabSecundario.getSelectedTabPosition();
                        // Rebuilds the grid so the unlocked instrument loses its ad badge straight
                        // away.
                        actualizarVistaInstrumentos(posPrincipal, posSecundaria);
                        ponTiempoUltimoAnuncio();

                    }

                });

            } else {
                Toast.makeText(this, R.string.lib_selectorinstrumento_aun_no_hay_anuncio, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate, and the orientation is also requested before it, so both
        // settings apply before the layout is created.
        ocultarBarrasSistema();

        Intent intent=getIntent();

        Logg ("portrait es "+intent.getBooleanExtra("portrait", false));
        // Number of grid columns, 2 when the extra is absent.
        int numPosiciones=intent.getIntExtra("numero_posiciones", 2);
        boolean portrait;
        // The Intent must carry "parametros"; without it the following calls fail on null.
        parametros=(ParametrosInstrumentos) intent.getSerializableExtra("parametros");
        portrait=parametros.getPortrait();
        esVIP=parametros.isEsVIP();
        archivoUsuario=parametros.getArchivoUsuario();
        clavePack=parametros.getClavePack();
        codigoRewarded=parametros.getCodigoRewarded();
        claveDialogoPersonalizado=parametros.getClaveDialogoPersonalizado();

        instrumentos=(List<DatosInstrumento>)intent.getSerializableExtra("instrumentos");
        categorias=(List<Categoria>)intent.getSerializableExtra("categorias");

        // Landscape is forced only for non-portrait use and is skipped on API level 26 only.
        if (!portrait && Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        SharedPreferences prefs=getSharedPreferences("Preferencias", Context.MODE_PRIVATE);

        // Obtener el Window de la actividad actual
        Window window = getWindow();

        // Establecer el fondo de la ventana transparente
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
            // Ajustar la opacidad o el nivel de oscurecimiento
        params.dimAmount = 0.0f;  // 0.0 es transparente, 1.0 es completamente negro
        window.setAttributes(params);

        setContentView (R.layout.listado_instrumentos);
        // Obtener el contenedor principal
        contenedorTotal = findViewById(R.id.contenedorLinearTotal);

        // Configurar parámetros de layout para las tabs
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Crear y configurar las tabs programáticamente
        tabPrincipal = new TabLayout(this);
        tabSecundario = new TabLayout(this);


        contenedorTotal.addView(tabPrincipal, 0, tabParams);
        contenedorTotal.addView(tabSecundario, 1, tabParams);

        // Crear y configurar el contenedor LinearLayout programáticamente
        LinearLayout contenedorLinearListado = new LinearLayout(this);
        LinearLayout.LayoutParams contenedorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        contenedorLinearListado.setLayoutParams(contenedorParams);
        contenedorLinearListado.setBackgroundColor(getResources().getColor(R.color.selector_color_fondo_menu_oscuro));
        contenedorLinearListado.setOrientation(LinearLayout.VERTICAL);
        // Configurar RecyclerView programáticamente
         recyclerView = new RecyclerView(this);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        if (parametros.getCentrado()){
             contenedorLinearListado.setGravity(Gravity.CENTER);
             recyclerParams.gravity = Gravity.CENTER;
        }

         // Calcular el padding en píxeles desde 8dp
         int paddingDp = 8;
         int paddingPixels = (int) TypedValue.applyDimension(
                 TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics()
         );
         // 8dp of padding plus the 6dp item offsets added below puts 14dp between the outer cells
         // and the grid edge; clipToPadding false lets items scroll through the padding.
         recyclerView.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
         recyclerView.setClipToPadding(false); // Para asegurar que el padding sea visible

         recyclerView.setBackgroundColor(getResources().getColor(R.color.selector_color_fondo_menu_oscuro));

         // Usar GridLayoutManager en lugar de LinearLayoutManager
         GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numPosiciones);
         recyclerView.setLayoutManager(gridLayoutManager);

         // Añadir el RecyclerView al LinearLayout contenedor
        contenedorLinearListado.addView(recyclerView,recyclerParams);



         // Añadir el contenedor LinearLayout debajo del segundo TabLayout en la LinearLayout principal
        contenedorTotal.addView(contenedorLinearListado, 2, contenedorParams);

        // 1. Buscar la categoría con menor ID entre las principales:
        if (archivoUsuario.compareTo("")!=0){

            int idCategoriaPrincipalMenor = Integer.MAX_VALUE;

    // Iterar sobre la lista de categorías para encontrar la categoría principal con menor ID
    for (Categoria categoria : categorias) {
        if (categoria.isPrincipal() && categoria.getIdCategoria() < idCategoriaPrincipalMenor) {
            idCategoriaPrincipalMenor = categoria.getIdCategoria();
        }
    }

    if (idCategoriaPrincipalMenor!=Integer.MAX_VALUE){//si se ha encontrado categoría principal

        // 2. Crear el DatosInstrumento
        int id = getMaxPackIndex(instrumentos)+1;
        int packIndex=id;
        // The user instrument is neither VIP nor rewarded and has sound id 0, so the adapter loads
        // no preview for it.
        int idImagen= R.drawable.audio_compress;
        boolean esVip=false, esRewarded=false;
        int idSonido=0;
        // The name shown is the file name after the last '/'; for example "/music/beat.wav"
        // becomes "beat.wav", and a path with no '/' is used whole.
        DatosInstrumento nuevoInstrumento = new DatosInstrumento(
                id,
                packIndex,
                archivoUsuario.substring(archivoUsuario.lastIndexOf("/")+1),
                idImagen,
                esVip,
                esRewarded,
                idSonido
        );

        // 3. Crear la nueva categoría
        Categoria categoriaUsuario = new Categoria(
                ID_CATEGORIA_USUARIO,
                R.string.user,
                false,
                idCategoriaPrincipalMenor
        );

        // Añadir la categoría a la lista de categorías existente
        categorias.add(categoriaUsuario); //añado nueva categoría

        //añado esa categoría al instrumento
        nuevoInstrumento.addCategoria(idCategoriaPrincipalMenor);
        // Tagging the instrument with id 999 is what actualizarVistaInstrumentos and
        // onBindViewHolder test to recognise it.
        nuevoInstrumento.addCategoria(ID_CATEGORIA_USUARIO);

        // Añadir el ID del instrumento a las categorías correspondientes
        for (Categoria c : categorias) {
            if (c.getIdCategoria() == idCategoriaPrincipalMenor || c.getIdCategoria() == ID_CATEGORIA_USUARIO) {
                c.addInstrumentoId(id);
            }
        }

        // Añadir el nuevo instrumento a la lista existente
        instrumentos.add(nuevoInstrumento);

        // Whether the user sound is the current choice; it decides which instrument is
        // highlighted, and the click handler writes it under Constantes.cargadoSFUsuario.
        cargadoSFUsuario=prefs.getBoolean("cargadoSFusuario",false);
    }



        }

        // Read before configurarPestanas, because configuring the tabs builds the first adapter,
        // which needs the selected pack.
        packSeleccionado=prefs.getInt(clavePack,0);
        organizarCategorias();
        configurarPestanas();


        // An empty code means rewarded ads are off, so no ad is loaded and rewardedAd stays null.
        if (codigoRewarded.compareTo("")!=0)
            cargaAnuncioAdMob();


        // Añadir ItemDecoration para añadir espacio entre los ítems
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 6dp on each side, so neighbouring cells are 12dp apart.
                int space = dpToPx(6); // Convertimos 6dp a píxeles
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
                outRect.top = space;
            }
        });

    }


        /**
         * Holds the views of one grid cell, looked up once when the row layout is inflated.
         */
        class InstrumentoViewHolder extends RecyclerView.ViewHolder{

        ImageView imagenInstrumento;
        TextView tituloInstrumento;
        FrameLayout fondoInstrumento;
        CardView cardView;
        ImageView iconoVip, botonMuestra, iconoAnuncio;
        FrameLayout contenedorFrame;
        InstrumentoViewHolder(View itemView) {
            super(itemView);

            imagenInstrumento=itemView.findViewById(R.id.ivImage);
            tituloInstrumento=itemView.findViewById(R.id.tvTitle);
            fondoInstrumento=itemView.findViewById(R.id.fondoInstrumento);
            tituloInstrumento.setSelected(true);
            cardView=itemView.findViewById(R.id.cardview);
            iconoVip=itemView.findViewById(R.id.vipImage);
            botonMuestra=itemView.findViewById(R.id.playSample);
            iconoAnuncio=itemView.findViewById(R.id.adImage);
            contenedorFrame=itemView.findViewById(R.id.contenedorFramelayout);




        }
    }

        /**
         * Grid adapter for one filtered instrument list. It owns a SoundManager holding the
         * preview samples of that list, which destruyeSonidos releases when the adapter is
         * replaced or the activity is destroyed. Position i in idsSonidos belongs to
         * instrumentos.get(i).
         */
        public class MyAdapter extends RecyclerView.Adapter<PantallaSelectorInstrumento.InstrumentoViewHolder>{

        private List<DatosInstrumento> instrumentos;
        SoundManager soundManager;
        /**
         * Loaded sample id per position, or 0 when there is no preview; 0 hides the play button
         * and blocks playback.
         */
        int[] idsSonidos;
        private int packIndexSeleccionado;


        MyAdapter(Context context, List<DatosInstrumento> instrumentos, int packIndexSeleccionado){
            this.instrumentos = instrumentos;
            this.packIndexSeleccionado = packIndexSeleccionado;
            soundManager=new SoundManager(context);

            idsSonidos=new int[this.instrumentos.size()];
            for (int i=0;i<this.instrumentos.size();i++){
                // Only VIP or rewarded instruments with a nonzero sound resource get a sample
                // loaded; all others keep 0.
                if ((this.instrumentos.get(i).isInstrumentoVIP()) || (this.instrumentos.get(i).isInstrumentoRewarded()))
                    if (this.instrumentos.get(i).getIdSonido()==0){
                        idsSonidos[i]=0;
                    }else{
                        idsSonidos[i]=soundManager.load(this.instrumentos.get(i).getIdSonido());
                    }
                else{
                    idsSonidos[i]=0;
                }
            }

        }

        public void destruyeSonidos(){
            soundManager.Destroy();
        }

        /**
         * True when the touch lies in the top-left part of the view, within 40% of its width and
         * 50% of its height. For a 100x80 view, a touch at (30,20) returns true and one at (60,20)
         * returns false.
         */
        public boolean esPixelRelleno(View view,MotionEvent event){
            int x = (int) event.getX();
            int y = (int) event.getY();
            float porcAnchoContVIPsonido=0.4f;
            float porcAltoContVIPsonido=0.5f;


            if (x>view.getWidth()*porcAnchoContVIPsonido || y>view.getHeight()*porcAltoContVIPsonido)
                return false;
            else
                return true;

        }


        @Override
        public PantallaSelectorInstrumento.InstrumentoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_row_item, parent, false);

            PantallaSelectorInstrumento.InstrumentoViewHolder iv=new PantallaSelectorInstrumento.InstrumentoViewHolder(view);
            return iv;
        }

        /**
         * Loads the drawable with the activity theme so themed attributes resolve.
         */
        public void estableceSourceImage(ImageView imageView, int idDrawable ){


            Resources res = getResources();
            Drawable drawable = ResourcesCompat.getDrawable(res,idDrawable,getTheme());
            imageView.setImageDrawable(drawable);

        }
        @Override
        public void onBindViewHolder(@NonNull PantallaSelectorInstrumento.InstrumentoViewHolder holder, int position) {

            DatosInstrumento instrumento=instrumentos.get(position);
            estableceSourceImage(holder.imagenInstrumento,instrumento.getIntDrawable());
            // All badges are hidden first because a recycled holder may still show those of an
            // earlier instrument.
            holder.iconoVip.setVisibility(View.GONE);
            holder.botonMuestra.setVisibility(View.GONE);
            holder.iconoAnuncio.setVisibility(View.GONE);
            // An instrument counts as unlocked when the preferences hold true under its id as a
            // string, which is written after a rewarded ad pays out.
            boolean desbloqueado = getSharedPreferences("desbloqueos_instrumentos", Context.MODE_PRIVATE).getBoolean(String.valueOf(instrumento.getIdInstrumento()), false);
            holder.tituloInstrumento.setText(instrumento.getNombreInstrumento());
            // VIP takes precedence: an instrument that is both VIP and rewarded shows only the VIP
            // badge, and a VIP instrument is never treated as unlocked by an ad.
            if (instrumento.isInstrumentoVIP() &&  !esVIP){
                holder.iconoVip.setVisibility(View.VISIBLE);
                if (idsSonidos[position]!=0)
                    holder.botonMuestra.setVisibility(View.VISIBLE);
            }else if (instrumento.isInstrumentoRewarded() && !esVIP && !desbloqueado) {
                holder.iconoAnuncio.setVisibility(View.VISIBLE);
                if (idsSonidos[position]!=0)
                    holder.botonMuestra.setVisibility(View.VISIBLE);
            }

            // Aplicar el fondo seleccionado si corresponde, sino aplicar el fondo por defecto
            if ((instrumento.getCategoriaIds().contains(ID_CATEGORIA_USUARIO) && cargadoSFUsuario) ||
                    (instrumento.getPackIndex() == packIndexSeleccionado && !cargadoSFUsuario)) {

                if (parametros.isDiferenciarSeleccionado()){
                    holder.fondoInstrumento.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_corners_seleccionado, getTheme()));
                }
                else{
                    holder.fondoInstrumento.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_corners, getTheme()));
                }
            } else {
                holder.fondoInstrumento.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_corners, getTheme()));
            }

            // Tapping a cell selects the instrument even if it shows a VIP or ad badge; only the
            // play button and ad icon below lead to unlocking.
            holder.fondoInstrumento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(Constantes.pulsadoVIP, false);
                    SharedPreferences prefs = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor= prefs.edit();

                    // With a user file, choosing it sets the user-sound flag and removes the pack
                    // key, while choosing any other instrument clears the flag and stores its pack
                    // index. Without a user file, only the pack index is written.
                    if (!archivoUsuario.equals("")) {
                        if (instrumento.getCategoriaIds().contains(ID_CATEGORIA_USUARIO)) {
                            editor.putBoolean(Constantes.cargadoSFUsuario, true);
                            editor.remove(clavePack);
                        } else {
                            editor.putBoolean(Constantes.cargadoSFUsuario, false);
                            editor.putInt(clavePack, instrumento.getPackIndex());
                        }
                    } else{
                        editor.putInt(clavePack, instrumento.getPackIndex());
                    }
                    editor.apply();
                    setResult(Activity.RESULT_OK,returnIntent);
                    PantallaSelectorInstrumento.this.finish();
                    PantallaSelectorInstrumento.this.overridePendingTransition(0,0);
                }
            });

            holder.botonMuestra.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {


                    // Only the finger lifting acts, and every event is consumed; the top-left area
                    // plays the preview and the rest of the button leads to unlocking.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        if (!esPixelRelleno(view, event)) {
                            // The badge that is showing decides the action: a VIP badge returns to
                            // the caller with pulsadoVIP set to true, and an ad badge starts the
                            // rewarded flow.
                            if (holder.iconoVip.getVisibility() == View.VISIBLE){
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra(Constantes.pulsadoVIP, true);
                                setResult(Activity.RESULT_OK,returnIntent);
                                PantallaSelectorInstrumento.this.finish();
                                PantallaSelectorInstrumento.this.overridePendingTransition(0,0);

                                return true;
                            }else if(holder.iconoAnuncio.getVisibility() == View.VISIBLE){
                                SharedPreferences pre=getSharedPreferences(
                                        "desbloqueos_instrumentos", MODE_PRIVATE);
                                SharedPreferences.Editor editor= pre.edit();
                                // Records which instrument asked for the ad so onUserEarnedReward
                                // can unlock that one.
                                editor.putInt("quienPideAnuncioPlay",instrumento.getIdInstrumento());
                                editor.apply();
                                if (muestraSiProcedRewardedAdmob())
                                    soundManager.stopSound();
                                return true;

                            }
                            return true;
                        } else {
                            // The position is read from the holder at touch time instead of the
                            // bound position, which can be out of date once rows move.
                            int idSonido = idsSonidos[holder.getAdapterPosition()];
                            if (idSonido != 0) {
                                soundManager.playNormald(idSonido);
                            }
                            return true;
                        }

                    }

                    return true;
                }
            });

            // Configurar OnTouchListener para el ImageView del icono de anuncio
            holder.iconoAnuncio.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        SharedPreferences pre=getSharedPreferences(
                                "desbloqueos_instrumentos", MODE_PRIVATE);
                        SharedPreferences.Editor editor= pre.edit();
                        editor.putInt("quienPideAnuncioPlay",instrumento.getIdInstrumento());
                        editor.apply();
                        if (muestraSiProcedRewardedAdmob())
                            soundManager.stopSound();
                    }

                    return true;

                }
            });

        }



        @Override
        public int getItemCount() {
            return instrumentos.size();
        }

        /**
         * Asks the RecyclerView to rebind one row, which reapplies badge visibility from the
         * current data.
         */
        public void setImageVisibility(int position) {
        notifyItemChanged(position);
        }

    }

    /**
     * Guarda en preferencias el momento en que se ha mostrado el último anuncio.
     */
    public void ponTiempoUltimoAnuncio(){
        long tiempoAhora = System.currentTimeMillis();
        SharedPreferences prefs= getSharedPreferences("Preferencias", MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        editor.putLong("tiempo_anuncio",tiempoAhora);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        // Releases the current adapter's loaded samples; an adapter is created only once tabs are
        // set up, hence the null check.
        if (adapter!=null)
        adapter.destruyeSonidos();
        super.onDestroy();

    }

}
