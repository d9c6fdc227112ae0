/*
 * STAND-IN: part of the small replacement for the app's REST backend (not the real service).
 * The rules that need more than the generic collection handling of BackendServer.
 */
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.BackendServer.Reply;

/**
 * Friends and blocking, group and channel membership, per-user settings on shared items
 * (user_settings), the inbox worked out from the chat messages, favourites and their order,
 * attendance scans and ratings, forms, search across collections, uploaded pictures, account
 * changes, and the counters of posts and comments.
 */
final class Rules {

	private Rules() {
	}

	/** Fields a PUT on the item itself may not change. */
	static boolean isProtected(String collection, String key) {
		switch (key) {
			case "user_id": case "liker_ids": case "likes": case "flagged_by": case "user_settings":
				return true;
			case "password": case "email": case "primary_email_verified": case "trial_expires_epoch": case "is_dev":
			case "jid": case "jid_pass": case "friend_ids": case "blocked_ids":
				return "users".equals(collection);
			default:
				return false;
		}
	}

	/** The answer for the requests these rules handle, null for the generic handling. */
	static Reply route(BackendServer server, String method, List<String> parts, Map<String, String> query, JSONObject body, long me) throws JSONException {
		DataStore store = server.store;
		String collection = parts.get(0);
		String second = parts.size() > 1 ? parts.get(1) : null;
		String third = parts.size() > 2 ? parts.get(2) : null;
		long id = second == null ? -1 : "me".equals(second) ? me : DataStore.asLong(second, -1);
		if (me < 0) return "search".equals(collection) && "GET".equals(method) ? search(server, query, me) : null;
		synchronized (store) {
			switch (collection) {
				case "users":
					return users(server, method, id, third, query, body, me);
				case "friend_requests":
					return friendRequests(server, method, id, third, query, body, me);
				case "social_groups":
					if (third == null) return null;
					JSONObject group = store.find("social_groups", id);
					if (group == null) return BackendServer.error(404, "not_found");
					if ("members".equals(third) && "GET".equals(method)) return usersIn(server, group.optJSONArray("user_ids"), query, me);
					if ("membership".equals(third) && "PUT".equals(method)) {
						if (body.has("member")) setMember(group, me, DataStore.asBool(body.opt("member")));
						body.remove("member");
						settings(group, me, body);
						return new Reply(200, server.forUser(group, me));
					}
					return null;
				case "social_post_categories":
					JSONObject category = store.find("social_post_categories", id);
					if (category == null || !"subscription".equals(third) || !"PUT".equals(method)) return null;
					settings(category, me, body);
					return new Reply(200, server.forUser(category, me));
				case "channels":
					if (second == null && "GET".equals(method) && query.containsKey("member_type")) {
						JSONArray out = new JSONArray();
						for (JSONObject channel : store.all("channels")) {
							if (DataStore.matches(channel.opt(query.get("member_type") + "_ids"), query.get("member_id"))) out.put(server.forUser(channel, me));
						}
						return new Reply(200, out);
					}
					if ("membership".equals(third) && "DELETE".equals(method)) {
						JSONObject channel = store.find("channels", id);
						if (channel == null) return BackendServer.error(404, "not_found");
						setMember(channel, me, false);
						return new Reply(204, "");
					}
					return null;
				case "channel_membership_requests":
					return channelRequests(server, method, id, third, body, me);
				case "user_inboxes":
					return "GET".equals(method) ? inboxes(server, second == null ? -1 : id, query, me) : null;
				case "user_chat_messages":
					if ("DELETE".equals(method) && second == null) {
						for (JSONObject message : store.all("user_chat_messages")) {
							if (DataStore.matches(message.opt("user_ids"), String.valueOf(me)) && DataStore.matches(message.opt("user_ids"), query.get("other_user_id"))) store.remove("user_chat_messages", message.getLong("id"));
						}
						return new Reply(204, "");
					}
					if ("GET".equals(method) && second == null && query.containsKey("other_user_id")) {
						Reply list = server.listOf("user_chat_messages", query, me, true);
						for (JSONObject message : store.all("user_chat_messages")) {
							if (DataStore.asLong(message.opt("to_user_id"), -1) == me && DataStore.matches(message.opt("user_ids"), query.get("other_user_id"))) message.put("is_read", true);
						}
						return list;
					}
					return null;
				case "user_favorites":
					if ("GET".equals(method) && second == null) return favorites(server, query, me);
					if ("PUT".equals(method) && "order".equals(second)) {
						JSONArray ids = body.getJSONArray("ids");
						for (int i = 0; i < ids.length(); i++) {
							JSONObject favorite = store.find("user_favorites", ids.getLong(i));
							if (favorite == null || DataStore.asLong(favorite.opt("user_id"), -1) != me) return BackendServer.error(404, "not_found");
							favorite.put("rank", i);
						}
						return favorites(server, new java.util.HashMap<String, String>(), me);
					}
					return null;
				case "attendance":
					return "PUT".equals(method) && second != null ? attend(server, second, body, me) : null;
				case "campus_service_providers":
					if ("GET".equals(method) && second == null && DataStore.asBool(query.get("attended"))) return attendedOnly(server, "campus_service_providers", "campus_service_provider", query, me);
					return "feedback".equals(third) ? feedback(server, collection, id, body, me) : null;
				case "user_events":
					// An orientation (user) event is a school calendar's event: read, listed as attended and rated under user_events.
					if (second == null ? DataStore.asBool(query.get("attended")) : store.find("user_events", id) == null && store.find("school_calendar_events", id) != null) {
						if ("GET".equals(method) && second != null && third == null) return new Reply(200, server.forUser(store.find("school_calendar_events", id), me));
						collection = "school_calendar_events";
					}
					// fall through
				case "events":
					if ("GET".equals(method) && second == null && DataStore.asBool(query.get("attended"))) return attendedOnly(server, collection, "events".equals(collection) ? "event" : "user_event", query, me);
					return "feedback".equals(third) && "PUT".equals(method) ? feedback(server, collection, id, body, me) : null;
				case "school_calendars":
					if (!"events".equals(third) || !"GET".equals(method)) return null;
					query.put("calendar_id", second);
					if (DataStore.asBool(query.get("attended"))) return attendedOnly(server, "school_calendar_events", "user_event", query, me);
					return server.listOf("school_calendar_events", query, me, false);
				case "form_responses":
					return forms(server, method, third != null ? third : second, id, body, me);
				case "academic_accounts":
					if ("course_sync".equals(third)) return courseSync(server, method, id, me);
					// the profile sync answers with the user the account belongs to
					if ("user_sync".equals(third) && "PUT".equals(method)) return new Reply(200, server.forUser(store.find("users", me), me));
					return "auth".equals(second) && "PUT".equals(method) ? linkAccount(server, body, me) : null;
				case "user_calendars":
					return third == null ? schoolCalendarsOfUser(server, method, id, query, body, me) : null;
				case "uploaded_images":
					if (!"POST".equals(method) || second != null) return null;
					Reply created = server.create("uploaded_images", body, me);
					JSONObject image = store.find("uploaded_images", ((JSONObject) created.body).getLong("id"));
					String url = "http://127.0.0.1:" + server.getPort() + "/api/uploaded_images/" + image.getLong("id") + "/data";
					image.put("image_url", url);
					image.put("image_thumb_url", url);
					JSONObject out = BackendServer.visible(image);
					out.remove("data");
					return new Reply(201, out);
				case "search":
					return "GET".equals(method) ? search(server, query, me) : null;
				default:
					return null;
			}
		}
	}

