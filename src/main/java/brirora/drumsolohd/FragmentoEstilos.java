/*
 * Lists backing-track styles found in the app assets: the free ones under "backing" come first,
 * followed by the premium ones under "backingpremium", each on a row with a play button and an
 * unlock button. onActivityCreated reads the ad-free and pro flags from ClaseAnalytics and the
 * per-style unlock flags from the "Preferencias" preferences, may start loading a rewarded ad, and
 * then builds the rows. Tapping play returns the chosen asset name to the host activity as its
 * result. Tapping unlock saves the row index in preferences and shows the rewarded ad; when the
 * reward is earned, the matching flag is set, saved, and the list is rebuilt. Row arrays are
 * indexed over all styles, while styleDesbloqueada covers only premium styles, so premium row i
 * uses flag i - estilosGratis.
 */
package brirora.drumsolohd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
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
 * Este es el fragmento que muestra el listado de estilos
 * dónde se puede desbloquear nuevos estilos al reproducir un anuncio
 */

public class FragmentoEstilos extends Fragment implements View.OnClickListener {

	/**
	 * Indexed by row position in estilos; onClick finds the tapped row by comparing view identity
	 * against these arrays.
	 */
	Button playButtons[], buyButtons[];
	/**
	 * The buttons are hidden through their wrapping layouts, so each row shows either play or
	 * unlock.
	 */
	LinearLayout playButtonLayouts[], buyButtonLayouts[], listado;

	/**
	 * Asset names, free ones first; the row label drops the first two characters of each name.
	 */
	String[] estilos;
	ClaseAnalytics analytics;
	ScrollView scrollBarra;
	Boolean premium = false, quitarPublicidad = false;
	/**
	 * One flag per premium style, in the order that assetManager lists "backingpremium".
	 */
	Boolean styleDesbloqueada[];
	int modo = 1;

