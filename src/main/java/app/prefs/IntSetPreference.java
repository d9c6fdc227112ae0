package app.prefs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.jalladex.utils.GeneralUtils;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stores a set of ints as a single joined string preference.
 */
public class IntSetPreference extends Preference<Set<Integer>> {
    public IntSetPreference(Context context, String name, String key, Set<Integer> defaultValue) {
        super(context, name, key, defaultValue);
    }

    @Override
    protected Set<Integer> readValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable Set<Integer> defaultValue) {
        // Reading parses the stored string into a TreeSet, so values come back sorted with
        // duplicates collapsed. defaultValue is returned when nothing is stored.
        String json = ViewUtils.getPrefString(context, name, key, (String) null);
        if (json == null) {
            return defaultValue;
        }
        return new TreeSet<>(GeneralUtils.parseIntList(json));
    }

    @Override
    protected void writeValue(@NonNull Context context, @NonNull String name, @NonNull String key, @Nullable Set<Integer> value) {
        ViewUtils.putPrefString(context, name, key, GeneralUtils.join(value));
    }
}
