/*
 * STAND-IN: part of the small replacement for the app's REST backend (not the real service).
 * The backend's data, in memory, seeded from a JSON file.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Collections of JSON objects by name, each object with an integer "id". The seed's "data" object
 * holds the collections; "public_collections" lists those readable without a session and
 * "user_collections" those whose items belong to one user (user_id) and are only seen by them.
 */
final class DataStore {

	private final Map<String, List<Map<String, Object>>> collections = new LinkedHashMap<>();
	private final Map<String, Long> nextIds = new HashMap<>();
	private final Set<String> publicCollections = new HashSet<>();
	private final Set<String> userCollections = new HashSet<>();
	/** session id -> session object */
	private final Map<String, Map<String, Object>> sessions = new HashMap<>();

	@SuppressWarnings("unchecked")
	DataStore(String seedJson) {
		Map<String, Object> seed = Json.parseObject(seedJson);
		Map<String, Object> data = (Map<String, Object>) seed.get("data");
		for (Map.Entry<String, Object> e : data.entrySet()) {
			List<Map<String, Object>> items = new ArrayList<>();
			long max = 0;
			for (Object o : (List<Object>) e.getValue()) {
				Map<String, Object> item = (Map<String, Object>) o;
				items.add(item);
				max = Math.max(max, asLong(item.get("id"), 0));
			}
			collections.put(e.getKey(), items);
			nextIds.put(e.getKey(), max + 1);
		}
		for (Object o : (List<Object>) seed.getOrDefault("public_collections", new ArrayList<>())) publicCollections.add((String) o);
		for (Object o : (List<Object>) seed.getOrDefault("user_collections", new ArrayList<>())) userCollections.add((String) o);
	}

	static DataStore fromFile(Path seed) throws IOException {
		return new DataStore(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
	}

	static DataStore fromStream(InputStream in) throws IOException {
		try (InputStream input = in) {
			return new DataStore(new String(input.readAllBytes(), StandardCharsets.UTF_8));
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

	synchronized List<Map<String, Object>> all(String name) {
		List<Map<String, Object>> items = collections.get(name);
		return items == null ? new ArrayList<>() : new ArrayList<>(items);
	}

	synchronized Map<String, Object> find(String name, long id) {
		for (Map<String, Object> item : all(name)) {
			if (asLong(item.get("id"), -1) == id) return item;
		}
		return null;
	}

	synchronized Map<String, Object> findBy(String name, String field, Object value) {
		for (Map<String, Object> item : all(name)) {
			Object v = item.get(field);
			if (v != null && String.valueOf(v).equalsIgnoreCase(String.valueOf(value))) return item;
		}
		return null;
	}

	/** Stores a new item under the next id and returns it. */
	synchronized Map<String, Object> insert(String name, Map<String, Object> item) {
		List<Map<String, Object>> items = collections.computeIfAbsent(name, k -> new ArrayList<>());
		long id = nextIds.getOrDefault(name, 1L);
		nextIds.put(name, id + 1);
		item.put("id", id);
		items.add(item);
		return item;
	}

	synchronized boolean remove(String name, long id) {
		List<Map<String, Object>> items = collections.get(name);
		return items != null && items.removeIf(item -> asLong(item.get("id"), -1) == id);
	}

	synchronized Map<String, Object> createSession(Map<String, Object> user) {
		Map<String, Object> session = new LinkedHashMap<>();
		session.put("id", UUID.randomUUID().toString());
		session.put("user_id", user.get("id"));
		session.put("created_epoch", System.currentTimeMillis() / 1000);
		sessions.put((String) session.get("id"), session);
		return session;
	}

	synchronized Map<String, Object> session(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	synchronized boolean isValidSession(String sessionId) {
		return sessionId != null && sessions.containsKey(sessionId);
	}

	synchronized void endSession(String sessionId) {
		sessions.remove(sessionId);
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
			if (fieldValue instanceof Collection) {
				for (Object o : (Collection<?>) fieldValue) {
					if (sameValue(o, w)) return true;
				}
			} else if (sameValue(fieldValue, w)) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameValue(Object value, String wanted) {
		if (value == null) return "null".equals(wanted);
		if (value instanceof Number) return asLong(value, Long.MIN_VALUE) == asLong(wanted, Long.MAX_VALUE) || String.valueOf(value).equals(wanted);
		if (value instanceof Boolean) return asBool(value) == asBool(wanted);
		return String.valueOf(value).equalsIgnoreCase(wanted);
	}
}
