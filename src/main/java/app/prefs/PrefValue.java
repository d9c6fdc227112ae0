package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One integer value kept in a named SharedPreferences file. get() gives the default until a value
 * is set; setting null removes the stored value.
 */
public class PrefValue {
    private final SharedPreferences prefs;
    private final String key;
    @Nullable private final Integer defaultValue;

    public PrefValue(@NonNull Context context, @NonNull String fileName, @NonNull String key, @Nullable Integer defaultValue) {
        this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Nullable
    public Object get() {
        return prefs.contains(key) ? Integer.valueOf(prefs.getInt(key, 0)) : defaultValue;
    }

    public void set(@Nullable Integer value) {
        if (value == null) prefs.edit().remove(key).apply();
        else prefs.edit().putInt(key, value).apply();
    }
}
