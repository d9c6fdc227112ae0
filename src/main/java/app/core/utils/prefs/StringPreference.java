/*
 * Reads and writes a String under a named preference file and key through ViewUtils. The
 * constructor's default reaches readValue through Preference.get, so get() returns that default
 * while nothing is stored.
 */
package app.core.utils.prefs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;
import app.prefs.Preference;

/**
 * A string preference; null is stored as such.
 */
public class StringPreference extends Preference<String> {

    public StringPreference(Context context, String name, String key, @Nullable String defaultValue) {
        super(context, name, key, defaultValue);
    }

    @Override
    protected String readValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable String defaultValue) {
        // Unlike PersistentInt, this uses the defaultValue argument itself.
        return ViewUtils.getPrefString(context, name, key, defaultValue);
    }

    @Override
    protected void writeValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable String value) {
        ViewUtils.putPrefString(context, name, key, value);
    }
}
