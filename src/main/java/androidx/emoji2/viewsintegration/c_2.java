package androidx.emoji2.viewsintegration;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Watches edits to the EditText and runs EmojiCompat over newly inserted text. If the library has
 * not finished loading, it registers a callback that processes the whole text once loading
 * succeeds.
 */
final class c_2 implements TextWatcher {
    private EmojiCompat.InitCallback c;
    private final EditText a;
    private final boolean b_3;
    private int e;
    private boolean f;

    private int d;

    c_2(final EditText editText, final boolean b_3) {
        // Passed to process as the maximum emoji count, so by default there is no practical limit
        // until f(int) changes it.
        d = Integer.MAX_VALUE;
        e = 0;
        a = editText;
        this.b_3 = b_3;
        f = true;
    }

    /**
     * Created lazily and reused, so the instance that was registered is the same one e(boolean)
     * unregisters.
     */
    private EmojiCompat.InitCallback a() {
        if (c == null) {
            c = new a_2(a);
        }
        return c;
    }

    /**
     * Only state 1 triggers processing. Detached or null views are skipped, since the weakly held
     * EditText may already be gone. Selection ends are read before processing and handed to b.b
     * afterwards.
     */
    static void c(final EditText editText, final int state) {
        if (state == 1) {
            if (editText != null) {
                if (editText.isAttachedToWindow()) {
                    final Editable editable = editText.getEditableText();
                    final int selectionStart = Selection.getSelectionStart(editable);
                    final int selectionEnd = Selection.getSelectionEnd(editable);
                    EmojiCompat.get().process(editable);
                    b.b(editable, selectionStart, selectionEnd);
                }
            }
        }
    }

    /**
     * True when processing must be skipped: either disabled, or b_3 is false and EmojiCompat has
     * not been configured.
     */
    private boolean g() {
        return !this.f || (!this.b_3 && !EmojiCompat.isConfigured());
    }

    public void afterTextChanged(final Editable editable) {
    }

    public boolean b() {
        return this.f;
    }

    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    void d(final int e) {
        this.e = e;
    }

    /**
     * Any pending init callback is dropped on every toggle. Enabling also processes the full
     * current text if loading has already finished.
     */
    public void e(final boolean f) {
        if (this.f != f) {
            if (this.c != null) {
                final EmojiCompat value = EmojiCompat.get();
                value.unregisterInitCallback(this.c);
            }
            this.f = f;
            if (f) {
                c(this.a, EmojiCompat.get().getLoadState());
            }
        }
    }

    void f(final int d) {
        this.d = d;
    }

    public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int j) {
        if (!this.a.isInEditMode()) {
            if (!this.g()) {
                // Only edits that insert at least as many characters as they remove are handled,
                // and only on Spannable text.
                if (i2 <= j && charSequence instanceof Spannable) {
                    final int loadState = EmojiCompat.get().getLoadState();
                    if (loadState != 0) {
                        if (loadState == 1) {
                            // The range i to i + j covers just the newly inserted characters.
                            EmojiCompat.get().process((Spannable)charSequence, i, i + j, d, e);
                            return;
                        }
                        // States 0 and 3 fall through to register the callback; any other state
                        // returns without work.
                        if (loadState != 3) {
                            return;
                        }
                    }
                    final EmojiCompat value = EmojiCompat.get();
                    value.registerInitCallback(this.a());
                }
            }
        }
    }

    private static class a_2 extends EmojiCompat.InitCallback
    {
        /**
         * Held weakly so a pending callback does not keep the EditText alive, which is why get()
         * may return null.
         */
        private final Reference a;

        a_2(final EditText editText) {
            this.a = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            c_2.c((EditText) this.a.get(), 1);
        }
    }
}
