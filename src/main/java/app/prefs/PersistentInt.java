/*
 * Keeps an int under a named preference file and key through ViewUtils. It holds the constructor's
 * default as a primitive fallback, which is used both for reads and for null writes.
 */
package app.prefs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

/**
 * An int preference; setting null stores the default value.
 */
public class PersistentInt extends Preference<Integer> {
    private final int fallback;

    public PersistentInt(Context context, String name, String key, int defaultValue) {
        super(context, name, key, defaultValue);
        this.fallback = defaultValue;
    }

    @Override
    protected Integer readValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable Integer defaultValue) {
        return ViewUtils.getPrefInt(context, name, key, fallback);
    }

    @Override
    protected void writeValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable Integer value) {
        // For example, with a default of 3, set(null) stores 3, and a later get() returns 3.
        ViewUtils.putPrefInt(context, name, key, value == null ? fallback : value);
    }
}
