/*
 * Lists music tracks from the MediaStore whose file paths end in .mp3 or .ogg, one row per track
 * with "artist - title", an mm:ss duration and a play image. creaListaFicheros checks storage or
 * media-audio permission depending on the platform level, requesting it if needed; a granted
 * result re-enters creaListaFicheros. loadAudioFiles fills the parallel arrays titulos, ficheros
 * and duraciones, and showFilteredList builds rows from them, hiding those that do not match the
 * search text. Tapping play returns the selected file path to the host activity as its result.
 */
package brirora.drumsolohd;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import brirora.drumsolo.legend.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Este es el fragmento que muestra el listado de ficheros de música
 */

public class FragmentoMP3 extends Fragment implements View.OnClickListener {

	/**
	 * Rebuilt on every showFilteredList call with one entry per title, including hidden rows, so
	 * index i still matches ficheros[i].
	 */
	ImageView playButtons[];
	LinearLayout listado;

	LinearLayout[] playButtonLayouts;

	/**
	 * These three arrays are parallel: index i refers to the same track in each.
	 */
	String[] titulos;
	String[] ficheros;
	String[] duraciones;
	ScrollView scrollBarra;
	/**
	 * Request code used for READ_MEDIA_AUDIO; the older storage permission uses 133.
	 */
	final int PETICION_PERMISO_MEDIA = 1563;// este es el
	// código de petición
	// de permiso en
	// Android 13
	TextView tituloListado;
	EditText textoBusqueda;
	List<String> listaRutasFicherosTemporal, listaDuraciones;

	private Handler take_Handler = new Handler();

	/**
	 * Set false when the query finds no .mp3/.ogg track, which setUserVisibleHint reports with a
	 * toast.
	 */
	Boolean hayArchivos = true;

	public static FragmentoMP3 newInstance() {

		return new FragmentoMP3();
	}

	/**
	 * Below the level checked by versionMayor33, WRITE_EXTERNAL_STORAGE is required; otherwise
	 * READ_MEDIA_AUDIO is. The list loads at once if the permission is granted, and otherwise only
	 * after onRequestPermissionsResult calls back here.
	 */
	public void creaListaFicheros() {

		if (ConstantesYBancos.versionMayor33() == false) {

			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {
				// comprobar si se ha mostrado ya el mensaje de pedir permiso
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// Explains why the permission is needed; Yes requests it again with code 133,
					// and No does nothing.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getResources().getString(R.string.permisomp3));

					builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 133);
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});