	/**
	 * Returns a followed by b in a new array; for example, lengths 2 and 3 give 5 slots, and b
	 * starts at index 2. A null argument throws NullPointerException on .length.
	 */
	public static String[] combineString(String[] a, String[] b) {
		int length = a.length + b.length;
		String[] result = new String[length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static FragmentoEstilos newInstance() {

		return new FragmentoEstilos();
	}

	/**
	 * Stores the current epoch milliseconds under "tiempo_anuncio"; commit writes synchronously
	 * before returning.
	 */
	public void PonTiempoUltimoAnuncio() {
		long tiempo = System.currentTimeMillis();
		SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong("tiempo_anuncio", tiempo);
		editor.commit();
	}

	/**
	 * Rebuilds every row from the asset folders and then hides play or unlock per row; it reads
	 * styleDesbloqueada, so that array must be filled first, as onActivityCreated and the reward
	 * callback both do.
	 */
	void buildStyleList() {

		// averiguo la altura de la pantalla
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// getRealSize includes system bars; the resulting height sets the size of every button
		// below.
		display.getRealSize(size);
		int height = size.y;

		playButtons = null;
		buyButtons = null;

		// Clearing first keeps a rebuild after a reward from appending duplicate rows.
		listado.removeAllViews();

		estilos = null;
		String[] freeAssets = null;
		String[] styleAssets = null;
		getActivity().fileList();

		AssetManager assetManager = getActivity().getResources().getAssets();

		try {
			freeAssets = assetManager.list("backing");
			styleAssets = assetManager.list("backingpremium");
		} catch (Exception e) {

		}
		// estilosGratis marks the first premium index in estilos.
		estilosGratis = freeAssets.length;
		estilosPremium = styleAssets.length;

		estilos = combineString(freeAssets, styleAssets);

		// With no assets in either folder, only a toast appears and no rows or button arrays are
		// created.
		if (estilos.length == 0) {
			Toast.makeText(getActivity(), R.string.no_files, Toast.LENGTH_SHORT).show();
			return;
		}

		SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
		// guardo en las preferencias el número de estilos gratis y número de estilos premium

		SharedPreferences.Editor editor = sharedPref.edit();
		// These counts let the reward callback turn a stored row index back into a premium index
		// without relying on fields.
		editor.putInt("numeroStylesGratis", estilosGratis);
		editor.putInt("numeroSylesPremium", estilosPremium);

		editor.commit();

		playButtons = new Button[estilos.length];
		buyButtons = new Button[estilos.length];

		playButtonLayouts = new LinearLayout[estilos.length];
		buyButtonLayouts = new LinearLayout[estilos.length];

		for (int i = 0; i < estilos.length; i++) {

			LinearLayout fila = new LinearLayout(getActivity());
			fila.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout celdaBlanca = new LinearLayout(getActivity());

			// Row weights are spacer 0.65, text 7, play 3 and unlock 3, so the label takes about
			// 7/13.65 of the width.
			LinearLayout.LayoutParams paramsCeldaBlanca = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.65f);
			celdaBlanca.setLayoutParams(paramsCeldaBlanca);

			fila.addView(celdaBlanca);

			TextView texto = new TextView(getActivity());
			// Each asset name needs at least two characters, or substring(2) throws
			// StringIndexOutOfBoundsException.
			texto.setText(estilos[i].substring(2));
			Button playButton = new Button(getActivity());
			playButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.play_pequeno));

			Button buyButton = new Button(getActivity());
			buyButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.getitfree_peque));

			LinearLayout playButtonLayout = new LinearLayout(getActivity());
			LinearLayout buyButtonLayout = new LinearLayout(getActivity());

			// Square play button side: on a 1920-pixel-high screen, boton is 192.
			int boton = height / 10;

			// realizo las reglas de cada columna
			LinearLayout.LayoutParams paramsTexto = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 7);
			texto.setLayoutParams(paramsTexto);

			LinearLayout.LayoutParams paramsPlayButtonLayout = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 3);
			playButtonLayout.setLayoutParams(paramsPlayButtonLayout);

			LinearLayout.LayoutParams paramsPlayButton = new LinearLayout.LayoutParams(boton, boton, 0);
			playButton.setLayoutParams(paramsPlayButton);

			LinearLayout.LayoutParams paramsBuyButtonLayout = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 3);
			buyButtonLayout.setLayoutParams(paramsBuyButtonLayout);

			// The unlock button keeps the same height and is wider: 192 × 1.6981132 truncates to
			// 326.
			LinearLayout.LayoutParams paramsBuyButton = new LinearLayout.LayoutParams((int) (boton * 1.6981132f), boton, 0);
			buyButton.setLayoutParams(paramsBuyButton);

			fila.addView(texto);

			buyButtonLayout.addView(buyButton);
			buyButtonLayout.setGravity(Gravity.CENTER);

			playButtonLayout.addView(playButton);
			playButtonLayout.setGravity(Gravity.CENTER);

			fila.addView(playButtonLayout);
			fila.addView(buyButtonLayout);

			fila.setGravity(Gravity.CENTER_VERTICAL);

			// The first row also gets a large top gap: with boton 192, that is 384 px above it and
			// 48 px below it, while other rows get 48 px on both sides.
			if (i == 0) {
				fila.setPadding(0, boton * 2, 0, boton / 4);
			} else {
				fila.setPadding(0, boton / 4, 0, boton / 4);
			}

			playButton.setOnClickListener(this);
			buyButton.setOnClickListener(this);

			playButtons[i] = playButton;
			buyButtons[i] = buyButton;

			playButtonLayouts[i] = playButtonLayout;
			buyButtonLayouts[i] = buyButtonLayout;

			listado.addView(fila);

		}

		// Free rows always hide unlock; premium rows hide unlock if their flag is true and hide
		// play otherwise.
		for (int i = 0; i < estilos.length; i++) {

			if (i >= estilosGratis) {
				if (styleDesbloqueada[i - estilosGratis] == true) {
					buyButtonLayouts[i].setVisibility(View.GONE);
				} else {
					playButtonLayouts[i].setVisibility(View.GONE);
				}

			} else {
				buyButtonLayouts[i].setVisibility(View.GONE);
			}
		}

	}
	private final Object lock = new Object();

	/**
	 * Row index of the last unlock tap; it is also saved to preferences, which the reward callback
	 * reads instead of this field.
	 */
	int quienPideAnuncioStyles = 0;

	RewardedAd rewardedAd;

	String idRewardedAdmob = "ca-app-pub-0000000000000000/0000000000";

	String idRewardedAdmobTest = "ca-app-pub-3940256099942544/5224354917";

	/**
	 * Set by buildStyleList and reloaded from preferences in the reward callback.
	 */
	int estilosGratis = 0;

	int estilosPremium;

	/**
	 * Loads asynchronously: on success it stores the ad and attaches the dismissal callback, and
	 * on failure it clears rewardedAd, so a later unlock tap shows the "no ad yet" toast.
	 */
	public void cargaAnuncioAdMob() {

		AdRequest adRequest = new AdRequest.Builder().build();

		RewardedAd.load(getActivity(), idRewardedAdmob, adRequest, new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(RewardedAd ad) {
				Log.d("AAA", "rewarded cargado");
				rewardedAd = ad;

				iniciaListernerRewarded();

			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				Log.d("AAA", "rewarded fallado " + adError.toString());
				rewardedAd = null;
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// getView() is the layout inflated in onCreateView, so these lookups depend on that
		// layout's IDs.
		listado = (LinearLayout) getView().findViewById(R.id.listado);

		scrollBarra = (ScrollView) getView().findViewById(R.id.scrollBarra);
		// Scrolls to the bottom once the rows built below are laid out
		scrollBarra.post(new Runnable() {
			@Override
			public void run() {
				scrollBarra.fullScroll(View.FOCUS_DOWN);
			}
		});
		scrollBarra.setSmoothScrollingEnabled(true);

		analytics = ClaseAnalytics.getInstance();
		analytics.setContext(getActivity());
		quitarPublicidad = analytics.isAdFree();
		modo = analytics.getEventCount();
		premium = analytics.isProVersion();

		SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);

		AssetManager assetManager = getActivity().getResources().getAssets();

		String[] styleAssets = null;
		try {
			styleAssets = assetManager.list("backingpremium");
		} catch (Exception e) {

		}

		estilosPremium = styleAssets.length;

		// Sized from the premium folder so buildStyleList can index it for every premium row.
		styleDesbloqueada = new Boolean[estilosPremium];

		int premiumDesbloqueados = 0;

		// Saved flags are read only when neither ad-free nor pro is active; otherwise every
		// premium style counts as unlocked.
		if ((quitarPublicidad == false) && (premium == false)) {
			for (int i = 0; i< estilosPremium;i++) {
				styleDesbloqueada[i] = sharedPref.getBoolean("styleDesbloqueada_" + i, false);
				if (styleDesbloqueada[i] == true) {
					premiumDesbloqueados++;
				}
			}
		} else {
			for (int i = 0; i< estilosPremium;i++) {
				styleDesbloqueada[i] = true;
			}

		}

		// premiumDesbloqueados is only counted in the first branch; for example, 3 premium styles
		// all saved as unlocked give 3 == 3, so no ad is loaded.
		if (premiumDesbloqueados != styleDesbloqueada.length) {

			if (quitarPublicidad == false) {

				cargaAnuncioAdMob();

			}
		}

		// Runs after styleDesbloqueada is filled because the visibility pass reads it.
		buildStyleList();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		// Any exception in the click handling is swallowed, so a tap before the arrays exist has
		// no effect.
		try {

			for (int i = 0; i < playButtons.length; i++) {

				if (v == playButtons[i]) {

					Intent i2 = new Intent();
					// Result extras: type 3, the full asset name, and demo_premium true for rows
					// at or past estilosGratis.
					i2.putExtra("tipo_archivo", 3);
					i2.putExtra("nombre_archivo", estilos[i]);

					if (i < estilosGratis) {
						i2.putExtra("demo_premium", false);
					} else {
						i2.putExtra("demo_premium", true);
					}
					// The result is set before onBackPressed so that the caller receives it when
					// this screen closes.
					getActivity().setResult(Activity.RESULT_OK, i2);
					getActivity().onBackPressed();
					getActivity().overridePendingTransition(0, 0);

				} else if (v == buyButtons[i]) {

					quienPideAnuncioStyles = i;

					SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias",
							Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("quienPideAnuncioPlay", quienPideAnuncioStyles);
					// Marks in preferences that the pending ad request came from this style list,
					// mode 3.
					editor.putInt("modoPideAnuncio", 3);

					editor.commit();

					muestraSiProcedRewardedAdmob();

				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * rewardedAd must already be non-null; it is called from onAdLoaded.
	 */
	public void iniciaListernerRewarded() {

		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				// Called when ad is dismissed.
				// Set the ad reference to null so you don't show the ad a second time.
				rewardedAd = null;

				SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias",
						Context.MODE_PRIVATE);

				// haGanadoPremio is set by the reward callback; here it is shown as a toast,
				// cleared, and the ad time is recorded.
				Boolean haVistoAnuncio = sharedPref.getBoolean("haGanadoPremio", false);

				if (haVistoAnuncio == true) {

					// recompensar al usuario tras haber visto el anuncio completo
					Toast.makeText(getActivity(), R.string.reward_achieved, Toast.LENGTH_SHORT).show();

					SharedPreferences.Editor editor = sharedPref.edit();

					editor.putBoolean("haGanadoPremio", false);

					editor.commit();

					PonTiempoUltimoAnuncio();

				}

				// A new ad is loaded after every dismissal, whether or not a reward was earned.
				cargaAnuncioAdMob();

			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {

			}

			@Override
			public void onAdShowedFullScreenContent() {

			}
		});

	}

	/**
	 * Checks consent first, then shows the loaded rewarded ad, or shows a toast if none has loaded
	 * yet.
	 */
	public void muestraSiProcedRewardedAdmob() {

		// primero se revisa si se ha aceptado el consentimiento

		if (LivedrumsActivity.claveDialogoPersonalizado.compareTo("") != 0) {

			// This check runs only when LivedrumsActivity.claveDialogoPersonalizado is non-empty,
			// and it blocks the ad when the GDPR rules apply and ads cannot be shown.
			if ((SelectorInstrumentosUtilidades.isGDPR(getActivity()) == true)
					&& (SelectorInstrumentosUtilidades.canShowAds(getActivity()) == false)) {

				// no se pueden mostrar anuncios
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(
						getResources().getString(R.string.lib_selectorinstrumento_consentimiento_necesario));

				builder.setPositiveButton(getResources().getString(R.string.lib_selectorinstrumento_yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

								// Yes finishes the activity with RESULT_OK and that key mapped to
								// true; No only closes the dialog.
								Intent i = new Intent();
								i.putExtra(LivedrumsActivity.claveDialogoPersonalizado, true);
								getActivity().setResult(Activity.RESULT_OK, i);
								getActivity().finish();
								getActivity().overridePendingTransition(0, 0);
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.lib_selectorinstrumento_no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();

							}
						});

				builder.show();
				return;
			}

		}

		if (rewardedAd != null) {
			FragmentActivity activityContext = getActivity();

			rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {

					SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias",
							Context.MODE_PRIVATE);
					// leo el estilo al cual corresponde el anuncio
					quienPideAnuncioStyles = sharedPref.getInt("quienPideAnuncioPlay", 0);

					// Counts and row index come from preferences as saved by buildStyleList and
					// onClick; for example, row 7 with 5 free styles gives premium index 2, and an
					// index at or past the premium count falls back to 0.
					estilosGratis = sharedPref.getInt("numeroStylesGratis", 0);
					estilosPremium = sharedPref.getInt("numeroSylesPremium", 0);

					int estilo = quienPideAnuncioStyles - estilosGratis;

					if (estilo >= estilosPremium) {
						estilo = 0;
					}
					styleDesbloqueada[estilo] = true;

					SharedPreferences sharedPref2 = getActivity().getSharedPreferences("Preferencias",
							Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = sharedPref2.edit();

					// Every flag is rewritten, and haGanadoPremio is set for the dismissal
					// callback to act on.
					if (estilosPremium != 0) {
						for (int i = 0; i < estilosPremium; i++) {

							editor.putBoolean("styleDesbloqueada_" + i, styleDesbloqueada[i]);
							editor.putBoolean("haGanadoPremio", true);

							editor.commit();

						}
					}

					// Rebuilding swaps the unlocked row from unlock to play.
					buildStyleList();

				}
			});

		} else {
			Toast.makeText(getActivity(), R.string.aun_no_hay_anuncio, Toast.LENGTH_SHORT).show();
		}

	}


	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout that holds R.id.listado and R.id.scrollBarra.
		return inflater.inflate(R.layout.listadoglobal, container, false);
	}

	/**
	 * The unlock hint toast shows only when the fragment is attached and visible, the saved
	 * "ejecuciones" count is below 4, and ads have not been removed; quitarPublicidad stays false
	 * until onActivityCreated runs.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		// muestra el mensaje de toast sólo si está cargado el fragment y el fragment es visible y no
		// se ha quitado la
		// publicidad
		if (isAdded() && isVisibleToUser) {

			// el fragment es visible
			SharedPreferences sharedPref = getActivity().getSharedPreferences("Preferencias",
					Context.MODE_PRIVATE);

			int ejecuciones = sharedPref.getInt("ejecuciones", 0);

			if (((ejecuciones < 4) && (quitarPublicidad == false))) {
				Toast.makeText(getActivity(), R.string.unlockElementosWatchingAds, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

}