	// ---- users, friends, blocking, account ----

	private static Reply users(BackendServer server, String method, long id, String action, Map<String, String> query, JSONObject body, long me) throws JSONException {
		DataStore store = server.store;
		JSONObject user = store.find("users", id);
		JSONObject self = store.find("users", me);
		if (action == null) {
			if (!"DELETE".equals(method) || id != me) return null;
			// closing the account: sessions end, and with cascade what the user posted goes too
			store.remove("users", me);
			store.endSessionsOf(me);
			if (DataStore.asBool(query.get("cascade"))) {
				for (String name : store.names()) {
					if ("users".equals(name)) continue;
					for (JSONObject item : store.all(name)) if (DataStore.asLong(item.opt("user_id"), -2) == me) store.remove(name, item.getLong("id"));
				}
			}
			return new Reply(204, "");
		}
		if (user == null || self == null) return BackendServer.error(404, "not_found");
		switch (action + " " + method) {
			case "blocked_users GET":
				return usersIn(server, self.optJSONArray("blocked_ids"), query, me);
			case "friends GET":
				if (has(user.optJSONArray("blocked_ids"), me)) return new Reply(200, new JSONArray());
				return usersIn(server, user.optJSONArray("friend_ids"), query, me);
			case "password PUT":
				if (id != me) return BackendServer.error(403, "forbidden");
				if (body.isNull("password") || !String.valueOf(self.opt("password")).equals(body.opt("current_password"))) return BackendServer.error(403, "wrong_password");
				self.put("password", body.getString("password"));
				return new Reply(200, server.forUser(self, me));
			case "verification_link PUT":
				if (id != me) return BackendServer.error(403, "forbidden");
				JSONObject other = store.findBy("users", "email", body.opt("email"));
				if (other != null && other != self) return BackendServer.error(409, "email");
				JSONObject sent = new JSONObject().put("email", body.opt("email")).put("sent_epoch", System.currentTimeMillis() / 1000);
				self.put("verification_link", sent);
				return new Reply(200, sent);
			case "secondary_emails PUT":
			case "secondary_emails DELETE":
				if (id != me) return BackendServer.error(403, "forbidden");
				String email = "PUT".equals(method) ? body.optString("secondary_email", null) : query.get("secondary_email");
				if (email == null) return BackendServer.error(400, "missing_fields");
				JSONArray kept = new JSONArray();
				JSONArray emails = self.optJSONArray("secondary_emails");
				for (int i = 0; emails != null && i < emails.length(); i++) {
					if (!email.equalsIgnoreCase(emails.getJSONObject(i).optString("secondary_email"))) kept.put(emails.get(i));
				}
				if ("PUT".equals(method)) kept.put(new JSONObject().put("secondary_email", email).put("is_verified", false));
				self.put("secondary_emails", kept);
				return new Reply(200, server.forUser(self, me));
			case "unfriend PUT":
				remove(self, "friend_ids", id);
				remove(user, "friend_ids", me);
				return new Reply(200, server.forUser(user, me));
			case "block PUT":
				if (DataStore.asBool(body.opt("blocked"))) {
					add(self, "blocked_ids", id);
					remove(self, "friend_ids", id);
					remove(user, "friend_ids", me);
				} else {
					remove(self, "blocked_ids", id);
				}
				return new Reply(200, server.forUser(user, me));
			default:
				return null;
		}
	}

