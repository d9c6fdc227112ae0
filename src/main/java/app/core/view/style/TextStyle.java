package app.core.view.style;

import android.graphics.Typeface;

/**
 * Text weight/slant of a text view, as a {@link Typeface} style.
 */
public enum TextStyle {
    NORMAL(Typeface.NORMAL),
    BOLD(Typeface.BOLD),
    ITALIC(Typeface.ITALIC),
    BOLD_ITALIC(Typeface.BOLD_ITALIC);

    /**
     * Suitable as the style argument of Typeface.create or TextView.setTypeface.
     */
    public final int typefaceStyle;

    TextStyle(int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
    }
}
