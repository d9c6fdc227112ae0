/*
 * Keeps a long under a named preference file and key through ViewUtils. It holds the constructor's
 * default as a primitive fallback, which is used both for reads and for null writes.
 */
package app.prefs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

/**
 * A long preference; setting null stores the default value.
 */
public class PersistentLong extends Preference<Long> {
    private final long fallback;

    public PersistentLong(Context context, String name, String key, long defaultValue) {
        super(context, name, key, defaultValue);
        this.fallback = defaultValue;
    }

    @Override
    protected Long readValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable Long defaultValue) {
        return ViewUtils.getPrefLong(context, name, key, fallback);
    }

    @Override
    protected void writeValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable Long value) {
        // For example, with a default of 0, set(null) stores 0, and a later get() returns 0.
        ViewUtils.putPrefLong(context, name, key, value == null ? fallback : value);
    }
}
