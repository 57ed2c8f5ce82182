/*
 * Exercises the list screen's four tabs, opened with listas(n): demos, styles, saved sessions and
 * the device's music. Each playable choice finishes the list screen with a result Intent, and
 * suenaEnElKit hands that result to the kit and checks that its background player started at the
 * expected volume. Robolectric's media player plays only sources it has been told about, so
 * conoceAsset and conoceMedio register assets by offset and files by path first. Musica answers
 * MediaStore's audio queries with rows the test supplies.
 */
package brirora.drumsolohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import brirora.drumsolo.legend.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ObjectOutputStream;

public class ListadoPlayParaFragmentosTest extends Prueba {

    /** Media the kit's player can open: an asset by its offset and length, a file by its path. */
    static void conoceMedio(DataSource fuente) {
        // A 500 ms duration with no preparation delay is enough for the player to start.
        ShadowMediaPlayer.addMediaInfo(fuente, new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    static void conoceAsset(String ruta) throws Exception {
        // Assets are matched by their start offset in the package, so the transform turns any
        // descriptor into the same asset@offset key registered here.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        try (AssetFileDescriptor afd = app().getAssets().openFd(ruta)) {
            conoceMedio(DataSource.toDataSource("asset@" + afd.getStartOffset()));
        }
    }

    void suenaEnElKit(ListadoPlayParaFragmentos listas, float volumen) {
        // The list screen must already be finishing before devuelve delivers its result to the
        // kit.
        assertTrue(listas.isFinishing());
        devuelve(listas, kit);
        assertNotNull(kit.reproductor);
        assertTrue(kit.reproductor.isPlaying());
        assertEquals(volumen, shadowOf(kit.reproductor).getLeftVolume(), 0.001f);
    }

    @Test
    public void demosFreeOnesPlayInTheKitPremiumOnesShowTheUnlockButton() throws Exception {
        // The stored music volume of 0.6 must reach the player's left channel.
        prefs().edit().putFloat("volumeMusica", 0.6f).commit();
        conoceAsset("music/02Funk demo.wav");
        ListadoPlayParaFragmentos listas = listas(0);
        FragmentoDemos demos = fragmento(listas, FragmentoDemos.class);
        // There are four rows. The second child of row 1 shows the name without its number prefix,
        // so 02Funk demo.wav appears as Funk demo.wav.
        assertEquals(4, demos.listContainer.getChildCount());
        assertEquals("Funk demo.wav", ((TextView) ((LinearLayout) demos.listContainer.getChildAt(1)).getChildAt(1)).getText().toString());
        // Free demo 1 has no unlock row, premium demo 2 hides its play row, and demo 3 shows its
        // unlock row.
        assertEquals(View.GONE, demos.unlockRows[1].getVisibility());
        assertEquals(View.GONE, demos.playRows[2].getVisibility());
        assertEquals(View.VISIBLE, demos.unlockRows[3].getVisibility());

        demos.playButtons[1].performClick();
        // A tipo_archivo of 0 marks a demo in the result.
        assertEquals(0, shadowOf(listas).getResultIntent().getIntExtra("tipo_archivo", -1));
        suenaEnElKit(listas, 0.6f);
    }

    @Test
    public void stylesFreeOnesPlayInTheKitPremiumOnesAreLocked() throws Exception {
        conoceAsset("backing/01Pop style.wav");
        ListadoPlayParaFragmentos listas = listas(1);
        FragmentoEstilos estilos = fragmento(listas, FragmentoEstilos.class);
        assertEquals(View.GONE, estilos.playButtonLayouts[3].getVisibility());
        assertEquals(View.VISIBLE, estilos.buyButtonLayouts[3].getVisibility());
        estilos.playButtons[0].performClick();
        // With no stored volume the player runs at 1.0.
        suenaEnElKit(listas, 1.0f);
    }

    static void guardaSesion(String nombre, int... pads) throws Exception {
        // One entry per pad, all at time zero, is serialized as name.session in app storage, the
        // form the sessions tab lists.
        Fichero f = LivedrumsActivityTest.grabacion(pads, new long[pads.length]);
        try (ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput(nombre + ".session", 0))) {
            out.writeObject(f);
        }
    }

    @Test
    public void aSavedSessionIsListedRenamedDeletedAndPlaysInTheKit() throws Exception {
        guardaSesion("primera", 3, 4);
        guardaSesion("segunda", 5);
        ListadoPlayParaFragmentos listas = listas(2);
        FragmentoSesiones sesiones = fragmento(listas, FragmentoSesiones.class);
        assertEquals(2, sesiones.listContainer.getChildCount());

        // another session's name is refused and both stay
        renombra(sesiones, "segunda", "primera");
        assertEquals(app().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, sesiones.sessionNames.length);

        renombra(sesiones, "segunda", "renombrada");
        assertTrue(java.util.Arrays.asList(app().fileList()).contains("renombrada.session"));
        assertFalse(java.util.Arrays.asList(app().fileList()).contains("segunda.session"));

        // The listing order is not assumed: the renamed session's row is whichever one is not
        // primera.
        int i = sesiones.sessionNames[0].equals("primera") ? 1 : 0;
        sesiones.deleteButtons[i].performClick();
        assertEquals(ShadowToast.getTextOfLatestToast(), app().getString(R.string.file_deleted));
        assertEquals(1, sesiones.sessionNames.length);

        // Only primera remains, and playing it returns its file name so the kit replays it.
        sesiones.playButtons[0].performClick();
        assertEquals("primera.session", shadowOf(listas).getResultIntent().getStringExtra("nombre_archivo"));
        devuelve(listas, kit);
        assertTrue(kit.playButton.isChecked());
        // Replay runs on its own thread, so joining it and then idling lets every hit reach the
        // pool before counting.
        kit.playbackThread.join();
        idle();
        // Pads 3 and 4 of primera are heard as tomm and toml, once each.
        assertEquals(1, tocado(kit, R.raw.classic_tomm).size());
        assertEquals(1, tocado(kit, R.raw.classic_toml).size());
    }

