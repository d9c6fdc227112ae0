package app.imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.app.controller.AbstractMainActivity;

/**
 * The app's typefaces and the theme pass over views: regular text gets {@link #getTypeface},
 * bold text {@link #getTitleTypeface}, and branded views re-read the branding colour.
 */
public final class ActivityThemeHelper {

    /**
     * Counts nested inflations. endLayoutInflation never takes it below 0, so an unmatched end is
     * ignored.
     */
    private static int inflationDepth = 0;

    private ActivityThemeHelper() {
    }

    @NonNull
    public static Typeface getTypeface(@Nullable Context context) {
        // context is unused, so the result is the same for any context, null included.
        return Typeface.DEFAULT;
    }

    @NonNull
    public static Typeface getTitleTypeface(@Nullable Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    /** Applies the theme to the activity's content (branding colours of RE views). */
    public static void applyTheme(@NonNull Activity activity) {
        // peekDecorView is null until the window's decor view exists. Until then nothing is
        // updated.
        if (activity instanceof AbstractMainActivity && activity.getWindow() != null && activity.getWindow().peekDecorView() != null)
            ((AbstractMainActivity) activity).updateAllViews();
    }

    /** Applies the typefaces to every text view under root, keeping bold text bold. */
    public static void applyTheme(@NonNull Activity activity, @Nullable View root) {
        if (root instanceof TextView) {
            final TextView tv = (TextView) root;
            final Typeface current = tv.getTypeface();
            // A null typeface counts as not bold, so that text gets the regular typeface.
            final boolean bold = current != null && current.isBold();
            tv.setTypeface(bold ? getTitleTypeface(activity) : getTypeface(activity));
        }
        else if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            // Recurses to the full depth of the view tree. getChildCount is re-read on each pass.
            for (int i = 0; i < group.getChildCount(); i++) applyTheme(activity, group.getChildAt(i));
        }
    }

    /** The activity's inflater; views it inflates get the theme through {@link #applyTheme(Activity, View)}. */
    @NonNull
    public static LayoutInflater wrapLayoutInflater(@NonNull Activity activity, @NonNull LayoutInflater inflater) {
        // Returns the same inflater, so views it inflates are not themed until applyTheme is
        // called on them.
        return inflater;
    }

    /** Marks the start of a content-view inflation (calls nest). */
    public static void beginLayoutInflation() {
        inflationDepth++;
    }

    public static void endLayoutInflation() {
        if (inflationDepth > 0) inflationDepth--;
    }
}
