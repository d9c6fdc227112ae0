/*
 * STAND-IN: a small replacement for the app's REST backend, not the
 * real service. It serves the paths the app's client (SLMAPIWebServiceCaller / SLMAPIBridge)
 * requests under /api/, keeps its data in memory seeded from stubs/backend/data/seed.json,
 * mounts the enrollment middleware stand-in under /mw and serves the files the seed's links name
 * (e.g. the course outline PDF) under /static/ from stubs/backend/data/static.
 *
 * Start on its own (from the repository root; org.json comes from the
 * android-all jar Maven has fetched):
 *   AA=$(find ~/.m2/repository/org/robolectric/android-all -name '*.jar' | head -1); mkdir -p /tmp/backend \
 *     && javac -d /tmp/backend -cp "$AA" stubs/backend/java/backend/*.java \
 *     && java -cp "/tmp/backend:$AA" backend.BackendServer 8765 stubs/backend/data/seed.json
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rules (all from the seed data): every request needs the API key and id of a seeded client; a
 * client with "app_disabled" refuses everything but its own record; an app older than the
 * client's "min_version_code" (header X-App-Version) gets 426; sign-in checks the password and
 * refuses an unverified account whose trial ("trial_expires_epoch") is over; everything outside
 * the public collections needs a valid session (header X-Session-Id).
 */
public final class BackendServer {

	public static final int DEFAULT_PORT = 8765;
	public static final String DEFAULT_SEED = "stubs/backend/data/seed.json";

	private final HttpServer server;
	final DataStore store;
	private MiddlewareHandler middleware;