    static void renombra(FragmentoSesiones sesiones, String de, String a) {
        // The rename button is picked by the name's current position in sessionNames, since that
        // position moves after a rename or delete.
        sesiones.renameButtons[java.util.Arrays.asList(sesiones.sessionNames).indexOf(de)].performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The EditText is found by walking the dialog's decor view.
        findEdit(dialogo.getWindow().getDecorView()).setText(a);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static EditText findEdit(View v) {
        // The search is depth-first: the first EditText reached is returned, or null if there is
        // none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void withNoSessionsTheTabSaysSo() {
        // An empty sessions tab shows the no_files toast.
        listas(2);
        assertEquals(app().getString(R.string.no_files), ShadowToast.getTextOfLatestToast());
    }

    /** The device's music library, as MediaStore answers. */
    public static class Musica extends ContentProvider {
        /**
         * This is static because Robolectric creates the provider itself, and musica fills it
         * before registering.
         */
        static MatrixCursor filas;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] args, String orden) {
            // Every query gets the same cursor, whatever the projection, selection or order.
            return filas;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    FragmentoMP3 musica(Object[]... filas) {
        // The columns are _id, artist, title, _data, _display_name and duration in that order, and
        // each row is given as an Object array in the same order.
        Musica.filas = new MatrixCursor(new String[]{"_id", "artist", "title", "_data", "_display_name", "duration"});
        for (Object[] fila : filas) Musica.filas.addRow(fila);
        Robolectric.setupContentProvider(Musica.class, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getAuthority());
        ListadoPlayParaFragmentos listas = listas(3);
        FragmentoMP3 mp3 = fragmento(listas, FragmentoMP3.class);
        // The tab first asks for READ_MEDIA_AUDIO. Granting it and calling
        // onRequestPermissionsResult by hand replays the user's yes.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(listas).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        mp3.onRequestPermissionsResult(mp3.PETICION_PERMISO_MEDIA, new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return mp3;
    }

    @Test
    public void deviceMusicIsListedSearchedAndPlaysInTheKit() {
        FragmentoMP3 mp3 = musica(new Object[]{1, "Band", "Song One", "/sdcard/one.mp3", "one.mp3", "245000"},
                new Object[]{2, "Other", "Tune Two", "/sdcard/two.ogg", "two.ogg", "61000"},
                new Object[]{3, "Band", "Voice", "/sdcard/voice.wav", "voice.wav", "1000"});
        // There are three rows but only two are listed: the wav file is left out, while the mp3
        // and ogg files stay.
        assertEquals(2, mp3.listado.getChildCount());
        // Titles read as artist - title. Durations go through dameDuracionBonita, so 61000 ms
        // shows as 01:01.
        assertEquals("Band - Song One", mp3.titulos[0]);
        assertEquals("04:05", ((TextView) ((LinearLayout) mp3.listado.getChildAt(0)).getChildAt(2)).getText().toString());
        assertEquals("01:01", ((TextView) ((LinearLayout) mp3.listado.getChildAt(1)).getChildAt(2)).getText().toString());

        // The search runs on the Done action and ignores case, so tUNE hides Song One and keeps
        // Tune Two.
        mp3.textoBusqueda.setText("tUNE");
        mp3.textoBusqueda.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, mp3.listado.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, mp3.listado.getChildAt(1).getVisibility());

        conoceMedio(DataSource.toDataSource("/sdcard/two.ogg"));
        mp3.playButtons[1].performClick();
        Activity listas = mp3.getActivity();
        // A codigo of 2312 marks a device track in the result, and the kit opens that track's file
        // path.
        assertEquals(2312, shadowOf(listas).getResultIntent().getIntExtra("codigo", 0));
        suenaEnElKit((ListadoPlayParaFragmentos) listas, 1.0f);
        assertEquals(DataSource.toDataSource("/sdcard/two.ogg"), shadowOf(kit.reproductor).getDataSource());
    }

    @Test
    public void withNoMusicTheTitleSaysSo() {
        // With only a wav row the list is empty and the title shows no_files_mp3.
        FragmentoMP3 mp3 = musica(new Object[]{3, "Band", "Voice", "/sdcard/voice.wav", "voice.wav", "1000"});
        assertEquals(app().getString(R.string.no_files_mp3), mp3.tituloListado.getText().toString());
        assertEquals(0, mp3.listado.getChildCount());
    }
}
