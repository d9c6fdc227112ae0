package app.prefs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One value kept under a key of a named SharedPreferences file. Subclasses say how the value is
 * read and written; get() reads the stored value each time, so instances on the same key agree.
 */
public abstract class Preference<T> {
    @NonNull private final Context context;
    @NonNull private final String name;
    @NonNull private final String key;
    @Nullable private final T defaultValue;

    public Preference(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable T defaultValue) {
        this.context = context;
        this.name = name;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Called on every get(), so no value is cached and each read sees the latest write.
     */
    protected abstract T readValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable T defaultValue);

    /**
     * Receives null exactly as passed to set(); what null means is up to the subclass.
     */
    protected abstract void writeValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable T value);

    public T get() {
        return readValue(context, name, key, defaultValue);
    }

    public void set(@Nullable T newValue) {
        writeValue(context, name, key, newValue);
    }
}
