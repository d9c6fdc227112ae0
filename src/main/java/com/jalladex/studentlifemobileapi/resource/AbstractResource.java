package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every backend resource. Public instance fields carry the JSON key names; a resource
 * keeps the object it was read from and writes its fields back over it, so toJSONObject() gives
 * JSON that the resource's JSONObject constructor reads back to the same field values.
 */
public abstract class AbstractResource {

	/** Enum fields whose JSON value is not the constant name implement this. */
	public interface JSONValued {
		/**
		 * Used both when writing a field and by optEnum() when matching a read value, so writing
		 * and reading agree.
		 */
		@NonNull Object toJSONValue();
	}

	/** Base of the objects nested inside a resource's JSON. */
	public static abstract class AbstractSubResource extends AbstractResource {
		protected AbstractSubResource() {
			super();
		}

		protected AbstractSubResource(@Nullable JSONObject obj) {
			super(obj);
		}
	}

	/** The JSON the resource was read from (null when built in code). */
	@Nullable
	private final transient JSONObject sourceJSON;

	protected AbstractResource() {
		this(null);
	}

	protected AbstractResource(@Nullable JSONObject obj) {
		// Kept as given, not copied; toJSONObject() lays the fields over it, so keys that have no
		// field survive a round trip.
		this.sourceJSON = obj;
	}

	/**
	 * The source JSON with every public, non-transient instance field written over it under its
	 * own name; a null field removes the key.
	 */
	@NonNull
	public JSONObject toJSONObject() {
		return toJSONObject(false);
	}

	/**
	 * As toJSONObject(), and with includeNonPublicFields also the non-public instance fields of
	 * the class and its superclasses (page parameter sets keep their state in such fields).
	 */
	@NonNull
	public JSONObject toJSONObject(boolean includeNonPublicFields) {
		// A fresh object, so writing the fields never changes sourceJSON itself.
		JSONObject result = new JSONObject();
		try {
			if (sourceJSON != null) {
				// Source keys go in first, so keys with no matching field pass through unchanged,
				// and field values then overwrite them.
				for (Iterator<String> it = sourceJSON.keys(); it.hasNext();) {
					String key = it.next();
					result.put(key, sourceJSON.get(key));
				}
			}
			List<Field> fields = new ArrayList<Field>();
			if (includeNonPublicFields) {
				// Stops below AbstractResource, so its own sourceJSON field is never listed.
				for (Class<?> c = getClass(); c != null && c != AbstractResource.class; c = c.getSuperclass()) {
					for (Field field : c.getDeclaredFields()) fields.add(field);
				}
			} else {
				// getFields() gives only public fields, inherited ones included.
				for (Field field : getClass().getFields()) fields.add(field);
			}
			for (Field field : fields) {
				int mod = field.getModifiers();
				// Static constants, transient state and synthetic fields such as an inner class's
				// outer reference are not content.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				// Needed for the non-public fields that are read when includeNonPublicFields is
				// set.
				field.setAccessible(true);
				Object value = toJSONValue(field.get(this));
				// A null field deletes the key, so a source value cannot outlive a field cleared
				// to null.
				if (value == null) {
					result.remove(field.getName());
				} else {
					result.put(field.getName(), value);
				}
			}
		} catch (JSONException | IllegalAccessException e) {
			// Unchecked, so callers such as equals() and toString() need no try.
			throw new IllegalStateException("cannot serialise " + getClass().getSimpleName(), e);
		}
		return result;
	}

	@NonNull
	public String toJSONString() {
		return toJSONObject().toString();
	}

	/**
	 * Resources are equal when they are of the same class and hold the same content (as JSON), so a
	 * copy read again from the web service or from storage equals the one held.
	 */
	@Override
	public boolean equals(Object other) {
		// Each call serialises both resources in full. The classes must match exactly, so a
		// subclass never equals its parent.
		return other == this || (other != null && other.getClass() == getClass() && toJSONString().equals(((AbstractResource) other).toJSONString()));
	}

	@Override
	public int hashCode() {
		// Consistent with equals(): equal JSON text gives equal hashes.
		return toJSONString().hashCode();
	}

