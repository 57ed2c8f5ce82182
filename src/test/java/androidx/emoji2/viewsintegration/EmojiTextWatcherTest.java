/*
 * Drives EmojiTextWatcher against an EditText inside an activity while EmojiCompat is kept
 * loading. Each test calls onTextChanged or setEnabled, finishes the load through terminaCarga and
 * checks through the field's counter whether the text was taken for processing, plus the selection
 * where it matters.
 */
package androidx.emoji2.viewsintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiTextWatcherTest {

    /** An EditText on screen that counts how often its text is taken for processing. */
    static class Campo extends EditText {
        /**
         * Counts calls to getEditableText, which is how processTextOnEnablingEvent takes the text
         * to process.
         */
        int procesado = 0;

        Campo(Context c) {
            super(c);
        }

        @Override
        public Editable getEditableText() {
            procesado++;
            return super.getEditableText();
        }
    }

    EmojiCompat.MetadataRepoLoaderCallback carga;
    Campo campo;

    @Before
    public void emojiCompatStillLoading() {
        // The loader only stores the callback, so the load stays in progress until terminaCarga
        // calls onLoaded.
        EmojiCompat.reset(new EmojiCompat.Config(callback -> carga = callback) { });
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        campo = new Campo(a);
        a.setContentView(campo);
        campo.setText("hola");
        // Reset after setText so only calls made by the watcher are counted.
        campo.procesado = 0;
    }

    void terminaCarga() {
        carga.onLoaded(MetadataRepo.create(Typeface.DEFAULT));
        // Idling the main looper runs the work posted to it, so the init callbacks have run before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textInsertedWhileLoadingIsProcessedOnceLoadedWithTheSelectionKept() {
        // Passing true skips the configured check, so only the load state decides.
        EmojiTextWatcher vigilante = new EmojiTextWatcher(campo, true);
        Selection.setSelection(campo.getText(), 1, 3);
        // An insertion of 4 characters with none removed, on Spannable text while loading,
        // registers the init callback.
        vigilante.onTextChanged(campo.getText(), 0, 0, 4);
        assertEquals(EmojiCompat.LOAD_STATE_LOADING, EmojiCompat.get().getLoadState());
        terminaCarga();
        assertTrue(campo.procesado > 0);
        // The selection set before loading, 1 to 3, survives processing through updateSelection.
        assertEquals(1, Selection.getSelectionStart(campo.getText()));
        assertEquals(3, Selection.getSelectionEnd(campo.getText()));
    }

    @Test
    public void disablingDropsThePendingCallback() {
        EmojiTextWatcher vigilante = new EmojiTextWatcher(campo, true);
        vigilante.onTextChanged(campo.getText(), 0, 0, 4);
        // Disabling unregisters the pending callback, so finishing the load later processes
        // nothing.
        vigilante.setEnabled(false);
        assertFalse(vigilante.isEnabled());
        terminaCarga();
        assertEquals(0, campo.procesado);
    }

    @Test
    public void deletionsAndPlainTextAreLeftAlone() {
        EmojiTextWatcher vigilante = new EmojiTextWatcher(campo, true);
        // Removing 3 and inserting 1 is skipped because before exceeds after.
        vigilante.onTextChanged(campo.getText(), 0, 3, 1);
        // A plain String is not Spannable and is skipped too, so neither call registers a
        // callback.
        vigilante.onTextChanged("hola", 0, 0, 4);
        terminaCarga();
        assertEquals(0, campo.procesado);
    }

    @Test
    public void reEnablingOnceLoadedProcessesTheWholeText() {
        // The load finishes first, so re-enabling finds the succeeded state.
        terminaCarga();
        EmojiTextWatcher vigilante = new EmojiTextWatcher(campo, true);
        vigilante.setEnabled(false);
        campo.setText(new SpannableStringBuilder("otra"));
        campo.procesado = 0;
        // Re-enabling with the load done processes the whole text at once, without waiting for an
        // edit.
        vigilante.setEnabled(true);
        assertTrue(campo.procesado > 0);
    }
}