	private static Reply friendRequests(BackendServer server, String method, long id, String action, Map<String, String> query, JSONObject body, long me) throws JSONException {
		DataStore store = server.store;
		if ("POST".equals(method) && id < 0) {
			long to = DataStore.asLong(body.opt("to_user_id"), -1);
			JSONObject target = store.find("users", to);
			if (target == null || to == me) return BackendServer.error(404, "not_found");
			if (has(target.optJSONArray("friend_ids"), me)) return BackendServer.error(409, "already_friends");
			if (has(target.optJSONArray("blocked_ids"), me)) return BackendServer.error(403, "blocked");
			for (JSONObject request : store.all("friend_requests")) {
				if (DataStore.asLong(request.opt("from_user_id"), -1) == me && DataStore.asLong(request.opt("to_user_id"), -1) == to) return BackendServer.error(409, "already_requested");
			}
			JSONObject request = new JSONObject().put("from_user_id", me).put("to_user_id", to).put("user_ids", new JSONArray().put(me).put(to));
			JSONObject stored = (JSONObject) server.create("friend_requests", request, me).body;
			return new Reply(201, stored.put("other_user", BackendServer.visible(target)));
		}
		if ("GET".equals(method) && id < 0) {
			// the requests the user received, each with its sender
			JSONArray out = new JSONArray();
			int offset = (int) DataStore.asLong(query.get("offset"), 0), limit = (int) DataStore.asLong(query.get("limit"), Integer.MAX_VALUE), seen = 0;
			for (JSONObject request : store.all("friend_requests")) {
				if (DataStore.asLong(request.opt("to_user_id"), -1) != me) continue;
				if (query.containsKey("from_user_id") && !DataStore.matches(request.opt("from_user_id"), query.get("from_user_id"))) continue;
				if (seen++ < offset || out.length() >= limit) continue;
				JSONObject sender = store.find("users", DataStore.asLong(request.opt("from_user_id"), -1));
				out.put(BackendServer.visible(request).put("other_user", sender == null ? JSONObject.NULL : server.forUser(sender, me)));
			}
			return new Reply(200, out);
		}
		if ("answer".equals(action) && "PUT".equals(method)) {
			JSONObject request = store.find("friend_requests", id);
			if (request == null || DataStore.asLong(request.opt("to_user_id"), -1) != me) return BackendServer.error(404, "not_found");
			store.remove("friend_requests", id);
			boolean accept = DataStore.asBool(body.opt("accept"));
			if (accept) {
				long from = DataStore.asLong(request.opt("from_user_id"), -1);
				JSONObject sender = store.find("users", from);
				if (sender != null) {
					add(sender, "friend_ids", me);
					add(store.find("users", me), "friend_ids", from);
				}
			}
			return new Reply(200, new JSONObject().put("status", accept ? "accepted" : "declined"));
		}
		return null;
	}

	/** The users with the given ids, by offset and limit. */
	private static Reply usersIn(BackendServer server, JSONArray ids, Map<String, String> query, long me) throws JSONException {
		JSONArray out = new JSONArray();
		int offset = (int) DataStore.asLong(query.get("offset"), 0), limit = (int) DataStore.asLong(query.get("limit"), Integer.MAX_VALUE);
		for (int i = offset; ids != null && i < ids.length() && out.length() < limit; i++) {
			JSONObject user = server.store.find("users", ids.getLong(i));
			if (user != null) out.put(server.forUser(user, me));
		}
		return new Reply(200, out);
	}

	// ---- channels ----

	private static Reply channelRequests(BackendServer server, String method, long id, String action, JSONObject body, long me) throws JSONException {
		DataStore store = server.store;
		if ("POST".equals(method) && id < 0) {
			JSONObject channel = store.find("channels", DataStore.asLong(body.opt("channel_id"), -1));
			if (channel == null) return BackendServer.error(404, "not_found");
			if (!DataStore.asBool(channel.opt("is_private"))) {
				setMember(channel, me, true);
				return new Reply(200, new JSONObject().put("status", "joined"));
			}
			return new Reply(201, server.create("channel_membership_requests", new JSONObject().put("channel_id", channel.getLong("id")).put("type", "request"), me).body);
		}
		if ("answer".equals(action) && "PUT".equals(method)) {
			// an invitation sent to the user (user_id is the invited one)
			JSONObject request = store.find("channel_membership_requests", id);
			if (request == null || DataStore.asLong(request.opt("user_id"), -1) != me) return BackendServer.error(404, "not_found");
			store.remove("channel_membership_requests", id);
			boolean accept = DataStore.asBool(body.opt("accept"));
			JSONObject channel = store.find("channels", DataStore.asLong(request.opt("channel_id"), -1));
			if (accept && channel != null) setMember(channel, me, true);
			return new Reply(200, new JSONObject().put("status", accept ? "joined" : "declined"));
		}
		return null;
	}

	private static void setMember(JSONObject item, long me, boolean member) throws JSONException {
		if (member) add(item, "user_ids", me);
		else remove(item, "user_ids", me);
		if (item.has("member_count")) item.put("member_count", item.getJSONArray("user_ids").length());
	}

	// ---- inbox, favourites ----