	@NonNull
	public String toJSONString(int indentSpaces) {
		try {
			return toJSONObject().toString(indentSpaces);
		} catch (JSONException e) {
			// On failure, falls back to the unindented text.
			return toJSONString();
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + toJSONString();
	}

	@NonNull
	public static JSONObject toJSONObject(@NonNull AbstractResource resource) {
		return resource.toJSONObject();
	}

	@NonNull
	public static JSONArray resourceListToJSONArray(@Nullable Collection<? extends AbstractResource> resources) {
		JSONArray array = new JSONArray();
		if (resources != null) {
			for (AbstractResource resource : resources) {
				// A null element becomes JSON null so later elements keep their index; a null
				// collection gives [].
				array.put(resource == null ? JSONObject.NULL : resource.toJSONObject());
			}
		}
		return array;
	}

	/** Field value to JSON value: resources, collections, maps and JSONValued enums nest. */
	@Nullable
	private static Object toJSONValue(@Nullable Object value) throws JSONException {
		if (value == null) {
			return null;
		} else if (value instanceof AbstractResource) {
			return ((AbstractResource) value).toJSONObject();
		} else if (value instanceof JSONValued) {
			return ((JSONValued) value).toJSONValue();
		} else if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		} else if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object element : (Collection<?>) value) {
				Object v = toJSONValue(element);
				// Null elements stay as JSON null to keep their positions.
				array.put(v == null ? JSONObject.NULL : v);
			}
			return array;
		} else if (value instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Object v = toJSONValue(entry.getValue());
				// Map keys become text through String.valueOf, so key 3 is written as "3".
				obj.put(String.valueOf(entry.getKey()), v == null ? JSONObject.NULL : v);
			}
			return obj;
		} else if (value instanceof Float || value instanceof Double) {
			double d = ((Number) value).doubleValue();
			// JSON has no NaN or infinity. Null removes the key, so a reader with a default gets
			// that default back: a latitude of NaN reads back as 0.
			return Double.isNaN(d) || Double.isInfinite(d) ? null : value;
		}
		return value;
	}

	/** Plain text as HTML: markup characters escaped, line breaks as <br>; null stays null. */
	@Nullable
	protected static String plainTextToHtml(@Nullable String text) {
		// '\r' is dropped, so "\r\n" gives a single <br>: "a<b\r\nc" becomes "a&lt;b<br>c".
		if (text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\n': sb.append("<br>"); break;
				case '\r': break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---- readers shared by the resource constructors (missing or JSON null gives the default) ----

	protected static boolean has(@NonNull JSONObject obj, @NonNull String key) {
		// A key holding JSON null counts as missing, so every reader below returns its default for
		// it.
		return obj.has(key) && !obj.isNull(key);
	}

	@Nullable
	protected static String optString(@NonNull JSONObject obj, @NonNull String key) {
		// A non-string value comes back as its text, so 5 gives "5".
		return has(obj, key) ? obj.optString(key) : null;
	}

	@Nullable
	protected static Integer optInteger(@NonNull JSONObject obj, @NonNull String key) {
		if (!has(obj, key)) return null;
		try {
			// A value that is not a number throws here and gives null, so optInt() falls back to
			// its default.
			return obj.getInt(key);
		} catch (JSONException e) {
			return null;
		}
	}

	protected static int optInt(@NonNull JSONObject obj, @NonNull String key, int defaultValue) {
		Integer v = optInteger(obj, key);
		return v == null ? defaultValue : v;
	}

	@Nullable
	protected static Long optLongObj(@NonNull JSONObject obj, @NonNull String key) {
		if (!has(obj, key)) return null;
		try {
			return obj.getLong(key);
		} catch (JSONException e) {
			return null;
		}
	}

	protected static long optLong(@NonNull JSONObject obj, @NonNull String key, long defaultValue) {
		Long v = optLongObj(obj, key);
		return v == null ? defaultValue : v;
	}

	@Nullable
	protected static Double optDoubleObj(@NonNull JSONObject obj, @NonNull String key) {
		if (!has(obj, key)) return null;
		try {
			return obj.getDouble(key);
		} catch (JSONException e) {
			return null;
		}
	}

	protected static double optDouble(@NonNull JSONObject obj, @NonNull String key, double defaultValue) {
		Double v = optDoubleObj(obj, key);
		return v == null ? defaultValue : v;
	}

	/** Accepts true/false and numbers (0 is false). */
	@Nullable
	protected static Boolean optBooleanObj(@NonNull JSONObject obj, @NonNull String key) {
		if (!has(obj, key)) return null;
		Object v = obj.opt(key);
		if (v instanceof Boolean) return (Boolean) v;
		// Only the integer part is tested, so 0.5 reads as false.
		if (v instanceof Number) return ((Number) v).intValue() != 0;
		// Text other than "true" (in any case) or "1" reads as false, not as missing.
		if (v instanceof String) return "true".equalsIgnoreCase((String) v) || "1".equals(v);
		// Other types, such as objects or arrays, count as missing.
		return null;
	}

	protected static boolean optBool(@NonNull JSONObject obj, @NonNull String key, boolean defaultValue) {
		Boolean v = optBooleanObj(obj, key);
		return v == null ? defaultValue : v;
	}

	@Nullable
	protected static JSONObject optJSONObject(@NonNull JSONObject obj, @NonNull String key) {
		// A missing key or a non-object value gives null.
		return obj.optJSONObject(key);
	}

	@Nullable
	protected static JSONArray optJSONArray(@NonNull JSONObject obj, @NonNull String key) {
		return obj.optJSONArray(key);
	}

	@Nullable
	protected static <T extends AbstractResource> T optResource(@NonNull Class<T> clazz, @NonNull JSONObject obj, @NonNull String key) throws JSONException {
		return ResourceFactory.createResourceFromJSON(clazz, obj, key);
	}

	/** The list under key, or an empty list when the key is missing. */
	@NonNull
	protected static <T extends AbstractResource> List<T> optResourceList(@NonNull Class<T> clazz, @NonNull JSONObject obj, @NonNull String key) throws JSONException {
		JSONArray array = obj.optJSONArray(key);
		// A missing key gives an empty list, which toJSONObject() later writes as [] instead of
		// leaving the key out.
		return array == null ? new ArrayList<T>() : ResourceFactory.createResourcesListFromJSON(clazz, array);
	}

	/** The list under key, or null when the key is missing. */
	@Nullable
	protected static <T extends AbstractResource> List<T> optResourceListOrNull(@NonNull Class<T> clazz, @NonNull JSONObject obj, @NonNull String key) throws JSONException {
		JSONArray array = obj.optJSONArray(key);
		// Unlike optResourceList(), null keeps "absent" apart from an empty list, and the key
		// stays absent on write.
		return array == null ? null : ResourceFactory.createResourcesListFromJSON(clazz, array);
	}

	@NonNull
	protected static List<String> optStringList(@NonNull JSONObject obj, @NonNull String key) {
		List<String> result = new ArrayList<String>();
		JSONArray array = obj.optJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// JSON null entries are skipped, so the list can be shorter than the array.
				if (!array.isNull(i)) result.add(array.optString(i));
			}
		}
		return result;
	}

	@NonNull
	protected static List<Integer> optIntList(@NonNull JSONObject obj, @NonNull String key) {
		List<Integer> result = new ArrayList<Integer>();
		JSONArray array = obj.optJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Null entries are skipped; other entries that are not numbers read as 0.
				if (!array.isNull(i)) result.add(array.optInt(i));
			}
		}
		return result;
	}

	@NonNull
	protected static Map<String, String> optStringMap(@NonNull JSONObject obj, @NonNull String key) {
		// LinkedHashMap keeps the keys in the order the JSON object gives them.
		Map<String, String> result = new LinkedHashMap<String, String>();
		JSONObject map = obj.optJSONObject(key);
		if (map != null) {
			for (Iterator<String> it = map.keys(); it.hasNext();) {
				String k = it.next();
				// JSON null values are kept as null entries rather than skipped.
				result.put(k, map.isNull(k) ? null : map.optString(k));
			}
		}
		return result;
	}

	/** The enum constant whose JSON value (JSONValued) or name equals the value under key. */
	@Nullable
	protected static <E extends Enum<E>> E optEnum(@NonNull Class<E> clazz, @NonNull JSONObject obj, @NonNull String key, @Nullable E defaultValue) {
		// A missing or null key gives defaultValue, and so does a value that matches no constant.
		if (!has(obj, key)) return defaultValue;
		Object raw = obj.opt(key);
		for (E e : clazz.getEnumConstants()) {
			Object v = e instanceof JSONValued ? ((JSONValued) e).toJSONValue() : e.name();
			// Values are compared as text, so the JSON number 2 matches a JSON value of 2 or "2".
			if (String.valueOf(v).equals(String.valueOf(raw))) return e;
		}
		return defaultValue;
	}

}