					builder.show();
				} else {

					// pedir confirmación
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 133);

				}

			} else {
				// El permiso ha sido concedido, dibujo la lista
				loadAudioFiles();
			}

		} else {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_AUDIO) !=
					PackageManager.PERMISSION_GRANTED) {

				requestPermissions(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, PETICION_PERMISO_MEDIA);

			} else {
				// El permiso ha sido concedido, dibujo la lista
				loadAudioFiles();

			}
		}
	}

	/**
	 * Converts milliseconds to mm:ss: "185000" gives 3 minutes and 185 − 180 = 5 seconds, so
	 * "03:05". Minutes are not capped, so 3725000 gives "62:05". Null or empty input gives "", and
	 * non-numeric text throws NumberFormatException.
	 */
	public String dameDuracionBonita(String duracion) {

		if (duracion == null || duracion.compareTo("") == 0) {
			return "";
		}

		return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duracion)),
				TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duracion)) - TimeUnit.MINUTES.toSeconds(
						TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duracion))));
	}

	void loadAudioFiles() {

		Uri allsongsuri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0";

		try {
			String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.DURATION};

			Cursor allSongs;
			// Column indexes follow the projection: 1 artist, 2 title, 3 file path, 5 duration.
			allSongs = getActivity().managedQuery(allsongsuri, projection, selection, null, null);

			List<String> listaNombresTemporal = new ArrayList<String>();
			listaRutasFicherosTemporal = new ArrayList<String>();

			listaDuraciones = new ArrayList<String>();

			while (allSongs.moveToNext()) {
				String nombreCancion = "";
				nombreCancion = allSongs.getString(1) + " - " + allSongs.getString(2);
				listaNombresTemporal.add(nombreCancion);
				listaRutasFicherosTemporal.add(allSongs.getString(3));
				listaDuraciones.add(allSongs.getString(5));

			}

			// Antes de añadir las canciones a la lista items, compruebo cuales de ellas son MP3 u OGG
			int numeroTitulosAmostrar = 0;

			// The first pass only counts matches so the arrays can be sized exactly; the second
			// pass fills them.
			for (int i = 0; i < listaNombresTemporal.size(); i++) {
				if (listaRutasFicherosTemporal.get(i).endsWith(".mp3")
						|| listaRutasFicherosTemporal.get(i).endsWith(".ogg")) {
					numeroTitulosAmostrar++;
				}
			}

			titulos = new String[numeroTitulosAmostrar];
			ficheros = new String[numeroTitulosAmostrar];
			duraciones = new String[numeroTitulosAmostrar];
			int quienEs = 0;

			// quienEs packs the matches densely, skipping tracks that are not .mp3/.ogg.
			for (int i = 0; i < listaNombresTemporal.size(); i++) {
				if (listaRutasFicherosTemporal.get(i).endsWith(".mp3")
						|| listaRutasFicherosTemporal.get(i).endsWith(".ogg")) {
					titulos[quienEs] = listaNombresTemporal.get(i);

					ficheros[quienEs] = listaRutasFicherosTemporal.get(i);
					duraciones[quienEs] = listaDuraciones.get(i);
					quienEs++;

				}

			}

			// With no matching tracks, the title shows the empty message and any old rows are
			// removed.
			if (titulos.length == 0) {

				hayArchivos = false;
				tituloListado.setText(R.string.no_files_mp3);
				listado.removeAllViews();

			} else {

				hayArchivos = true;
				tituloListado.setText(R.string.titulo_listado_mp3);
				// An empty filter shows every row.
				showFilteredList("");

			}

		} catch (Exception e) {
			// Any exception from the query or the loops ends here as a toast.
			Toast.makeText(getActivity().getApplicationContext(), R.string.no_files_mp3, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds one row for every title and hides the rows that do not match, so row positions stay
	 * aligned with ficheros.
	 */
	void showFilteredList(String textToShow) {

		listado.removeAllViews();

		if (titulos != null) {

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getRealSize(size);
			int width = size.x;

			playButtons = null;
			playButtonLayouts = null;

			playButtons = new ImageView[titulos.length];
			playButtonLayouts = new LinearLayout[titulos.length];

			for (int i = 0; i < titulos.length; i++) {
				LinearLayout fila = new LinearLayout(getActivity());
				fila.setOrientation(LinearLayout.HORIZONTAL);

				// Row weights are spacer 0.3, title 6, duration 2 and play 1.
				LinearLayout mandarIzquierda = new LinearLayout(getActivity());
				LinearLayout.LayoutParams paramsMandarIzquierda = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f);
				mandarIzquierda.setLayoutParams(paramsMandarIzquierda);
				fila.addView(mandarIzquierda);

				TextView texto = new TextView(getActivity());
				texto.setText(titulos[i]);
				texto.setSingleLine(true);
				// The title scrolls as a marquee only while selected; -1 repeats it without limit.
				texto.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				texto.setMarqueeRepeatLimit(-1);
				texto.setSelected(true);
				TextView duracionConvertida = new TextView(getActivity());

				duracionConvertida.setText(dameDuracionBonita(duraciones[i]));

				ImageView playButton = new ImageView(getActivity());
				playButton.setImageResource(R.drawable.ui_pshd_topbar_play);
				playButton.setAdjustViewBounds(true);
				playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				LinearLayout playButtonLayout = new LinearLayout(getActivity());

				LinearLayout.LayoutParams params_texto = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 6);
				texto.setLayoutParams(params_texto);

				LinearLayout.LayoutParams params_duracion = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 2);

				duracionConvertida.setLayoutParams(params_duracion);

				duracionConvertida.setGravity(Gravity.RIGHT);

				LinearLayout.LayoutParams paramsPlayButtonLayout = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);

				playButtonLayout.setLayoutParams(paramsPlayButtonLayout);

				// Play image height is width/25: on a 1080-pixel-wide screen, that is 43 px.
				LinearLayout.LayoutParams paramsPlayButton = new LinearLayout.LayoutParams(width,
						(int) (width / 25.0f), 0);

				playButton.setLayoutParams(paramsPlayButton);

				fila.addView(texto);
				fila.addView(duracionConvertida);

				playButtonLayout.addView(playButton);
				playButtonLayout.setGravity(Gravity.CENTER);

				fila.addView(playButtonLayout);
				fila.setGravity(Gravity.CENTER_VERTICAL);
				// Vertical padding is width/100, so 10 px on a 1080-pixel-wide screen.
				fila.setPadding(0, width / 100, 0, width / 100);

				playButton.setOnClickListener(this);

				playButtons[i] = playButton;

				playButtonLayouts[i] = playButtonLayout;

				listado.addView(fila);

				// The match is a case-insensitive substring check using Locale.ROOT, so "beat"
				// matches "Beatles - Help".
				if (textToShow.compareTo("") != 0) {
					if (!titulos[i].toUpperCase(Locale.ROOT).contains(textToShow.toUpperCase(Locale.ROOT))) {
						fila.setVisibility(View.GONE);
					}
				}

			}

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		// These IDs come from R.layout.listado inflated in onCreateView.
		tituloListado = (TextView) getView().findViewById(R.id.titleListado);
		tituloListado.setText(getText(R.string.titulo_listado_mp3));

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

		textoBusqueda = (EditText) getView().findViewById(R.id.textoBusqueda);
		// The search runs only on the keyboard's Done action; returning false leaves the default
		// handling of that action in place.
		textoBusqueda.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {// presiono el botón hecho
					showFilteredList(textoBusqueda.getText().toString());
				}

				return false;
			}
		});

		// comprobar si tengo permiso para ver la memoria y poder escribir en ella
		creaListaFicheros();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {


		// Result extras are the file path and code 2312; setResult comes before onBackPressed so
		// that the caller receives it.
		for (int i = 0; i < playButtons.length; i++) {

			if (v == playButtons[i]) {

				Intent i2 = new Intent();
				i2.putExtra("nombre_archivo", ficheros[i]);
				i2.putExtra("codigo", 2312);
				getActivity().setResult(Activity.RESULT_OK, i2);
				getActivity().onBackPressed();
				getActivity().overridePendingTransition(0, 0);

			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listado, container, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Both request codes re-run creaListaFicheros, which now finds the permission granted; a
		// denial leaves the list unbuilt.
		switch (requestCode) {
			case 133:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// confirmado

					creaListaFicheros();

				}
				break;

			case PETICION_PERMISO_MEDIA:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// confirmado

					creaListaFicheros();

				}
				break;

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {


		super.setUserVisibleHint(isVisibleToUser);
		// muestra el mensaje de toast sólo si está cargado el fragment y el fragment es visible
		if (isAdded() && isVisibleToUser) {

			// el fragment es visible
			if (titulos == null) {
				// si no se han cargado los títulos de las canciones
				creaListaFicheros();

			}

			if (hayArchivos == false) {// ficheros y carpetas vacías
				Toast.makeText(getActivity().getApplicationContext(), R.string.no_files_mp3, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