	/** One inbox entry per other user the signed-in user exchanged messages with, latest first. */
	private static Reply inboxes(BackendServer server, long otherUserId, Map<String, String> query, long me) throws JSONException {
		DataStore store = server.store;
		List<JSONObject> inboxes = new ArrayList<>();
		for (JSONObject message : store.all("user_chat_messages")) {
			if (!DataStore.matches(message.opt("user_ids"), String.valueOf(me))) continue;
			long from = DataStore.asLong(message.opt("from_user_id"), -1);
			long other = from == me ? DataStore.asLong(message.opt("to_user_id"), -1) : from;
			JSONObject inbox = null;
			for (JSONObject candidate : inboxes) if (candidate.getLong("id") == other) inbox = candidate;
			if (inbox == null) {
				JSONObject otherUser = store.find("users", other);
				inbox = new JSONObject().put("id", other).put("other_user_id", other).put("num_unread", 0)
						.put("other_user", otherUser == null ? JSONObject.NULL : server.forUser(otherUser, me));
				inboxes.add(inbox);
			}
			if (message.optLong("time", 0) >= inbox.optLong("last_message_time", -1)) {
				inbox.put("last_message", message.optString("message", ""));
				inbox.put("last_message_is_image", message.optBoolean("has_image", false));
				inbox.put("last_message_time", message.optLong("time", 0));
			}
			if (from != me && !message.optBoolean("is_read", false)) inbox.put("num_unread", inbox.getInt("num_unread") + 1);
		}
		inboxes.sort((a, b) -> Long.compare(b.optLong("last_message_time"), a.optLong("last_message_time")));
		if (otherUserId >= 0) {
			for (JSONObject inbox : inboxes) if (inbox.getLong("id") == otherUserId) return new Reply(200, inbox);
			return BackendServer.error(404, "not_found");
		}
		JSONArray out = new JSONArray();
		int offset = (int) DataStore.asLong(query.get("offset"), 0), limit = (int) DataStore.asLong(query.get("limit"), Integer.MAX_VALUE);
		for (int i = offset; i < inboxes.size() && out.length() < limit; i++) out.put(inboxes.get(i));
		return new Reply(200, out);
	}