	private BackendServer(HttpServer server, DataStore store) {
		this.server = server;
		this.store = store;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path seed = Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED);
		BackendServer backend = start(port, seed);
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.getPort() + "/api/");
	}

	/** Starts on the loopback interface with the default seed file (port 0 picks a free port). */
	public static BackendServer start(int port) throws IOException {
		return start(port, Paths.get(DEFAULT_SEED));
	}

	public static BackendServer start(int port, Path seed) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// The seed's links to the enrollment middleware and to the files (this server's /mw and /static) name the port it got.
		DataStore store = new DataStore(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)
				.replaceAll("127\\.0\\.0\\.1:" + DEFAULT_PORT + "/(mw|static)/", "127.0.0.1:" + server.getAddress().getPort() + "/$1/"));
		BackendServer backend = new BackendServer(server, store);
		server.createContext("/api/", backend::handle);
		backend.middleware = new MiddlewareHandler(store::isValidSession);
		server.createContext("/mw", backend.middleware);
		Path files = seed.toAbsolutePath().getParent().resolve("static");
		server.createContext("/static/", exchange -> serveFile(exchange, files));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return backend;
	}

	/** The enrollment middleware stand-in served under /mw. */
	public MiddlewareHandler middleware() {
		return middleware;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A file of the folder by its name (the last part of the path), 404 when there is none. */
	private static void serveFile(HttpExchange exchange, Path folder) throws IOException {
		Path name = Paths.get(exchange.getRequestURI().getPath()).getFileName();
		Path file = name == null ? null : folder.resolve(name.toString());
		byte[] bytes = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		if (bytes != null) exchange.getResponseHeaders().set("Content-Type", String.valueOf(URLConnection.guessContentTypeFromName(name.toString())));
		exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (bytes != null) out.write(bytes);
		}
	}

	/** An answer: status and JSON value (JSONObject or JSONArray) or text. */
	static final class Reply {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	/** Errors answer the bare reason as text (the app compares it, e.g. "account_data"). */
	static Reply error(int status, String reason) {
		return new Reply(status, reason);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = route(exchange);
		} catch (IllegalArgumentException | JSONException e) {
			reply = error(400, "bad_request");
		} catch (RuntimeException e) {
			reply = error(500, "server_error");
		}
		boolean text = reply.body instanceof String;
		boolean image = reply.body instanceof byte[];
		byte[] bytes = image ? (byte[]) reply.body : reply.body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", image ? "image/jpeg" : (text ? "text/plain" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Reply route(HttpExchange exchange) throws IOException, JSONException {
		String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
		String path = exchange.getRequestURI().getPath().substring("/api/".length());
		List<String> parts = new ArrayList<>();
		for (String p : path.split("/")) if (!p.isEmpty()) parts.add(URLDecoder.decode(p, StandardCharsets.UTF_8));
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		JSONObject body = null;
		if ("POST".equals(method) || "PUT".equals(method)) {
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
		}
		if (parts.isEmpty()) return error(404, "not_found");
		if ("GET".equals(method) && parts.size() == 3 && "uploaded_images".equals(parts.get(0)) && "data".equals(parts.get(2))) return Rules.imageData(this, parts.get(1));

		// client check: API key and client id must name one seeded client
		JSONObject client = store.find("clients", DataStore.asLong(exchange.getRequestHeaders().getFirst("X-Client-Id"), -1));
		String apiKey = exchange.getRequestHeaders().getFirst("X-Api-Key");
		if (client == null || apiKey == null || !apiKey.equals(client.opt("api_key"))) return error(401, "invalid_api_key");
		boolean isClientRead = "GET".equals(method) && parts.size() == 2 && "clients".equals(parts.get(0));
		if (DataStore.asBool(client.opt("app_disabled")) && !isClientRead) return error(403, "app_disabled");
		long appVersion = DataStore.asLong(exchange.getRequestHeaders().getFirst("X-App-Version"), -1);
		if (isClientRead) return readClient(client, "current".equals(parts.get(1)) ? String.valueOf(client.opt("id")) : parts.get(1), appVersion);
		if (appVersion >= 0 && appVersion < DataStore.asLong(client.opt("min_version_code"), 0)) return error(426, "update_required");

		String collection = parts.get(0);
		if ("sessions".equals(collection)) return sessions(method, parts, body, exchange);
		if ("users".equals(collection) && "POST".equals(method) && parts.size() == 1) return register(body);
		if ("password_resets".equals(collection) && "PUT".equals(method)) return store.findBy("users", "email", body.opt("email")) == null ? error(404, "not_found") : new Reply(200, new JSONObject().put("status", "sent"));

		JSONObject session = store.session(exchange.getRequestHeaders().getFirst("X-Session-Id"));
		boolean publicRead = "GET".equals(method) && store.isPublic(collection);
		// analytics: a device registers (and updates) its identifier and uploads its events with or
		// without a signed-in user
		boolean analyticsWrite = ("device_identifiers".equals(collection) && !"GET".equals(method)) || ("app_events".equals(collection) && "POST".equals(method));
		if (session == null && !publicRead && !analyticsWrite) return error(401, "invalid_session");
		long me = session == null ? -1 : DataStore.asLong(session.opt("user_id"), -1);
		Reply special = Rules.route(this, method, parts, query, body, me);
		if (special != null) return special;

		// users/me... stands for the signed-in user
		if ("users".equals(collection) && parts.size() >= 2 && "me".equals(parts.get(1))) {
			if (session == null) return error(401, "invalid_session");
			if (parts.size() == 3) return listOf(parts.get(2), query, me, true);
			parts.set(1, String.valueOf(me));
		}
		if ("fcm_registration_ids".equals(collection)) return fcm(method, parts, body, me);
		if ("campus_links".equals(collection) && parts.size() == 2 && "resolve".equals(parts.get(1)) && "GET".equals(method)) return resolveLink(query);
		if (!store.hasCollection(collection)) return error(404, "not_found");

		if (parts.size() == 1) {
			if ("GET".equals(method)) return listOf(collection, query, me, store.isPerUser(collection));
			if ("POST".equals(method)) return create(collection, body, me);
			return error(405, "method_not_allowed");
		}
		if (parts.size() == 2 && "current".equals(parts.get(1)) && "GET".equals(method)) {
			// the one item matching the query filters, e.g. app_configurations/current?school_id=1
			Reply list = listOf(collection, query, me, store.isPerUser(collection));
			JSONArray found = (JSONArray) list.body;
			return found.length() == 0 ? error(404, "not_found") : new Reply(200, found.get(0));
		}
		long id = DataStore.asLong(parts.get(1), -1);
		JSONObject item = store.find(collection, id);
		if (item == null) return error(404, "not_found");
		if (store.isPerUser(collection) && !analyticsWrite && DataStore.asLong(item.opt("user_id"), -2) != me) return error(404, "not_found");
		if ("users".equals(collection) && !"GET".equals(method) && id != me) return error(403, "forbidden");
		// an item with an author (user_id) is changed or removed by that author only
		boolean owned = item.has("user_id") && !"users".equals(collection);
		if (owned && !analyticsWrite && parts.size() == 2 && !"GET".equals(method) && DataStore.asLong(item.opt("user_id"), -2) != me) return error(403, "forbidden");
		if (parts.size() == 3) return action(collection, item, parts.get(2), method, body, query, me);
		switch (method) {
			case "GET":
				return new Reply(200, forUser(item, me));
			case "PUT":
				synchronized (store) {
					for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
						String key = keys.next();
						if (!"id".equals(key) && !Rules.isProtected(collection, key)) item.put(key, body.get(key));
					}
				}
				return new Reply(200, forUser(item, me));
			case "DELETE":
				store.remove(collection, id);
				Rules.removed(this, collection, item);
				return new Reply(204, "");
			default:
				return error(405, "method_not_allowed");
		}
	}

	/** The client record with the update flags worked out for the calling app's version. */
	private Reply readClient(JSONObject callingClient, String idText, long appVersion) throws JSONException {
		JSONObject client = store.find("clients", DataStore.asLong(idText, -1));
		if (client == null || client != callingClient) return error(404, "not_found");
		JSONObject out = visible(client);
		out.put("has_update", appVersion >= 0 && appVersion < DataStore.asLong(client.opt("latest_version_code"), 0));
		out.put("is_update_mandatory", appVersion >= 0 && appVersion < DataStore.asLong(client.opt("min_version_code"), 0));
		return new Reply(200, out);
	}

	private Reply sessions(String method, List<String> parts, JSONObject body, HttpExchange exchange) throws JSONException {
		if ("POST".equals(method) && parts.size() == 2 && "integration".equals(parts.get(1))) return Rules.integrationSession(this, body);
		if ("POST".equals(method) && parts.size() == 1) {
			JSONObject user = body.isNull("email") ? null : store.findBy("users", "email", body.get("email"));
			if (user == null || body.isNull("password") || !body.get("password").equals(user.opt("password"))) return error(401, "invalid_credentials");
			boolean verified = DataStore.asBool(user.opt("primary_email_verified"));
			if (!verified && !user.isNull("trial_expires_epoch") && DataStore.asLong(user.get("trial_expires_epoch"), 0) < System.currentTimeMillis() / 1000) return error(403, "account_unverified");
			JSONObject session = new JSONObject(store.createSession(user).toString());
			session.put("user", visible(user));
			return new Reply(201, session);
		}
		if ("DELETE".equals(method) && parts.size() == 2 && "current".equals(parts.get(1))) {
			String sessionId = exchange.getRequestHeaders().getFirst("X-Session-Id");
			if (!store.isValidSession(sessionId)) return error(401, "invalid_session");
			store.endSession(sessionId);
			return new Reply(200, new JSONObject());
		}
		return error(404, "not_found");
	}

	/** Creates an account; 409 when the e-mail is taken, 403 when the school allows other e-mail domains only. New accounts start unverified. */
	private Reply register(JSONObject body) throws JSONException {
		if (body.isNull("email") && body.has("integration_id")) return Rules.registerThroughIntegration(this, body);
		if (body.isNull("email") || body.isNull("password")) return error(400, "missing_fields");
		// the app reads the reason "email" on 409 (address taken) and 403 (domain not allowed)
		if (store.findBy("users", "email", body.get("email")) != null) return error(409, "email");
		JSONObject school = body.isNull("school_id") ? null : store.find("schools", DataStore.asLong(body.get("school_id"), -1));
		JSONArray suffixes = school == null ? null : school.optJSONArray("allowed_email_suffixes");
		if (suffixes != null && suffixes.length() > 0) {
			boolean allowed = false;
			for (int i = 0; i < suffixes.length(); i++) allowed |= body.getString("email").toLowerCase(Locale.ROOT).endsWith("@" + suffixes.getString(i).toLowerCase(Locale.ROOT));
			if (!allowed) return error(403, "email");
		}
		body.put("primary_email_verified", false);
		return new Reply(201, visible(store.insert("users", body)));
	}

	/** The campus link a deep-link path opens; 404 with the owning school's id as body when it belongs to another campus. */
	private Reply resolveLink(Map<String, String> query) throws JSONException {
		JSONObject link = query.get("path") == null ? null : store.findBy("campus_links", "path", query.get("path"));
		if (link == null) return error(404, "not_found");
		if (DataStore.asLong(link.opt("school_id"), -1) != DataStore.asLong(query.get("school_id"), -1)) return error(404, String.valueOf(link.opt("school_id")));
		return new Reply(200, visible(link));
	}

	private Reply fcm(String method, List<String> parts, JSONObject body, long me) throws JSONException {
		Object token = body == null || body.isNull("registration_id") ? null : body.get("registration_id");
		JSONObject existing = token == null ? null : store.findBy("fcm_registration_ids", "registration_id", token);
		if ("POST".equals(method) && parts.size() == 1) {
			if (token == null) return error(400, "missing_fields");
			if (existing != null) return error(409, "already_registered");
			return create("fcm_registration_ids", body, me);
		}
		if ("PUT".equals(method) && parts.size() == 1) {
			if (existing == null) return error(404, "not_found");
			synchronized (store) {
				for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
					String key = keys.next();
					existing.put(key, body.get(key));
				}
				existing.put("user_id", me);
			}
			return new Reply(200, visible(existing));
		}
		return error(405, "method_not_allowed");
	}

	Reply create(String collection, JSONObject item, long me) throws JSONException {
		item.remove("id");
		if (me >= 0 && (store.isPerUser(collection) || !item.has("user_id"))) item.put("user_id", me);
		item.put("added_time", System.currentTimeMillis() / 1000);
		Rules.created(this, collection, item, me);
		return new Reply(201, forUser(store.insert(collection, item), me));
	}

	/**
	 * A sub-action on one item: like (PUT {"liked":bool}), likers (GET, paged), flag (PUT); any
	 * other name (e.g. academic_accounts/3/course_sync) stores a request record on the item under
	 * that name, which GET reads back.
	 */
	private Reply action(String collection, JSONObject item, String name, String method, JSONObject body, Map<String, String> query, long me) throws JSONException {
		synchronized (store) {
			JSONArray old = item.optJSONArray("liker_ids");
			if ("like".equals(name) && "PUT".equals(method)) {
				JSONArray likers = new JSONArray();
				for (int i = 0; old != null && i < old.length(); i++) if (DataStore.asLong(old.get(i), -1) != me) likers.put(old.get(i));
				if (DataStore.asBool(body.opt("liked"))) likers.put(me);
				item.put("liker_ids", likers);
				item.put("likes", (long) likers.length());
				return new Reply(200, forUser(item, me));
			}
			if ("flag".equals(name) && "PUT".equals(method)) {
				if (item.optJSONArray("flagged_by") == null) item.put("flagged_by", new JSONArray());
				if (!DataStore.matches(item.get("flagged_by"), String.valueOf(me))) item.getJSONArray("flagged_by").put(me);
				return new Reply(200, forUser(item, me));
			}
			if ("likers".equals(name) && "GET".equals(method)) {
				int offset = (int) DataStore.asLong(query.get("offset"), 0);
				int limit = (int) DataStore.asLong(query.get("limit"), Integer.MAX_VALUE);
				JSONArray out = new JSONArray();
				for (int i = offset; old != null && i < old.length() && out.length() < limit; i++) {
					JSONObject user = store.find("users", DataStore.asLong(old.get(i), -1));
					if (user != null) out.put(visible(user));
				}
				return new Reply(200, out);
			}
			if ("GET".equals(method)) {
				Object state = item.opt(name);
				return state instanceof JSONObject ? new Reply(200, state) : error(404, "not_found");
			}
			JSONObject state = new JSONObject();
			state.put("status", "ok");
			state.put("requested_epoch", System.currentTimeMillis() / 1000);
			item.put(name, state);
			if ("users".equals(collection) || "user_sync".equals(name)) return new Reply(200, visible(item));
			return new Reply(200, state);
		}
	}

	/** The item as the given user sees it: user_like is 1 when they liked it, else -1. */
	JSONObject forUser(JSONObject item, long me) throws JSONException {
		JSONObject out = Rules.personal(this, visible(item), me);
		Object likers = out.remove("liker_ids");
		if (!JSONObject.NULL.equals(likers)) out.put("user_like", DataStore.matches(likers, String.valueOf(me)) ? 1L : -1L);
		out.remove("flagged_by");
		return out;
	}

	/** The items of a collection that pass the query filters, by offset and limit. */
	Reply listOf(String collection, Map<String, String> query, long me, boolean onlyMine) throws JSONException {
		if (!store.hasCollection(collection)) return error(404, "not_found");
		JSONArray out = new JSONArray();
		int offset = (int) DataStore.asLong(query.get("offset"), 0);
		int limit = (int) DataStore.asLong(query.get("limit"), Integer.MAX_VALUE);
		String search = query.get("search") != null ? query.get("search") : query.get("search_str");
		int seen = 0;
		for (JSONObject item : store.all(collection)) {
			if (onlyMine && !mine(item, me)) continue;
			if (!passes(item, query)) continue;
			if (search != null && !search.isEmpty() && !containsText(item, search.toLowerCase(Locale.ROOT))) continue;
			if (seen++ < offset) continue;
			if (out.length() >= limit) break;
			out.put(forUser(item, me));
		}
		return new Reply(200, out);
	}

	private static boolean mine(JSONObject item, long me) {
		if (DataStore.asLong(item.opt("user_id"), -2) == me) return true;
		return DataStore.matches(item.opt("user_ids"), String.valueOf(me));
	}

	private static boolean passes(JSONObject item, Map<String, String> query) {
		for (Map.Entry<String, String> q : query.entrySet()) {
			switch (q.getKey()) {
				case "offset": case "limit": case "search": case "search_str": case "from": case "to":
				case "include_suggested": case "configuration_key": case "attended": case "rated": case "viewer_id": case "tour_id":
					continue;
				case "other_user_id":
					if (!DataStore.matches(item.opt("user_ids"), q.getValue())) return false;
					continue;
				default:
					if (q.getKey().startsWith("exclude_")) {
						if (!q.getValue().isEmpty() && DataStore.matches(item.opt(q.getKey().substring("exclude_".length())), q.getValue())) return false;
					} else if (!DataStore.matches(item.opt(q.getKey()), q.getValue())) return false;
			}
		}
		return true;
	}

	private static boolean containsText(Object value, String text) {
		if (value instanceof String) return ((String) value).toLowerCase(Locale.ROOT).contains(text);
		if (value instanceof JSONObject) {
			for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) if (containsText(((JSONObject) value).opt(keys.next()), text)) return true;
		}
		if (value instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) value).length(); i++) if (containsText(((JSONArray) value).opt(i), text)) return true;
		}
		return false;
	}

	/** A copy without secrets (passwords, API keys). */
	static JSONObject visible(JSONObject item) throws JSONException {
		JSONObject copy = new JSONObject(item.toString());
		copy.remove("password");
		copy.remove("api_key");
		return copy;
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			query.put(key, value);
		}
		return query;
	}
}
