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
final class EmojiTextWatcher implements TextWatcher {
    private EmojiCompat.InitCallback initCallback;
    private final EditText editText;
    private final boolean expectInitializedEmojiCompat;
    private int emojiReplaceStrategy;
    private boolean enabled;

    private int maxEmojiCount;

    EmojiTextWatcher(final EditText editText, final boolean expectInitializedEmojiCompat) {
        // Passed to process as the maximum emoji count, so by default there is no practical limit
        // until setMaxEmojiCount changes it.
        maxEmojiCount = Integer.MAX_VALUE;
        emojiReplaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;
        this.editText = editText;
        this.expectInitializedEmojiCompat = expectInitializedEmojiCompat;
        enabled = true;
    }

    /**
     * Created lazily and reused, so the instance that was registered is the same one setEnabled
     * unregisters.
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (initCallback == null) {
            initCallback = new InitCallbackImpl(editText);
        }
        return initCallback;
    }

    /**
     * Only a finished load triggers processing. Detached or null views are skipped, since the weakly
     * held EditText may already be gone. Selection ends are read before processing and handed to
     * EmojiInputFilter.updateSelection afterwards.
     */
    static void processTextOnEnablingEvent(final EditText editText, final int state) {
        if (state == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            if (editText != null) {
                if (editText.isAttachedToWindow()) {
                    final Editable editable = editText.getEditableText();
                    final int selectionStart = Selection.getSelectionStart(editable);
                    final int selectionEnd = Selection.getSelectionEnd(editable);
                    EmojiCompat.get().process(editable);
                    EmojiInputFilter.updateSelection(editable, selectionStart, selectionEnd);
                }
            }
        }
    }

    /**
     * True when processing must be skipped: either disabled, or expectInitializedEmojiCompat is
     * false and EmojiCompat has not been configured.
     */
    private boolean shouldSkipForDisabledOrNotConfigured() {
        return !this.enabled || (!this.expectInitializedEmojiCompat && !EmojiCompat.isConfigured());
    }

    public void afterTextChanged(final Editable editable) {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    void setEmojiReplaceStrategy(final int emojiReplaceStrategy) {
        this.emojiReplaceStrategy = emojiReplaceStrategy;
    }

    /**
     * Any pending init callback is dropped on every toggle. Enabling also processes the full
     * current text if loading has already finished.
     */
    public void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            if (this.initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(this.initCallback);
            }
            this.enabled = enabled;
            if (enabled) {
                processTextOnEnablingEvent(this.editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    void setMaxEmojiCount(final int maxEmojiCount) {
        this.maxEmojiCount = maxEmojiCount;
    }

    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int after) {
        if (!this.editText.isInEditMode()) {
            if (!this.shouldSkipForDisabledOrNotConfigured()) {
                // Only edits that insert at least as many characters as they remove are handled,
                // and only on Spannable text.
                if (before <= after && charSequence instanceof Spannable) {
                    final int loadState = EmojiCompat.get().getLoadState();
                    if (loadState != EmojiCompat.LOAD_STATE_LOADING) {
                        if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                            // The range start to start + after covers just the newly inserted
                            // characters.
                            EmojiCompat.get().process((Spannable)charSequence, start, start + after, maxEmojiCount,
                                    emojiReplaceStrategy);
                            return;
                        }
                        // Loading and not yet started fall through to register the callback; any
                        // other state returns without work.
                        if (loadState != EmojiCompat.LOAD_STATE_DEFAULT) {
                            return;
                        }
                    }
                    EmojiCompat.get().registerInitCallback(this.getInitCallback());
                }
            }
        }
    }

    private static class InitCallbackImpl extends EmojiCompat.InitCallback
    {
        /**
         * Held weakly so a pending callback does not keep the EditText alive, which is why get()
         * may return null.
         */
        private final Reference<EditText> viewRef;

        InitCallbackImpl(final EditText editText) {
            this.viewRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.processTextOnEnablingEvent(this.viewRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }
}
