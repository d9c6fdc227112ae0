/*
 * STAND-IN: part of the small replacement for the app's REST backend (not the real service).
 * The backend's data, in memory, seeded from a JSON file.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collections of JSON objects by name, each object with an integer "id". The seed's "data" object
 * holds the collections; "public_collections" lists those readable without a session and
 * "user_collections" those whose items belong to one user (user_id) and are only seen by them.
 */
final class DataStore {

	private final Map<String, List<JSONObject>> collections = new LinkedHashMap<>();
	private final Map<String, Long> nextIds = new HashMap<>();
	private final Set<String> publicCollections = new HashSet<>();
	private final Set<String> userCollections = new HashSet<>();
	/** session id -> session object */
	private final Map<String, JSONObject> sessions = new HashMap<>();
	/** A user's notification switches, on (as the server gives them) until the user turns them off. */
	private static final String[] NOTIFY_FLAGS = {"global_notify", "campus_wall_notify", "group_wall_notify", "chat_notify"};

	DataStore(String seedJson) {
		try {
			JSONObject seed = new JSONObject(seedJson);
			JSONObject data = seed.getJSONObject("data");
			for (Iterator<String> names = data.keys(); names.hasNext(); ) {
				String name = names.next();
				JSONArray array = data.getJSONArray(name);
				List<JSONObject> items = new ArrayList<>();
				long max = 0;
				for (int i = 0; i < array.length(); i++) {
					items.add(withDefaults(name, array.getJSONObject(i)));
					max = Math.max(max, asLong(items.get(i).opt("id"), 0));
				}
				collections.put(name, items);
				nextIds.put(name, max + 1);
			}
			JSONArray open = seed.optJSONArray("public_collections"), mine = seed.optJSONArray("user_collections");
			for (int i = 0; open != null && i < open.length(); i++) publicCollections.add(open.getString(i));
			for (int i = 0; mine != null && i < mine.length(); i++) userCollections.add(mine.getString(i));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	synchronized boolean hasCollection(String name) {
		return collections.containsKey(name);
	}

	boolean isPublic(String name) {
		return publicCollections.contains(name);
	}

	boolean isPerUser(String name) {
		return userCollections.contains(name);
	}

	synchronized List<JSONObject> all(String name) {
		List<JSONObject> items = collections.get(name);
		return items == null ? new ArrayList<>() : new ArrayList<>(items);
	}

	synchronized JSONObject find(String name, long id) {
		for (JSONObject item : all(name)) {
			if (asLong(item.opt("id"), -1) == id) return item;
		}
		return null;
	}

	synchronized JSONObject findBy(String name, String field, Object value) {
		for (JSONObject item : all(name)) {
			Object v = item.opt(field);
			if (!JSONObject.NULL.equals(v) && String.valueOf(v).equalsIgnoreCase(String.valueOf(value))) return item;
		}
		return null;
	}

	/** Stores a new item under the next id and returns it. */
	synchronized JSONObject insert(String name, JSONObject item) throws JSONException {
		List<JSONObject> items = collections.computeIfAbsent(name, k -> new ArrayList<>());
		long id = nextIds.getOrDefault(name, 1L);
		nextIds.put(name, id + 1);
		item.put("id", id);
		items.add(withDefaults(name, item));
		return item;
	}

	/** A user without a notification switch gets it on. */
	private static JSONObject withDefaults(String name, JSONObject item) throws JSONException {
		for (int i = 0; "users".equals(name) && i < NOTIFY_FLAGS.length; i++) {
			if (!item.has(NOTIFY_FLAGS[i])) item.put(NOTIFY_FLAGS[i], true);
		}
		return item;
	}

	synchronized boolean remove(String name, long id) {
		List<JSONObject> items = collections.get(name);
		return items != null && items.removeIf(item -> asLong(item.opt("id"), -1) == id);
	}

	synchronized JSONObject createSession(JSONObject user) throws JSONException {
		JSONObject session = new JSONObject();
		session.put("id", UUID.randomUUID().toString());
		session.put("user_id", user.opt("id"));
		session.put("created_epoch", System.currentTimeMillis() / 1000);
		sessions.put(session.getString("id"), session);
		return session;
	}

	synchronized JSONObject session(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	synchronized boolean isValidSession(String sessionId) {
		return sessionId != null && sessions.containsKey(sessionId);
	}

	synchronized void endSession(String sessionId) {
		sessions.remove(sessionId);
	}

	synchronized void endSessionsOf(long userId) {
		sessions.values().removeIf(session -> asLong(session.opt("user_id"), -1) == userId);
	}

	synchronized List<String> names() {
		return new ArrayList<>(collections.keySet());
	}

	static long asLong(Object value, long fallback) {
		if (value instanceof Number) return ((Number) value).longValue();
		if (value instanceof String) {
			try {
				return Long.parseLong((String) value);
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
		return fallback;
	}

	static boolean asBool(Object value) {
		if (value instanceof Boolean) return (Boolean) value;
		if (value instanceof Number) return ((Number) value).longValue() != 0;
		return "true".equals(value) || "1".equals(value);
	}

	/** True when the field equals the value, or one of its comma-separated values (a list field matches if it contains one). */
	static boolean matches(Object fieldValue, String wanted) {
		for (String w : wanted.split(",")) {
			if (fieldValue instanceof JSONArray) {
				for (int i = 0; i < ((JSONArray) fieldValue).length(); i++) {
					if (sameValue(((JSONArray) fieldValue).opt(i), w)) return true;
				}
			} else if (sameValue(fieldValue, w)) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameValue(Object value, String wanted) {
		if (JSONObject.NULL.equals(value)) return "null".equals(wanted);
		if (value instanceof Number) return asLong(value, Long.MIN_VALUE) == asLong(wanted, Long.MAX_VALUE) || String.valueOf(value).equals(wanted);
		if (value instanceof Boolean) return asBool(value) == asBool(wanted);
		return String.valueOf(value).equalsIgnoreCase(wanted);
	}
}
