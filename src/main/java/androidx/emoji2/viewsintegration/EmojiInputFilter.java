package androidx.emoji2.viewsintegration;

import android.text.Selection;
import android.text.Spannable;

/**
 * The selection helper of the emoji input filter, the one part of it that EmojiTextWatcher uses:
 * puts back a selection read before the text was processed.
 */
final class EmojiInputFilter {
    private EmojiInputFilter() {
    }

    /**
     * Both ends valid restore the range, one valid end restores the cursor there, none leaves the
     * selection as it is.
     */
    static void updateSelection(final Spannable spannable, final int start, final int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(spannable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(spannable, start);
        } else if (end >= 0) {
            Selection.setSelection(spannable, end);
        }
    }
}
