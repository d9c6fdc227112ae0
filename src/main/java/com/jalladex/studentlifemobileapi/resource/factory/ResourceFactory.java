package com.jalladex.studentlifemobileapi.resource.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds resources from JSON through their JSONObject constructor. When a data mutator is set
 * (dev console), it edits each object before the resource reads it.
 */
public final class ResourceFactory {

	/**
	 * Volatile so a mutator set from the console thread is seen by the threads that parse
	 * responses.
	 */
	@Nullable
	public static volatile DataMutator DATA_MUTATOR = null;

	private ResourceFactory() {
	}

	@Nullable
	public static <T extends AbstractResource> T createResourceFromJSON(@NonNull Class<T> clazz, @Nullable JSONObject obj) throws JSONException {
		if (obj == null) {
			return null;
		}
		// Read once, so the null check and the call use the same mutator even if it is swapped
		// meanwhile.
		DataMutator mutator = DATA_MUTATOR;
		if (mutator != null) {
			// Edits the caller's object in place, so the caller sees the mutated JSON too.
			mutator.mutate(clazz, obj);
		}
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor(JSONObject.class);
			// Lets resources keep their JSONObject constructor non-public.
			constructor.setAccessible(true);
			return constructor.newInstance(obj);
		} catch (InvocationTargetException e) {
			// Unwraps the constructor's own exception so callers see the real parse error, not the
			// reflection wrapper.
			Throwable cause = e.getCause();
			if (cause instanceof JSONException) throw (JSONException) cause;
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			// Other checked causes become a JSONException naming the class.
			throw new JSONException(clazz.getSimpleName() + ": " + cause);
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
			// A class without a JSONObject constructor, or an abstract class, is a coding error
			// rather than bad data.
			throw new IllegalArgumentException(clazz.getName() + " cannot be read from JSON", e);
		}
	}

	/** Null or empty text gives null. */
	@Nullable
	public static <T extends AbstractResource> T createResourceFromJSON(@NonNull Class<T> clazz, @Nullable String json) throws JSONException {
		if (json == null || json.isEmpty()) {
			return null;
		}
		// Malformed text throws JSONException here before any mutator runs.
		return createResourceFromJSON(clazz, new JSONObject(json));
	}

	/** The resource under key, or null when the key is missing, null or not an object. */
	@Nullable
	public static <T extends AbstractResource> T createResourceFromJSON(@NonNull Class<T> clazz, @NonNull JSONObject parent, @NonNull String key) throws JSONException {
		return createResourceFromJSON(clazz, parent.optJSONObject(key));
	}

	/** JSON null entries are skipped. */
	@NonNull
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(@NonNull Class<T> clazz, @Nullable JSONArray array) throws JSONException {
		List<T> result = new ArrayList<T>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				if (array.isNull(i)) continue;
				// An entry that is not an object, such as a number, throws JSONException here.
				result.add(createResourceFromJSON(clazz, array.getJSONObject(i)));
			}
		}
		return result;
	}

	/** Null or empty text gives an empty list. */
	@NonNull
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(@NonNull Class<T> clazz, @Nullable String json) throws JSONException {
		if (json == null || json.isEmpty()) {
			return new ArrayList<T>();
		}
		return createResourcesListFromJSON(clazz, new JSONArray(json));
	}

}
