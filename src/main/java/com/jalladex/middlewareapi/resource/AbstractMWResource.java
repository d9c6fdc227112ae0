package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the middleware resources: keeps the JSON object a resource was read from, so
 * toString() gives it back whole (pages pass classes to each other as that text).
 */
public abstract class AbstractMWResource {

    @NonNull
    final JSONObject json;

    AbstractMWResource(@NonNull JSONObject json) {
        this.json = json;
    }

    /**
     * Puts a value into the resource's JSON; the parsed fields keep their values.
     */
    public void set(@NonNull String key, @Nullable Object value) {
        try {
            // The parsed fields are not updated. In org.json, a null value removes the key.
            json.put(key, value);
        } catch (JSONException e) {
            // On failure the error is only logged, and the JSON keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public @NonNull String toString() {
        return json.toString();
    }

    interface Creator<T> {
        @NonNull T create(@NonNull JSONObject json);
    }

    /**
     * Reads the array under key; null when the key is missing or not an array. Entries that are
     * not objects are skipped.
     */
    @Nullable
    static <T> List<T> parseList(@NonNull JSONObject root, @NonNull String key, @NonNull Creator<T> creator) {
        JSONArray array = root.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<T> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for non-objects, so the list can be shorter than the array.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                result.add(creator.create(item));
            }
        }
        return result;
    }

    /**
     * The text under key, or null when the key is missing or JSON null.
     */
    @Nullable
    static String string(@NonNull JSONObject json, @NonNull String key) {
        // isNull is true for a missing key and for JSON null. optString turns numbers into text,
        // for example 42 into "42".
        return json.isNull(key) ? null : json.optString(key);
    }
}
