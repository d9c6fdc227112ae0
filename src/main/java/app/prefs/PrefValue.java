package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One Integer or Boolean value kept under a key of a named SharedPreferences file. get() gives the
 * default until a value is set; setting null removes the stored value.
 */
public class PrefValue {
    private final SharedPreferences prefs;
    private final String key;
    @Nullable private final Object defaultValue;

    public PrefValue(@NonNull Context context, @NonNull String fileName, @NonNull String key, @Nullable Object defaultValue) {
        this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Nullable
    public Object get() {
        // Checked first so an unset key gives the default, which may itself be null.
        if (!prefs.contains(key)) return defaultValue;
        // getAll() hands back the value in the type it was stored as, Integer or Boolean.
        return prefs.getAll().get(key);
    }

    public void set(@Nullable Object value) {
        // Null removes the key, so get() falls back to the default; any other value that is not a
        // Boolean must be an Integer.
        if (value == null) prefs.edit().remove(key).apply();
        else if (value instanceof Boolean) prefs.edit().putBoolean(key, (Boolean) value).apply();
        else prefs.edit().putInt(key, (Integer) value).apply();
    }
}