	/** The user's favourites in their order, each with its campus link; with include_suggested also the school's other links (id null). */
	private static Reply favorites(BackendServer server, Map<String, String> query, long me) throws JSONException {
		DataStore store = server.store;
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject favorite : store.all("user_favorites")) if (DataStore.asLong(favorite.opt("user_id"), -1) == me) mine.add(favorite);
		mine.sort((a, b) -> Long.compare(a.optLong("rank"), b.optLong("rank")));
		JSONArray out = new JSONArray();
		List<Long> linked = new ArrayList<>();
		for (JSONObject favorite : mine) {
			JSONObject copy = BackendServer.visible(favorite);
			JSONObject link = store.find("campus_links", favorite.optLong("obj_id", -1));
			if (link != null) copy.put("obj", BackendServer.visible(link));
			linked.add(favorite.optLong("obj_id", -1));
			out.put(copy);
		}
		if (DataStore.asBool(query.get("include_suggested"))) {
			JSONObject user = store.find("users", me);
			for (JSONObject link : store.all("campus_links")) {
				if (linked.contains(link.getLong("id")) || user == null || DataStore.asLong(link.opt("school_id"), -1) != DataStore.asLong(user.opt("school_id"), -2)) continue;
				out.put(new JSONObject().put("id", JSONObject.NULL).put("obj_type", 1).put("obj_id", link.getLong("id")).put("obj", BackendServer.visible(link)));
			}
		}
		return new Reply(200, out);
	}

	// ---- attendance and ratings ----

	private static final String[][] ATTENDANCE = {
			// path, collection holding the codes, parent field
			{"event", "events", "store_id"},
			{"user_event", "school_calendar_events", "calendar_id"},
			{"campus_service_provider", "campus_service_providers", "campus_service_id"}};

	/** A check-in by code: the item whose attendance_code it is gets a log entry for the user. */
	private static Reply attend(BackendServer server, String type, JSONObject body, long me) throws JSONException {
		DataStore store = server.store;
		for (String[] kind : ATTENDANCE) {
			if (!kind[0].equals(type)) continue;
			JSONObject item = store.findBy(kind[1], "attendance_code", body.opt("code"));
			if (item == null) return BackendServer.error(404, "invalid_code");
			long now = System.currentTimeMillis() / 1000;
			// A scan while checked in checks out. An event is attended once: after its check-out a
			// scan is refused, while a provider can be visited again.
			JSONObject open = null;
			for (JSONObject old : store.all("unified_attendance_logs")) {
				if (DataStore.asLong(old.opt("user_id"), -1) == me && type.equals(old.opt("attendance_type")) && old.optLong("related_obj_id", -1) == item.getLong("id")) open = old;
			}
			if (open != null && !open.has("checkout_epoch")) {
				open.put("checkout_epoch", now);
				return new Reply(200, scanReply(server, type, item, open, me));
			}
			if (open != null && !"campus_service_provider".equals(type)) return BackendServer.error(403, "attend verification - checked out");
			JSONObject related = new JSONObject().put("id", item.getLong("id")).put("parent_id", item.optLong(kind[2], 0));
			JSONObject log = new JSONObject().put("attendance_type", type).put("checkin_epoch", now).put("method", body.opt("method")).put("related_obj", related)
					.put("related_obj_id", item.getLong("id")).put("name", item.optString("title", item.optString("name", "")));
			if (item.has("store_id")) log.put("store_id", item.get("store_id"));
			JSONObject stored = (JSONObject) server.create("unified_attendance_logs", log, me).body;
			return new Reply(200, scanReply(server, type, item, stored, me));
		}
		return BackendServer.error(404, "not_found");
	}

	/** What a scan answers: the attended item (for a provider, the check-in) with the check-in and check-out times. */
	private static JSONObject scanReply(BackendServer server, String type, JSONObject item, JSONObject log, long me) throws JSONException {
		long checkOut = log.optLong("checkout_epoch", -1);
		if (!"campus_service_provider".equals(type)) {
			return server.forUser(item, me).put("check_in_time_epoch", log.optLong("checkin_epoch")).put("check_out_time_epoch", checkOut);
		}
		return new JSONObject().put("id", log.getLong("id")).put("campus_service_provider_id", item.getLong("id"))
				.put("provider_name", item.optString("provider_name", item.optString("name", ""))).put("check_in_time_epoch", log.optLong("checkin_epoch"))
				.put("check_out_time_epoch", checkOut);
	}

	/**
	 * The items of a collection the user checked in with (attendance logs of that type); with
	 * rated=false only those that have ended and that the user has not rated.
	 */
	private static Reply attendedOnly(BackendServer server, String collection, String type, Map<String, String> query, long me) throws JSONException {
		boolean unratedOnly = "false".equals(query.get("rated"));
		long now = System.currentTimeMillis() / 1000;
		List<Long> attended = new ArrayList<>();
		for (JSONObject log : server.store.all("unified_attendance_logs")) {
			if (DataStore.asLong(log.opt("user_id"), -1) == me && type.equals(log.opt("attendance_type"))) attended.add(log.optLong("related_obj_id", -1));
		}
		JSONArray all = (JSONArray) server.listOf(collection, query, me, server.store.isPerUser(collection)).body;
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			if (!attended.contains(item.getLong("id"))) continue;
			if ("campus_service_provider".equals(type)) {
				// A provider lists the user's check-ins with it; each check-in is rated on its own.
				JSONArray checkins = new JSONArray();
				boolean unrated = false;
				for (JSONObject log : server.store.all("unified_attendance_logs")) {
					if (DataStore.asLong(log.opt("user_id"), -1) != me || !type.equals(log.opt("attendance_type")) || log.optLong("related_obj_id", -1) != item.getLong("id")) continue;
					checkins.put(new JSONObject().put("verified_checkin_id", log.getLong("id")).put("check_in_time_epoch", log.optLong("checkin_epoch"))
							.put("check_out_time_epoch", log.optLong("checkout_epoch", -1)).put("user_rating_percent", log.optLong("user_rating_percent", -1))
							.put("user_feedback_text", log.opt("user_feedback_text")));
					unrated |= !log.has("user_rating_percent");
				}
				item.put("user_verified_checkins", checkins);
				if (unratedOnly && !unrated) continue;
			} else if (unratedOnly && (item.has("user_rating_percent") || item.optLong("end", 0) > now)) continue;
			out.put(item);
		}
		return new Reply(200, out);
	}

	/** The user's rating (a percent, 1..100) and comment of an item, kept for them. */
	private static Reply feedback(BackendServer server, String collection, long id, JSONObject body, long me) throws JSONException {
		JSONObject item = server.store.find(collection, id);
		if (item == null || (server.store.isPerUser(collection) && DataStore.asLong(item.opt("user_id"), -1) != me)) return BackendServer.error(404, "not_found");
		long rating = DataStore.asLong(body.opt("rating"), -1);
		// The app sends the rating as a percent of the scale (1..100).
		if (rating < 1 || rating > 100) return BackendServer.error(400, "bad_rating");
		if ("campus_service_providers".equals(collection)) {
			// A provider is rated per check-in: the rating goes on the user's check-in.
			JSONObject log = server.store.find("unified_attendance_logs", DataStore.asLong(body.opt("verified_checkin_id"), -1));
			if (log == null || DataStore.asLong(log.opt("user_id"), -1) != me) return BackendServer.error(404, "not_found");
			log.put("user_rating_percent", rating).put("user_feedback_text", body.opt("feedback"));
			Map<String, String> one = new java.util.HashMap<>();
			one.put("id", String.valueOf(id));
			JSONArray listed = (JSONArray) attendedOnly(server, collection, "campus_service_provider", one, me).body;
			return listed.length() == 0 ? BackendServer.error(404, "not_found") : new Reply(200, listed.getJSONObject(0));
		}
		settings(item, me, new JSONObject().put("user_rating_percent", rating).put("user_feedback_text", body.opt("feedback")));
		return new Reply(200, server.forUser(item, me));
	}

	// ---- forms ----

	private static Reply forms(BackendServer server, String method, String action, long responseId, JSONObject body, long me) throws JSONException {
		DataStore store = server.store;
		if (action == null && "POST".equals(method)) {
			long formId = DataStore.asLong(body.opt("form_id"), -1);
			JSONObject form = store.find("forms", formId);
			if (form == null) return BackendServer.error(404, "not_found");
			return server.create("form_responses", new JSONObject().put("form_id", formId).put("form_name", form.optString("name", ""))
					.put("collection_method", form.optInt("collection_method", 0)).put("form_block_response_list", new JSONArray()), me);
		}
		if (!"submit".equals(action) || !"POST".equals(method)) return null;
		// form_responses/{id}/submit: the user's own response, answered once
		JSONObject response = store.find("form_responses", responseId);
		JSONObject form = response == null || DataStore.asLong(response.opt("user_id"), -2) != me ? null : store.find("forms", DataStore.asLong(response.opt("form_id"), -1));
		if (form == null) return BackendServer.error(404, "not_found");
		if (response.optLong("response_completed_epoch", 0) > 0) return BackendServer.error(409, "already_submitted");
		JSONArray answers = body.optJSONArray("form_block_response_list");
		response.put("form_block_response_list", answers == null ? new JSONArray() : answers);
		response.put("response_completed_epoch", System.currentTimeMillis() / 1000);
		response.put("status", 1); // submitted: My form responses lists these
		if (answers != null && answers.length() > 0) response.put("terminal_form_block_id", answers.getJSONObject(answers.length() - 1).optLong("form_block_id"));
		JSONObject mine = form.optJSONObject("user_settings") == null ? null : form.getJSONObject("user_settings").optJSONObject(String.valueOf(me));
		settings(form, me, new JSONObject().put("user_response_count", (mine == null ? 0 : mine.optInt("user_response_count", 0)) + 1));
		return new Reply(200, new JSONObject().put("status", "submitted"));
	}

	// ---- sign-in through an integration, linked accounts ----

	/**
	 * A session for the user whose account at an integration of the school group has these
	 * credentials: 404 when no account has the username, 403 for a wrong password.
	 */
	static Reply integrationSession(BackendServer server, JSONObject body) throws JSONException {
		DataStore store = server.store;
		synchronized (store) {
			for (JSONObject account : store.all("academic_accounts")) {
				JSONObject integration = store.find("integrations", DataStore.asLong(account.opt("integration_id"), -1));
				JSONObject school = integration == null ? null : store.find("schools", DataStore.asLong(integration.opt("school_id"), -1));
				if (school == null || !DataStore.matches(school.opt("school_group_id"), String.valueOf(body.opt("school_group_id")))) continue;
				if (!String.valueOf(account.opt("username")).equalsIgnoreCase(String.valueOf(body.opt("username")))) continue;
				if (!String.valueOf(account.opt("password")).equals(String.valueOf(body.opt("password")))) return BackendServer.error(403, "invalid_credentials");
				JSONObject user = store.find("users", DataStore.asLong(account.opt("user_id"), -1));
				if (user == null) break;
				JSONObject session = new JSONObject(store.createSession(user).toString());
				return new Reply(201, session.put("user", BackendServer.visible(user)).put("academic_account", BackendServer.visible(account)));
			}
			return BackendServer.error(404, "not_found");
		}
	}

	/** A new account made from the user's credentials at an integration: the user and their linked account; 409 when the username is linked already. */
	static Reply registerThroughIntegration(BackendServer server, JSONObject body) throws JSONException {
		DataStore store = server.store;
		synchronized (store) {
			JSONObject integration = store.find("integrations", DataStore.asLong(body.opt("integration_id"), -1));
			if (integration == null || body.isNull("username") || body.isNull("password")) return BackendServer.error(400, "missing_fields");
			for (JSONObject account : store.all("academic_accounts")) {
				if (DataStore.asLong(account.opt("integration_id"), -1) == integration.getLong("id") && body.getString("username").equalsIgnoreCase(account.optString("username"))) return BackendServer.error(409, "username");
			}
			JSONObject user = store.insert("users", new JSONObject().put("school_id", body.opt("school_id")).put("username", body.getString("username"))
					.put("firstname", body.getString("username")).put("lastname", "").put("email", JSONObject.NULL).put("primary_email_verified", true)
					.put("secondary_emails", new JSONArray()).put("read_only_fields", new JSONArray()));
			store.insert("academic_accounts", new JSONObject().put("user_id", user.getLong("id")).put("integration_id", integration.getLong("id"))
					.put("username", body.getString("username")).put("password", body.getString("password")).put("status", 1));
			return new Reply(201, BackendServer.visible(user));
		}
	}

	/** Links (or updates) the user's account at the sign-in integration of a school. */
	private static Reply linkAccount(BackendServer server, JSONObject body, long me) throws JSONException {
		DataStore store = server.store;
		JSONObject integration = null;
		for (JSONObject candidate : store.all("integrations")) {
			if (DataStore.matches(candidate.opt("school_id"), String.valueOf(body.opt("school_id"))) && candidate.optBoolean("has_user_data", false)) integration = candidate;
		}
		if (integration == null) return BackendServer.error(404, "not_found");
		if (body.isNull("username") || body.isNull("password")) return BackendServer.error(400, "missing_fields");
		for (JSONObject account : store.all("academic_accounts")) {
			if (DataStore.asLong(account.opt("integration_id"), -1) != integration.getLong("id") || !String.valueOf(account.opt("username")).equalsIgnoreCase(body.getString("username"))) continue;
			if (DataStore.asLong(account.opt("user_id"), -1) != me) return BackendServer.error(409, "account_linked_elsewhere");
			account.put("password", body.getString("password"));
			return new Reply(200, BackendServer.visible(account));
		}
		return server.create("academic_accounts", new JSONObject().put("integration_id", integration.getLong("id")).put("username", body.getString("username"))
				.put("password", body.getString("password")).put("status", 1), me);
	}

	/**
	 * A school calendar as one of the user's calendars: listed with theirs once subscribed
	 * (user_ids), read, subscribed or unsubscribed (is_subscribed) and coloured (the user's own
	 * color) under its id. The user's own calendars keep the generic handling.
	 */
	private static Reply schoolCalendarsOfUser(BackendServer server, String method, long id, Map<String, String> query, JSONObject body, long me) throws JSONException {
		DataStore store = server.store;
		if (id < 0) {
			if (!"GET".equals(method)) return null;
			Reply own = server.listOf("user_calendars", query, me, true);
			for (JSONObject calendar : store.all("school_calendars")) {
				if (has(calendar.optJSONArray("user_ids"), me) && (query.get("type") == null || DataStore.matches(calendar.opt("type"), query.get("type")))) ((JSONArray) own.body).put(server.forUser(calendar, me));
			}
			return own;
		}
		JSONObject calendar = store.find("school_calendars", id), own = store.find("user_calendars", id);
		if (calendar == null || own != null && DataStore.asLong(own.opt("user_id"), -2) == me) return null;
		if ("PUT".equals(method)) {
			if (body.has("is_subscribed") && DataStore.asBool(body.opt("is_subscribed"))) add(calendar, "user_ids", me);
			else if (body.has("is_subscribed")) remove(calendar, "user_ids", me);
			if (body.has("color")) settings(calendar, me, new JSONObject().put("color", body.get("color")));
		} else if (!"GET".equals(method)) return null;
		return new Reply(200, server.forUser(calendar, me));
	}

	/**
	 * The course sync of an academic account: idle (status 0) until asked; asked (POST), the
	 * integration's courses are the user's and the account's last sync time moves on.
	 */
	private static Reply courseSync(BackendServer server, String method, long id, long me) throws JSONException {
		DataStore store = server.store;
		JSONObject account = store.find("academic_accounts", id);
		if (account == null || DataStore.asLong(account.opt("user_id"), -2) != me) return BackendServer.error(404, "not_found");
		if ("GET".equals(method)) return new Reply(200, new JSONObject().put("course_sync_status", 0));
		if (!"POST".equals(method)) return null;
		for (JSONObject course : store.all("school_courses")) {
			if (DataStore.asLong(course.opt("integration_id"), -1) == DataStore.asLong(account.opt("integration_id"), -2)) add(course, "user_ids", me);
		}
		account.put("last_successful_sync_time", System.currentTimeMillis() / 1000);
		return new Reply(200, new JSONObject().put("status", "started"));
	}

	// ---- search ----

	/** collection, obj_type, field with the name, field with the description */
	private static final String[][] SEARCHED = {
			{"campus_services", "campus_service", "name", "description"},
			{"events", "event", "title", "description"},
			{"job_listings", "job_listing", "title", "description"},
			{"campus_links", "campus_link", "name", "description"},
			{"stores", "store", "name", "description"},
			{"campus_pois", "campus_poi", "name", "short_name"},
			{"users", "user", "firstname", "lastname"},
			{"campus_wall_threads", "campus_thread", "message", "display_name"},
			{"campus_wall_comments", "campus_comment", "comment", "display_name"},
			{"social_group_threads", "group_thread", "message", "display_name"},
			{"social_group_comments", "group_comment", "comment", "display_name"},
			{"channel_posts", "channel_top_level_post", "message_json", "display_name"},
			{"channel_comments", "channel_sub_level_post", "message_json", "display_name"}};

	/** Items of the searched collections whose name or description contains the text, in the school. */
	private static Reply search(BackendServer server, Map<String, String> query, long me) throws JSONException {
		String text = query.get("search") == null ? "" : query.get("search").toLowerCase(Locale.ROOT);
		JSONArray out = new JSONArray();
		if (text.isEmpty()) return new Reply(200, out);
		for (String[] kind : SEARCHED) {
			if (me < 0 && !server.store.isPublic(kind[0])) continue;
			for (JSONObject item : server.store.all(kind[0])) {
				if (query.get("school_id") != null && item.has("school_id") && !DataStore.matches(item.opt("school_id"), query.get("school_id"))) continue;
				String name = textOf(item.opt(kind[2])), description = textOf(item.opt(kind[3]));
				if ("user".equals(kind[1])) name = name + " " + description;
				if (!name.toLowerCase(Locale.ROOT).contains(text) && !description.toLowerCase(Locale.ROOT).contains(text)) continue;
				out.put(new JSONObject().put("id", item.getLong("id")).put("obj_type", kind[1]).put("name", name).put("description", description)
						.put("img_url", item.optString("img_url", item.optString("logo_url", ""))));
			}
		}
		return new Reply(200, out);
	}

	private static String textOf(Object value) {
		if (value instanceof JSONObject) return ((JSONObject) value).optString("plain_text", "");
		return value == null || JSONObject.NULL.equals(value) ? "" : String.valueOf(value);
	}

	// ---- pictures ----

	static Reply imageData(BackendServer server, String idText) {
		JSONObject image = server.store.find("uploaded_images", DataStore.asLong(idText, -1));
		if (image == null || image.optString("data", "").isEmpty()) return BackendServer.error(404, "not_found");
		return new Reply(200, Base64.getDecoder().decode(image.optString("data")));
	}

	// ---- what creating and removing changes elsewhere ----

	/** collection of comments, its parent collection, the field naming the parent, the parent's counter */
	private static final String[][] COUNTED = {
			{"campus_wall_comments", "campus_wall_threads", "campus_thread_id", "comment_count"},
			{"social_group_comments", "social_group_threads", "group_thread_id", "comment_count"},
			{"social_group_sub_comments", "social_group_comments", "comment_id", "sub_comment_count"},
			{"channel_comments", "channel_posts", "channel_post_id", "num_direct_child_posts"}};

	private static final String[] POSTS = {"campus_wall_threads", "campus_wall_comments", "social_group_threads", "social_group_comments",
			"social_group_sub_comments", "channel_posts", "channel_comments"};

	/** Fills a new post with its author's name and picture and counts it on its parent; ranks a new favourite last. */
	static void created(BackendServer server, String collection, JSONObject item, long me) throws JSONException {
		DataStore store = server.store;
		for (String posts : POSTS) {
			if (!posts.equals(collection)) continue;
			JSONObject author = store.find("users", me);
			JSONObject store_ = "store".equals(item.opt("member_type")) ? store.find("stores", DataStore.asLong(item.opt("member_id"), -1)) : null;
			if (store_ != null) item.put("display_name", store_.optString("name")).put("avatar_thumb", store_.optString("logo_url", ""));
			else if (author != null) item.put("display_name", (author.optString("firstname", "") + " " + author.optString("lastname", "")).trim()).put("avatar_thumb", author.optString("avatar_thumb_url", ""));
			if (!item.has("school_id") && author != null) item.put("school_id", author.opt("school_id"));
			item.put("likes", 0).put("is_hidden", false).put("comment_count", 0);
			if (!item.has("image_list")) item.put("image_list", new JSONArray());
			// channel posts and comments carry their author as a community member
			if (collection.startsWith("channel_") && !item.has("member_info")) {
				item.put("member_info", new JSONObject().put("id", DataStore.asLong(item.opt("member_id"), me)).put("name", item.optString("display_name"))
						.put("image_url", item.optString("avatar_thumb")).put("image_thumb_url", item.optString("avatar_thumb")));
			}
			// a campus wall thread is shown under the category it was posted in
			if ("campus_wall_threads".equals(collection) && !item.has("post_type") && item.has("category_id")) item.put("post_type", item.get("category_id"));
		}
		for (String[] counted : COUNTED) {
			if (!counted[0].equals(collection)) continue;
			JSONObject parent = store.find(counted[1], DataStore.asLong(item.opt(counted[2]), -1));
			if (parent != null) parent.put(counted[3], parent.optInt(counted[3], 0) + 1);
			if (parent != null && "channel_posts".equals(counted[1])) parent.put("comment_count", parent.optInt("comment_count", 0) + 1);
		}
		if ("user_favorites".equals(collection)) {
			long rank = 0;
			for (JSONObject favorite : store.all("user_favorites")) if (DataStore.asLong(favorite.opt("user_id"), -1) == me) rank = Math.max(rank, favorite.optLong("rank", 0) + 1);
			item.put("rank", rank);
		}
	}

	/** Uncounts a removed comment on its parent, and removes the comments of a removed post. */
	static void removed(BackendServer server, String collection, JSONObject item) throws JSONException {
		DataStore store = server.store;
		for (String[] counted : COUNTED) {
			if (counted[0].equals(collection)) {
				JSONObject parent = store.find(counted[1], DataStore.asLong(item.opt(counted[2]), -1));
				if (parent != null) parent.put(counted[3], Math.max(0, parent.optInt(counted[3], 0) - 1));
				if (parent != null && "channel_posts".equals(counted[1])) parent.put("comment_count", Math.max(0, parent.optInt("comment_count", 0) - 1));
			}
			if (counted[1].equals(collection)) {
				for (JSONObject child : store.all(counted[0])) {
					if (DataStore.asLong(child.opt(counted[2]), -1) == item.getLong("id")) store.remove(counted[0], child.getLong("id"));
				}
			}
		}
	}

	// ---- what each user sees of a shared item ----

	/**
	 * Membership (is_member / is_subscribed from user_ids), the user's own settings of the item
	 * (user_settings), and for a user: friendship, blocking and pending requests with the
	 * signed-in user; chat credentials only to their owner.
	 */
	static JSONObject personal(BackendServer server, JSONObject out, long me) throws JSONException {
		JSONArray members = out.optJSONArray("user_ids");
		if (members != null) {
			out.put("is_member", has(members, me));
			out.put("is_subscribed", has(members, me));
		}
		JSONObject settings = (JSONObject) out.remove("user_settings");
		JSONObject mine = settings == null ? null : settings.optJSONObject(String.valueOf(me));
		if (mine != null) {
			for (Iterator<String> keys = mine.keys(); keys.hasNext(); ) {
				String key = keys.next();
				out.put(key, mine.get(key));
			}
		}
		// a channel's membership: the user's own role when the channel names one, else member (0) or none (-1)
		JSONObject membership = out.optJSONObject("membership_data");
		if (membership != null && members != null && !membership.has("role_type")) membership.put("role_type", has(members, me) ? 0 : -1);
		if (out.has("email") && out.has("firstname")) {
			long id = out.optLong("id", -1);
			JSONArray friends = (JSONArray) out.remove("friend_ids");
			JSONArray blocked = (JSONArray) out.remove("blocked_ids");
			if (id != me) {
				out.remove("jid_pass");
				out.remove("verification_link");
				JSONObject self = server.store.find("users", me);
				out.put("is_friend", has(friends, me));
				out.put("is_blocked", self != null && has(self.optJSONArray("blocked_ids"), id));
				boolean sent = false, received = false;
				for (JSONObject request : server.store.all("friend_requests")) {
					sent |= DataStore.asLong(request.opt("from_user_id"), -1) == me && DataStore.asLong(request.opt("to_user_id"), -1) == id;
					received |= DataStore.asLong(request.opt("from_user_id"), -1) == id && DataStore.asLong(request.opt("to_user_id"), -1) == me;
				}
				out.put("pending_friend_request_sent", sent);
				out.put("pending_friend_request_received", received);
			}
		}
		return out;
	}

	/** Keeps values for one user on a shared item. */
	private static void settings(JSONObject item, long me, JSONObject values) throws JSONException {
		if (item.optJSONObject("user_settings") == null) item.put("user_settings", new JSONObject());
		JSONObject all = item.getJSONObject("user_settings");
		if (all.optJSONObject(String.valueOf(me)) == null) all.put(String.valueOf(me), new JSONObject());
		JSONObject mine = all.getJSONObject(String.valueOf(me));
		for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
			String key = keys.next();
			mine.put(key, values.get(key));
		}
	}

	private static boolean has(JSONArray ids, long id) {
		return ids != null && DataStore.matches(ids, String.valueOf(id));
	}

	private static void add(JSONObject item, String field, long id) throws JSONException {
		if (item.optJSONArray(field) == null) item.put(field, new JSONArray());
		if (!has(item.getJSONArray(field), id)) item.getJSONArray(field).put(id);
	}

	private static void remove(JSONObject item, String field, long id) throws JSONException {
		JSONArray old = item.optJSONArray(field), kept = new JSONArray();
		for (int i = 0; old != null && i < old.length(); i++) if (DataStore.asLong(old.get(i), -1) != id) kept.put(old.get(i));
		item.put(field, kept);
	}
}
