/*
 * Turns the app's page-level requests into REST calls on the web service caller held by a bound
 * REService, so pages never build paths or JSON bodies themselves. Most methods build a path plus
 * a query map or JSON body, name the expected resource or list type, and hand the asynchronous
 * answer straight to the given callback. A few chain two requests (loadClient, loadSchool,
 * getClientBySchoolId, putUserProfilePicture), fold an answer into one value (getBadgeCount,
 * getUnreadFlag), or copy a returned user into the session manager so other pages see the change.
 * bind must run before any request, because the request paths dereference the service it stores.
 */
package app.chat;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.school.cache.AppContext;

import com.jalladex.controller.service.REService;
import com.jalladex.studentlifemobileapi.SLMAPIBridge;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.Advisor;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.CampusServiceCategory;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProvider;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.jalladex.studentlifemobileapi.resource.CampusTour;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.CourseRosterItem;
import com.jalladex.studentlifemobileapi.resource.Deal;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.ExternalSession;
import com.jalladex.studentlifemobileapi.resource.FollettBookstore;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponseId;
import com.jalladex.studentlifemobileapi.resource.FriendRequest;
import com.jalladex.studentlifemobileapi.resource.Grade;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.JobListing;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolCampaign;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.SchoolTerm;
import com.jalladex.studentlifemobileapi.resource.Search;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.StoreAnnouncement;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.UserCurriculum;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.UserFinance;
import com.jalladex.studentlifemobileapi.resource.UserInbox;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;
import com.jalladex.studentlifemobileapi.resource.UserOnboarding;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.utils.tuple.Tuple3NN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.json;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.list;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.params;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.range;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.resource;

/**
 * The REST facade the pages call (AppController.getWebserviceAPISubController()): every call goes
 * through the service's {@link SLMAPIWebServiceCaller}, whose session is the signed-in user's.
 * List ranges written (start, end) are 1-based and inclusive.
 */
public class AccountService {

	/**
	 * Source of the school id, the selected persona and the user-data reload that several requests
	 * need; these are read from it at call time, so a school change shows up in the next request
	 * without rebinding.
	 */
	@NonNull private final AppController controller;
	/**
	 * Null until bind runs; caller(), the session-manager calls and getAllUserCalendars all
	 * dereference it, so any request made before bind ends in a NullPointerException.
	 */
	@Nullable private REService service;
	/**
	 * Handed out only through getAccount; setEnabled(false) and clear null it while the service
	 * stays, so requests made through caller() keep working after the bridge is released.
	 */
	@Nullable private SLMAPIBridge bridge;

	/** The model is not used: everything goes through the service's client. */
	AccountService(@NonNull AppController controller, @NonNull AppContext model) {
		// Only the controller is kept here; the service and bridge arrive later through bind,
		// which is why they start out null.
		this.controller = controller;
	}

	/** Takes the client (caller and bridge) the service holds. */
	void bind(@NonNull REService service) {
		// Stored before the bridge is read, because every request path reads the service on demand
		// rather than the bridge.
		this.service = service;
		// The bridge is read once here; after setEnabled(false) or clear, another bind is the only
		// way getAccount returns it again.
		this.bridge = service.getWsAPIBridge();
	}

	/** Called when the controller is torn down: false (the API may not be used any more) lets go of the bridge. */
	void setEnabled(boolean apiUsable) {
		// Only false has an effect: setEnabled(false) followed by setEnabled(true) still leaves
		// getAccount returning null until bind runs again.
		if (!apiUsable) bridge = null;
	}

	/** Lets go of the bridge after a full log-off, so nothing is saved for this account. */
	void clear() {
		// Unlike setEnabled this drops the bridge unconditionally; the service reference is kept,
		// so caller() can still reach the backend afterwards.
		bridge = null;
	}

	/** The bridge while this controller may use it, else null. */
	@Nullable
	public SLMAPIBridge getAccount() {
		// Null before bind and after setEnabled(false) or clear, so callers must check the result
		// before using it.
		return bridge;
	}

	@NonNull
	private SLMAPIWebServiceCaller caller() {
		// The caller is fetched from the service on each request instead of being cached in a
		// field, so whichever caller the service holds at that moment is used.
		return service.getWebServiceCaller();
	}

	/** Completes both callbacks (the second may be null) with the one result. */
	@NonNull
	private static <R extends AbstractResource> GetRequestCallBack<R> both(@NonNull final AbstractRequestCallBack<R> first, @Nullable final AbstractRequestCallBack<R> second) {
		// Wraps two callbacks in one GET callback so a single request can notify both;
		// asCurrentUser and getFavorites rely on it.
		return new GetRequestCallBack<R>() {
			@Override
			protected void requestResult(@NonNull SLMAPIRequestResult<R> result) {
				// The first callback always runs before the second, so in asCurrentUser the
				// session's user is already replaced when the page's own callback sees the answer.
				first.requestCompleted(result);
				// A null second callback is skipped, which lets methods such as
				// putCurrentUserSecondaryEmailRemove pass no listener of their own.
				if (second != null) second.requestCompleted(result);
			}
		};
	}

	/** The list of a GET as a plain list, null on failure. */
	private <T extends AbstractResource> void getList(@NonNull String path, @Nullable Map<String, ?> query, @NonNull Class<T> type, @Nullable final ResultCallback<List<T>> callback) {
		// list(type) tells the caller to parse a ResourcesListResource of that element type; only
		// its inner resourcesList is passed on to the callback.
		caller().get(path, query, list(type), new GetRequestCallBack<ResourcesListResource<T>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<T> result) {
				// A failed request gives a null result, which reaches the callback as null rather
				// than an empty list, so callers can tell a failure apart from a list with no
				// rows.
				ResultCallback.result(callback, result == null ? null : result.resourcesList);
			}
		});
	}

	/** The status of the request to the callback (-1 when no answer came). */
	@NonNull
	private static <R extends AbstractResource> PutRequestCallBack<R> status(@Nullable final ResultCallback2<Integer> callback) {
		// Adapter for requests whose callers want only the HTTP status, such as
		// putUserFavoritesOrder; the parsed resource is never needed there.
		return new PutRequestCallBack<R>() {
			@Override
			protected void requestResult(@Nullable R resource, int httpStatus, @Nullable String responseBody) {
				// The parsed resource and the response body are both dropped; a successful
				// reorder, for instance, hands the callback just its status code such as 200.
				ResultCallback2.result(callback, httpStatus);
			}
		};
	}

	@NonNull
	private static String encode(@NonNull Bitmap bitmap) {
		// The whole picture is held in memory twice: first as compressed JPEG bytes, then as their
		// Base64 string.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 85 on the 0 to 100 scale keeps the upload smaller than lossless formats;
		// any transparency is lost because JPEG has no alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		// NO_WRAP leaves out line breaks, so the encoded picture goes into the JSON "data" field
		// as one unbroken string.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	// ---- account ----

	/** Asks the backend to send a verification link to the (new) primary e-mail address. */
	public void updateEmail(@NonNull String email, @Nullable PutRequestCallBack<PlainTextResource> callback) {
		// The answer is read as plain text rather than as a User, so the session's current user is
		// not touched by this call.
		caller().put("users/me/verification_link", json("email", email), resource(PlainTextResource.class), callback);
	}

	public void requestPasswordReset(@NonNull String email, @Nullable PutRequestCallBack<PlainTextResource> callback) {
		// Only the address is sent and the answer is plain text; unlike the profile updates, no
		// session state changes here.
		caller().put("password_resets", json("email", email), resource(PlainTextResource.class), callback);
	}

	public void putCurrentPassword(@NonNull String newPassword, @NonNull String currentPassword, @Nullable PutRequestCallBack<User> callback) {
		// Both passwords travel in one body, the new one under "password"; the returned User goes
		// to the callback only and is not copied into the session.
		caller().put("users/me/password", json("password", newPassword, "current_password", currentPassword), resource(User.class), callback);
	}

	/** Closes the signed-in account; cascade also removes what the user posted. */
	public void closeAccount(@Nullable String reason, boolean cascade, @Nullable DeleteRequestCallBack<PlainTextResource> callback) {
		// The generic request is used so the reason and cascade flag can travel as parameters of a
		// DELETE; the null argument is the request body, which this call does not send.
		caller().request("DELETE", "users/me", params("reason", reason, "cascade", cascade), null, resource(PlainTextResource.class), callback);
	}

	// ---- profile ----

	private void putMe(@NonNull String field, @Nullable Object value, @Nullable PutRequestCallBack<User> callback) {
		// Each profile field is sent alone as a one-key body, and asCurrentUser copies the
		// answered user into the session before the caller's callback runs.
		caller().put("users/me", json(field, value), resource(User.class), asCurrentUser(callback));
	}

	/** The answer replaces the signed-in user, so the pages that show it see the change. */
	@NonNull
	private GetRequestCallBack<User> asCurrentUser(@Nullable AbstractRequestCallBack<User> callback) {
		// The inner callback only updates the session; both() then forwards the very same result
		// to the caller's callback, which may be null.
		return both(new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User user) {
				// A null user, meaning the request failed or gave nothing parsable, leaves the
				// session's current user as it was.
				if (user != null) service.getSessionManager().setCurrentUser(user);
			}
		}, callback);
	}

	public void updateFirstName(@Nullable String value, @Nullable PutRequestCallBack<User> callback) {
		// Sends "firstname" through putMe; the value is passed on as given, null included.
		putMe("firstname", value, callback);
	}

	public void updateLastName(@Nullable String value, @Nullable PutRequestCallBack<User> callback) {
		// Same shape as updateFirstName with the "lastname" key.
		putMe("lastname", value, callback);
	}

	public void updateLookingFor(@Nullable String value, @Nullable PutRequestCallBack<User> callback) {
		// Sends "looking_for" through putMe, so the session's user reflects the new value once the
		// answer arrives.
		putMe("looking_for", value, callback);
	}

	public void putCurrentUserSchoolPersonaId(int schoolPersonaId, @Nullable PutRequestCallBack<User> callback) {
		// Changes only the persona within the current school; putCurrentUserSchoolIdAndPersona is
		// the call that changes both together.
		putMe("school_persona_id", schoolPersonaId, callback);
	}

	/** Moves the user to another school with one of its personas. */
	public void putCurrentUserSchoolIdAndPersona(int schoolId, int schoolPersonaId, @Nullable PutRequestCallBack<User> callback) {
		// Both ids go in one body so school and persona change in a single request; unlike putMe,
		// the answer is not routed through asCurrentUser, so the session's user is not replaced
		// here.
		caller().put("users/me", json("school_id", schoolId, "school_persona_id", schoolPersonaId), resource(User.class), callback);
	}

	public void putCurrentUserNotifPrefGlobal(boolean value, @Nullable PutRequestCallBack<User> callback) {
		// The notification switches below each send one boolean under its own key and, through
		// putMe, refresh the session's user; they differ only in that key.
		putMe("global_notify", value, callback);
	}

	public void putCurrentUserNotifPrefCampusWall(boolean value, @Nullable PutRequestCallBack<User> callback) {
		putMe("campus_wall_notify", value, callback);
	}

	public void putCurrentUserNotifPrefGroupWall(boolean value, @Nullable PutRequestCallBack<User> callback) {
		putMe("group_wall_notify", value, callback);
	}

	public void putCurrentUserNotifPrefChat(boolean value, @Nullable PutRequestCallBack<User> callback) {
		putMe("chat_notify", value, callback);
	}

	public void putCurrentUserNotifPrefAnnouncements(boolean value, @Nullable PutRequestCallBack<User> callback) {
		putMe("announcement_notify", value, callback);
	}

	public void putCurrentUserReceiveSocialEmails(boolean value, @Nullable PutRequestCallBack<User> callback) {
		// An e-mail preference rather than a push switch, but sent and applied to the session the
		// same way as the notification flags.
		putMe("receive_app_social_emails", value, callback);
	}

	public void putCurrentUserSecondaryEmailAdd(@NonNull String email, @Nullable PutRequestCallBack<User> callback) {
		// Adding goes through asCurrentUser, so the session user's list of secondary addresses
		// follows the backend's answer.
		caller().put("users/me/secondary_emails", json("secondary_email", email), resource(User.class), asCurrentUser(callback));
	}

	public void putCurrentUserSecondaryEmailRemove(@NonNull String email) {
		// There is no callback parameter, so asCurrentUser(null) is the only listener and its sole
		// effect is refreshing the session's user; the address travels as a DELETE parameter.
		caller().request("DELETE", "users/me/secondary_emails", params("secondary_email", email), null, resource(User.class), asCurrentUser(null));
	}

	/**
	 * Uploads a picture; the returned image_url is what posts, messages and the profile then name.
	 * The numbers are sent as the callers give them.
	 */
	public void postImage(int type, @NonNull Bitmap bitmap, int subType, @Nullable PostRequestCallBack<UploadedImage> callback) {
		// type and subType go out exactly as given; encode turns the bitmap into a Base64 JPEG
		// under "data", so a large bitmap makes a correspondingly large request body.
		caller().post("uploaded_images", json("type", type, "sub_type", subType, "data", encode(bitmap)), resource(UploadedImage.class), callback);
	}

	// ---- other users, friends, blocking ----

	/** A user by id; the signed-in user's own answer also replaces the session's copy. */
	public void getUserFromId(int userId, @Nullable GetRequestCallBack<User> callback) {
		// The id is compared with the session's user id and only a match wraps the callback with
		// asCurrentUser: with a session id of 42, asking for user 42 refreshes the session copy,
		// asking for user 7 does not.
		caller().get("users/" + userId, null, resource(User.class), userId == service.getSessionManager().getUserId() ? asCurrentUser(callback) : callback);
	}

	public void searchUsers(@Nullable String query, @Nullable GetRequestCallBack<ResourcesListResource<User>> callback) {
		// The search text is passed to params as given, null included.
		caller().get("users", params("search", query), list(User.class), callback);
	}

	/** Friends of a user as seen by another (the signed-in one), range [start, end]. */
	public void getUserContacts(int userId, int viewerId, int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<User>> callback) {
		// range returns a mutable map, so viewer_id can be added to it and one query carries both
		// the window and the viewer.
		final Map<String, Object> query = range(start, end);
		query.put("viewer_id", viewerId);
		caller().get("users/" + userId + "/friends", query, list(User.class), callback);
	}

	public void getUsersFromSocialGroupId(int socialGroupId, int start, int count, @Nullable GetRequestCallBack<ResourcesListResource<User>> callback) {
		// The 1-based start becomes a 0-based offset and count is a size, not an end: start 1 with
		// count 20 gives offset 0 and limit 20, start 21 gives offset 20.
		caller().get("social_groups/" + socialGroupId + "/members", params("offset", start - 1, "limit", count), list(User.class), callback);
	}

	public void sendFriendRequest(int userId, @Nullable PostRequestCallBack<FriendRequest> callback) {
		// Only the target user's id is sent; the callback receives the created FriendRequest.
		caller().post("friend_requests", json("to_user_id", userId), resource(FriendRequest.class), callback);
	}

	/** The friend request a user sent to the signed-in one (a list of at most one). */
	public void getFriendRequestIncoming(int fromUserId, @Nullable GetRequestCallBack<ResourcesListResource<FriendRequest>> callback) {
		// Same endpoint as the range overload below, but filtered by sender instead of windowed.
		caller().get("friend_requests", params("from_user_id", fromUserId), list(FriendRequest.class), callback);
	}

	/** Friend requests the signed-in user received, range [start, end]. */
	public void getFriendRequestIncoming(int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<FriendRequest>> callback) {
		// No sender filter here, so the window runs over all received requests.
		caller().get("friend_requests", range(start, end), list(FriendRequest.class), callback);
	}

	public void putFriendRequest(int friendRequestId, boolean accept, @Nullable PutRequestCallBack<PlainTextResource> callback) {
		// true accepts and false declines; both go through the same answer sub-path.
		caller().put("friend_requests/" + friendRequestId + "/answer", json("accept", accept), resource(PlainTextResource.class), callback);
	}

	public void removeFriend(int userId, @Nullable PutRequestCallBack<User> callback) {
		// The path names the action, so the body is just an empty JSON object.
		caller().put("users/" + userId + "/unfriend", new JSONObject(), resource(User.class), callback);
	}

	public void blockUser(int userId, @Nullable PutRequestCallBack<User> callback) {
		// Blocking and unblocking share one path and differ only in the "blocked" flag.
		caller().put("users/" + userId + "/block", json("blocked", true), resource(User.class), callback);
	}

	public void putUserUnblock(int userId, @Nullable PutRequestCallBack<User> callback) {
		// Same path as blockUser, with "blocked" set to false.
		caller().put("users/" + userId + "/block", json("blocked", false), resource(User.class), callback);
	}

	public void getCurrentUserBlockList(@Nullable GetRequestCallBack<ResourcesListResource<User>> callback) {
		// No query is sent, so the answer is whatever the endpoint returns without paging
		// parameters.
		caller().get("users/me/blocked_users", null, list(User.class), callback);
	}

	// ---- posts: campus wall, social groups, channels ----

	/** A post body: the text as rich text under the given key, and the images. */
	@NonNull
	private static JSONObject postBody(@NonNull String textKey, @Nullable String text, @Nullable List<String> imageUrls, @NonNull Object... more) {
		// The image array is built first so that has_image can be derived from its length further
		// down.
		final JSONArray images = new JSONArray();
		if (imageUrls != null) {
			// Each URL fills both the full and the thumbnail field: a list holding "a.jpg" becomes
			// one entry whose image_url and image_thumb_url are both "a.jpg".
			for (String url : imageUrls) images.put(json("image_url", url, "image_thumb_url", url));
		}
		// The extra key/value pairs form the base object; a key among them equal to textKey,
		// "image_list" or "has_image" would be overwritten by the puts below.
		final JSONObject body = json(more);
		try {
			// A null text is sent as an empty string, wrapped under plain_text: with textKey
			// "message" and text null the body holds "message" as an object whose plain_text is
			// "".
			body.put(textKey, json("plain_text", text == null ? "" : text));
			body.put("image_list", images);
			// True only when at least one URL was given; a null or empty list gives false.
			body.put("has_image", images.length() > 0);
		} catch (JSONException e) {
			// JSONException is a checked exception; rethrowing it unchecked lets the many callers
			// build bodies inline without declaring it.
			throw new IllegalArgumentException(e);
		}
		return body;
	}

	public void getCampusWallThread(int threadId, @Nullable GetRequestCallBack<CampusWallThread> callback) {
		// Delegated to a ready-made caller method instead of a path built here.
		caller().getCampusWallThread(threadId, callback);
	}

	public void postCampusWallThread(int categoryId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PostRequestCallBack<CampusWallThread> callback) {
		// New threads carry their category in the body; edits through putCampusWallThreadContent
		// send only text and images.
		caller().post("campus_wall_threads", postBody("message", text, imageUrls, "category_id", categoryId), resource(CampusWallThread.class), callback);
	}

	public void putCampusWallThreadContent(int threadId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PutRequestCallBack<CampusWallThread> callback) {
		// The full text and image list are sent on every edit; no category is included.
		caller().put("campus_wall_threads/" + threadId, postBody("message", text, imageUrls), resource(CampusWallThread.class), callback);
	}

	public void postCampusWallComment(int threadId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PostRequestCallBack<CampusWallComment> callback) {
		// The thread is named by campus_thread_id in the body, not in the path.
		caller().post("campus_wall_comments", postBody("comment", text, imageUrls, "campus_thread_id", threadId), resource(CampusWallComment.class), callback);
	}

	public void getSocialGroupThread(int threadId, @Nullable GetRequestCallBack<SocialGroupThread> callback) {
		caller().getSocialGroupThread(threadId, callback);
	}

	/** Threads of a group (1-based page), optionally those containing a text. */
	public void getSocialGroupThreads(int socialGroupId, int page, int pageSize, @Nullable String search, @Nullable GetRequestCallBack<ResourcesListResource<SocialGroupThread>> callback) {
		caller().getSocialGroupThreads(socialGroupId, page, pageSize, search, callback);
	}

	public void postSocialGroupThread(int socialGroupId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PostRequestCallBack<SocialGroupThread> callback) {
		// group_id in the body ties the new thread to its group.
		caller().post("social_group_threads", postBody("message", text, imageUrls, "group_id", socialGroupId), resource(SocialGroupThread.class), callback);
	}

	public void putSocialGroupThread(int threadId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PutRequestCallBack<SocialGroupThread> callback) {
		caller().put("social_group_threads/" + threadId, postBody("message", text, imageUrls), resource(SocialGroupThread.class), callback);
	}

	/** Comments of a group thread (1-based page). */
	public void getSocialGroupThreadComments(int threadId, int page, int pageSize, @Nullable GetRequestCallBack<ResourcesListResource<SocialGroupComment>> callback) {
		caller().getSocialGroupThreadComments(threadId, page, pageSize, callback);
	}

	/** Comments on a group thread; the academic account is sent when the group belongs to one. */
	public void postSocialGroupThreadComment(@Nullable Integer academicAccountId, int threadId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PostRequestCallBack<SocialGroupComment> callback) {
		// academicAccountId may be null and is placed in the body as given alongside the thread
		// id.
		caller().post("social_group_comments", postBody("comment", text, imageUrls, "group_thread_id", threadId, "academic_account_id", academicAccountId), resource(SocialGroupComment.class), callback);
	}

	public void getSocialGroupCommentSubComments(int commentId, int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>> callback) {
		// range gives a mutable map, so comment_id joins the window in one query.
		final Map<String, Object> query = range(start, end);
		query.put("comment_id", commentId);
		caller().get("social_group_sub_comments", query, list(SocialGroupSubComment.class), callback);
	}

	public void getAllSocialGroupCommentSubComments(int commentId, @Nullable GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>> callback) {
		// No range here, so the same endpoint returns the comment's sub-comments in one request
		// without a window.
		caller().get("social_group_sub_comments", params("comment_id", commentId), list(SocialGroupSubComment.class), callback);
	}

	public void postSocialGroupThreadSubComment(@Nullable Integer academicAccountId, int commentId, @Nullable String text, @Nullable PostRequestCallBack<SocialGroupSubComment> callback) {
		// Sub-comments carry no images: postBody receives null URLs, so image_list is empty and
		// has_image false.
		caller().post("social_group_sub_comments", postBody("comment", text, null, "comment_id", commentId, "academic_account_id", academicAccountId), resource(SocialGroupSubComment.class), callback);
	}

	public void postChannelPostComment(int channelId, int postId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PostRequestCallBack<ChannelPost> callback) {
		// postId is sent as both channel_post_id and parent_post_id; the text key is message_json,
		// unlike "comment" on the walls, and the answer is parsed as a ChannelPost.
		caller().post("channel_comments", postBody("message_json", text, imageUrls, "channel_id", channelId, "channel_post_id", postId, "parent_post_id", postId), resource(ChannelPost.class), callback);
	}

	// ---- social groups and channels of the user ----

	public void getSocialGroups(@Nullable ResultCallback<List<SocialGroup>> callback) {
		// Unwrapped through getList, so the callback gets a plain list, or null when the request
		// failed.
		getList("users/me/social_groups", null, SocialGroup.class, callback);
	}

	public void getSocialGroup(int socialGroupId, @Nullable GetRequestCallBack<SocialGroup> callback) {
		// A single group by id, parsed as SocialGroup.
		caller().get("social_groups/" + socialGroupId, null, resource(SocialGroup.class), callback);
	}

	public void getSocialGroupByStoreId(int storeId, int type, @Nullable GetRequestCallBack<ResourcesListResource<SocialGroup>> callback) {
		// Both filters narrow the same social_groups listing that the calendar and course lookups
		// query.
		caller().get("social_groups", params("store_id", storeId, "type", type), list(SocialGroup.class), callback);
	}

	public void getSocialGroupByCalendarId(int calendarId, @Nullable GetRequestCallBack<ResourcesListResource<SocialGroup>> callback) {
		// Same listing as getSocialGroupByStoreId, filtered by calendar_id instead.
		caller().get("social_groups", params("calendar_id", calendarId), list(SocialGroup.class), callback);
	}

	/** Joins (true) or leaves a group; true to the callback when it worked. */
	public void actionSetSocialGroupMembership(int socialGroupId, boolean member, @Nullable final ResultCallback<Boolean> callback) {
		// Membership is a sub-resource of the group; the same path also carries the visibility and
		// notification settings under other keys.
		caller().put("social_groups/" + socialGroupId + "/membership", json("member", member), resource(SocialGroup.class), new PutRequestCallBack<SocialGroup>() {
			@Override
			protected void requestResult(@Nullable SocialGroup group) {
				// A failed PUT reports false at once and skips the reload.
				if (group == null) {
					ResultCallback.result(callback, false);
					return;
				}
				// the user's groups in the model follow the membership before the caller hears of it
				controller.getUserDataSync().loadSocialGroups(new ResultCallback<Void>() {
					// The reload's own outcome is not inspected: true is reported as soon as
					// loadSocialGroups calls back.
					@Override
					public void result(@Nullable Void done) {
						ResultCallback.result(callback, true);
					}
				});
			}
		});
	}

	public void updateGroupMembershipVisibility(int socialGroupId, boolean visible, @Nullable PutRequestCallBack<SocialGroup> callback) {
		// Same membership path as actionSetSocialGroupMembership, but only the
		// is_membership_visible key is sent.
		caller().put("social_groups/" + socialGroupId + "/membership", json("is_membership_visible", visible), resource(SocialGroup.class), callback);
	}

	public void putSocialGroupReceiveNotifications(int socialGroupId, boolean receive, @Nullable PutRequestCallBack<SocialGroup> callback) {
		// Same membership path, sending only receive_notification.
		caller().put("social_groups/" + socialGroupId + "/membership", json("receive_notification", receive), resource(SocialGroup.class), callback);
	}

	public void putSocialPostCategoryReceiveNotifications(int categoryId, boolean receive, @Nullable PutRequestCallBack<SocialPostCategory> callback) {
		// Post categories use a subscription sub-resource rather than a membership one.
		caller().put("social_post_categories/" + categoryId + "/subscription", json("receive_notification", receive), resource(SocialPostCategory.class), callback);
	}

	public void getSocialPostCategories(@Nullable GetRequestCallBack<ResourcesListResource<SocialPostCategory>> callback) {
		// The school id is read from the controller at call time.
		caller().get("social_post_categories", params("school_id", controller.getSchoolId()), list(SocialPostCategory.class), callback);
	}

	/** The channels of the signed-in user. */
	public void getChannels(@Nullable ResultCallback<List<Channel>> callback) {
		// Lists the signed-in user's own channels, unwrapped through getList.
		getList("users/me/channels", null, Channel.class, callback);
	}

	/** The channels a member (e.g. a store the user acts as) belongs to. */
	public void getChannels(@NonNull CommunityMemberInterface.UseAsMemberInfo member, @Nullable ResultCallback<List<Channel>> callback) {
		// The enum name is lower-cased with Locale.ROOT so the device locale cannot change
		// letters; under a Turkish default locale "I" would otherwise lower-case to a dotless ı.
		getList("channels", params("member_type", member.memberType.name().toLowerCase(java.util.Locale.ROOT), "member_id", member.memberId), Channel.class, callback);
	}

	/** One channel, with the signed-in user's membership in it. */
	public void getChannel(int channelId, @Nullable GetRequestCallBack<Channel> callback) {
		// A single channel by id, parsed as Channel.
		caller().get("channels/" + channelId, null, resource(Channel.class), callback);
	}

	/** The members of a channel. */
	public void getChannelMembers(int channelId, @Nullable ResultCallback<List<ChannelMember>> callback) {
		// Members come from a flat endpoint filtered by channel_id rather than a sub-path of the
		// channel.
		getList("channel_members", params("channel_id", channelId), ChannelMember.class, callback);
	}

	public void joinChannel(int channelId, @Nullable PostRequestCallBack<PlainTextResource> callback) {
		// Joining posts a membership request, not a membership; the answer is plain text.
		caller().post("channel_membership_requests", json("channel_id", channelId), resource(PlainTextResource.class), callback);
	}

	public void leaveChannel(int channelId, @Nullable DeleteRequestCallBack<ChannelMember> callback) {
		// Leaving deletes the membership sub-resource of the channel directly.
		caller().delete("channels/" + channelId + "/membership", resource(ChannelMember.class), callback);
	}

	public void cancelChannelMembershipRequest(int requestId, @Nullable DeleteRequestCallBack<ChannelMembershipRequest> callback) {
		// Cancels by the request's own id, not by the channel id.
		caller().delete("channel_membership_requests/" + requestId, resource(ChannelMembershipRequest.class), callback);
	}

	public void respondToChannelInvitation(int requestId, boolean approve, @Nullable PutRequestCallBack<PlainTextResource> callback) {
		// The approve flag travels as "accept", the same key friend request answers use.
		caller().put("channel_membership_requests/" + requestId + "/answer", json("accept", approve), resource(PlainTextResource.class), callback);
	}

	/** Invitations to channels waiting for the user's answer. */
	public void getMembershipRequests(@Nullable ResultCallback<List<ChannelMembershipRequest>> callback) {
		// Unwrapped through getList; a failure reaches the callback as null.
		getList("users/me/channel_membership_requests", null, ChannelMembershipRequest.class, callback);
	}

	// ---- inbox and chat ----

	public void getInboxPage(int offset, int limit, @Nullable GetRequestCallBack<ResourcesListResource<UserInbox>> callback) {
		// offset and limit go out unchanged, unlike the 1-based range lists elsewhere.
		caller().get("user_inboxes", params("offset", offset, "limit", limit), list(UserInbox.class), callback);
	}

	public void getInbox(int inboxId, @Nullable GetRequestCallBack<UserInbox> callback) {
		// A single inbox by id, parsed as UserInbox.
		caller().get("user_inboxes/" + inboxId, null, resource(UserInbox.class), callback);
	}

	/** Messages exchanged with another user, newest first, by offset and limit. */
	public void getChatMessages(int otherUserId, int offset, int limit, @Nullable GetRequestCallBack<ResourcesListResource<UserChatMessage>> callback) {
		// Same endpoint as getUserChatMessages, paged by offset and limit instead of a range.
		caller().get("user_chat_messages", params("other_user_id", otherUserId, "offset", offset, "limit", limit), list(UserChatMessage.class), callback);
	}

	/** Messages exchanged with another user, range [start, end]. */
	public void getUserChatMessages(int otherUserId, int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<UserChatMessage>> callback) {
		// range gives a mutable map, so other_user_id is added to the window before the request.
		final Map<String, Object> query = range(start, end);
		query.put("other_user_id", otherUserId);
		caller().get("user_chat_messages", query, list(UserChatMessage.class), callback);
	}

	public void deleteChatMessage(int messageId, @Nullable DeleteRequestCallBack<UserChatMessage> callback) {
		// Removes one message by its id in the path.
		caller().delete("user_chat_messages/" + messageId, resource(UserChatMessage.class), callback);
	}

	/** Removes the whole conversation with another user. */
	public void deleteChatWithUser(int otherUserId, @Nullable DeleteRequestCallBack<UserChatMessage> callback) {
		// No id in the path; other_user_id as a DELETE parameter names the whole conversation.
		caller().request("DELETE", "user_chat_messages", params("other_user_id", otherUserId), null, resource(UserChatMessage.class), callback);
	}

	/** The number of unread chat messages (0 when it cannot be read). */
	public void getBadgeCount(@NonNull final ResultCallback2<Integer> callback) {
		// One GET of user_inboxes with no query; only the inboxes that answer holds are counted.
		caller().get("user_inboxes", null, list(UserInbox.class), new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserInbox> inboxes) {
				// Starts at 0 so a failed request reports 0, the same as having nothing unread.
				int count = 0;
				// Sums num_unread over the inboxes: inboxes with 2, 0 and 5 unread give 7.
				if (inboxes != null) for (UserInbox inbox : inboxes.resourcesList) count += inbox.num_unread;
				// The callback is non-null, so it is called directly rather than through a helper.
				callback.result(count);
			}
		});
	}

	/** Whether friend requests wait for an answer. */
	public void getUnreadFlag(@Nullable final ResultCallback<Boolean> callback) {
		// limit 1 is enough because only whether the list is empty matters.
		caller().get("friend_requests", params("limit", 1), list(FriendRequest.class), new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<FriendRequest> requests) {
				// Three outcomes: true when at least one request came back, false when none did,
				// null when the request failed.
				ResultCallback.result(callback, requests == null ? null : !requests.resourcesList.isEmpty());
			}
		});
	}

	// ---- school, client, configuration ----

	/** True when the answer is the backend's refusal of a disabled app. */
	private static boolean isAppDisabled(int httpStatus, @Nullable String body) {
		// Both conditions must hold: 403 with the body "app_disabled" counts, while 403 with
		// another body, or another status with that body, does not.
		return httpStatus == 403 && "app_disabled".equals(body);
	}

	/**
	 * The client of the school (the override school, else the user's) with that school's
	 * integrations; a disabled app calls onDisabled instead, any other failure gives null.
	 */
	public void loadClient(@Nullable Integer overrideSchoolId, @Nullable Integer schoolId, @Nullable final ResultCallback<Void> onDisabled,
			@Nullable final ResultCallback<Pair<Client, List<IntegrationData>>> callback) {
		// The override wins: override 7 with school 3 gives 7, override null gives 3; only the
		// integrations request uses this id.
		final Integer usedSchoolId = overrideSchoolId != null ? overrideSchoolId : schoolId;
		// The client is fetched first and the integrations only after it arrived, so a failure
		// here stops the chain before the second request.
		caller().get("clients/current", null, resource(Client.class), new GetRequestCallBack<Client>() {
			@Override
			protected void requestResult(@Nullable final Client client, int httpStatus, @Nullable String body) {
				// A missing client is either a disabled app, reported through onDisabled, or any
				// other failure, reported as null to callback; exactly one of the two is told.
				if (client == null) {
					if (isAppDisabled(httpStatus, body)) ResultCallback.result(onDisabled, null);
					else ResultCallback.result(callback, null);
					return;
				}
				// The same disabled check is repeated on the second answer, since either request
				// can be refused.
				caller().get("integrations", params("school_id", usedSchoolId), list(IntegrationData.class), new GetRequestCallBack<ResourcesListResource<IntegrationData>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<IntegrationData> integrations, int httpStatus, @Nullable String body) {
						// When integrations fail for any other reason the callback gets null and
						// the client already fetched is dropped.
						if (integrations == null && isAppDisabled(httpStatus, body)) ResultCallback.result(onDisabled, null);
						else ResultCallback.result(callback, integrations == null ? null : new Pair<Client, List<IntegrationData>>(client, integrations.resourcesList));
					}
				});
			}
		});
	}

	/** A school with its personas; null on failure. */
	public void loadSchool(int schoolId, @Nullable final ResultCallback<Pair<School, List<SchoolPersona>>> callback) {
		// Two requests in sequence: the school, then its personas.
		getSchoolById(schoolId, new GetRequestCallBack<School>() {
			@Override
			protected void requestResult(@Nullable final School school) {
				if (school == null) {
					ResultCallback.result(callback, null);
					return;
				}
				// The persona request uses the id from the returned school, not the argument.
				getAllSchoolPersonas(school.id, new GetRequestCallBack<ResourcesListResource<SchoolPersona>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolPersona> personas) {
						// A failed persona request gives null, dropping the school that was
						// already fetched.
						ResultCallback.result(callback, personas == null ? null : new Pair<School, List<SchoolPersona>>(school, personas.resourcesList));
					}
				});
			}
		});
	}

	/** The personas of a school. */
	@SuppressWarnings("unchecked")
	public void getAllSchoolPersonas(int schoolId, @Nullable GetRequestCallBack<? extends ResourcesListResource> callback) {
		// The wildcard-typed callback is cast to the raw type to fit the caller's signature; the
		// unchecked warning is suppressed and nothing checks the element type here.
		caller().getSchoolPersonas(schoolId, (GetRequestCallBack) callback);
	}

	public void getSchoolById(int schoolId, @Nullable GetRequestCallBack<School> callback) {
		// Delegated to the caller's own school lookup.
		caller().getSchool(schoolId, callback);
	}

	/** Schools whose name contains the text. */
	public void getSchool(@Nullable String search, @Nullable GetRequestCallBack<ResourcesListResource<School>> callback) {
		// The search text goes out as given, null included.
		caller().get("schools", params("search", search), list(School.class), callback);
	}

	/** The school, its client and the school's integrations; null on failure. */
	public void getClientBySchoolId(final int schoolId, @Nullable final ResultCallback<Tuple3NN<Client, School, List<IntegrationData>>> callback) {
		// The school comes first because the client id needed next is read from it.
		caller().getSchool(schoolId, new GetRequestCallBack<School>() {
			@Override
			protected void requestResult(@Nullable final School school) {
				if (school == null) {
					ResultCallback.result(callback, null);
					return;
				}
				// The school's client_id and the argument schoolId go to fetchClientInfo with no
				// configuration key.
				caller().fetchClientInfo(school.client_id, schoolId, null, new ResultCallback<Pair<Client, List<IntegrationData>>>() {
					@Override
					public void result(@Nullable Pair<Client, List<IntegrationData>> info) {
						// The tuple orders client, school, integrations, which differs from the
						// order of the pair it is built from.
						ResultCallback.result(callback, info == null ? null : new Tuple3NN<Client, School, List<IntegrationData>>(info.getFirst(), school, info.getSecond()));
					}
				});
			}
		});
	}

	/** The app configuration of the user's school and persona, for a configuration key (sandbox). */
	public void loadAppConfiguration(@Nullable String configurationKey, @Nullable GetRequestCallBack<AppConfiguration> callback) {
		// The school comes from the controller and the persona from the settings manager, both
		// read at call time; configurationKey may be null.
		caller().get("app_configurations/current", params("school_id", controller.getSchoolId(), "school_persona_id", controller.getSettingsManager().getSelectedSchoolPersonaId(),
				"configuration_key", configurationKey), resource(AppConfiguration.class), callback);
	}

	public void getAppConfiguration(int schoolId, @Nullable Integer schoolPersonaId, @Nullable GetRequestCallBack<AppConfiguration> callback) {
		// Takes school and persona explicitly, unlike loadAppConfiguration, which reads them from
		// the controller.
		caller().getAppConfiguration(schoolId, schoolPersonaId, callback);
	}

	public void getOnboarding(@Nullable GetRequestCallBack<UserOnboarding> callback) {
		// The current user's onboarding, parsed as UserOnboarding.
		caller().get("user_onboardings/current", null, resource(UserOnboarding.class), callback);
	}

	public void getNotificationCategories(@Nullable GetRequestCallBack<ResourcesListResource<UserNotificationCategory>> callback) {
		// Scoped to the controller's school id at call time.
		caller().get("user_notification_categories", params("school_id", controller.getSchoolId()), list(UserNotificationCategory.class), callback);
	}

	// ---- favourites ----

	/**
	 * The user's favourites, with the suggested ones (id null) when asked; both callbacks get the
	 * result.
	 */
	public void getFavorites(boolean withSuggestions, @NonNull GetRequestCallBack<ResourcesListResource<UserFavorite>> callback,
			@Nullable GetRequestCallBack<ResourcesListResource<UserFavorite>> otherCallback) {
		// include_suggested carries withSuggestions; both() notifies callback first and then
		// otherCallback, which may be null.
		caller().get("user_favorites", params("include_suggested", withSuggestions), list(UserFavorite.class), both(callback, otherCallback));
	}

	public void postUserFavorite(@NonNull UserFavorite favorite, @Nullable PostRequestCallBack<UserFavorite> callback) {
		// Only obj_type and obj_id of the favourite go into the body; its other fields are not
		// sent.
		caller().post("user_favorites", json("obj_type", favorite.obj_type, "obj_id", favorite.obj_id), resource(UserFavorite.class), callback);
	}

	/** Posts the chosen favourites one after the other (off the UI thread); the callback then gets the user's favourites. */
	public void postUserFavorites(@NonNull final List<UserFavorite> favorites, @Nullable final PostRequestCallBack<ResourcesListResource<UserFavorite>> callback) {
		// A background thread is used because waitForRequestCompletion blocks; running this loop
		// on the UI thread would freeze it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (UserFavorite favorite : favorites) {
					// A fresh plain callback per post, used only to wait on.
					PostRequestCallBack<UserFavorite> posted = new PostRequestCallBack<UserFavorite>();
					postUserFavorite(favorite, posted);
					// Waiting makes the posts go one at a time in list order; an empty list goes
					// straight to the final GET.
					posted.waitForRequestCompletion();
				}
				// Fetched after every post has completed, without suggestions, so the list
				// reflects the favourites the backend accepted.
				caller().get("user_favorites", null, list(UserFavorite.class), callback);
			}
		}, "postUserFavorites").start();
	}

	/** Uploads the picture and makes it the signed-in user's profile picture; the callback gets true on success. */
	public void putUserProfilePicture(@NonNull Bitmap bitmap, boolean crop, @NonNull final ResultCallback2<Boolean> callback) {
		// The upload comes first; the profile changes only once the uploaded image's URLs are
		// known.
		postImage(1, bitmap, 0, new PostRequestCallBack<UploadedImage>() {
			@Override
			protected void requestResult(@Nullable UploadedImage image, int httpStatus, @Nullable String responseBody) {
				// A failed upload reports false and leaves the profile untouched.
				if (image == null) {
					callback.result(false);
					return;
				}
				// Both URLs from the upload go into one users/me PUT.
				caller().put("users/me", json("avatar_url", image.image_url, "avatar_thumb_url", image.image_thumb_url), resource(User.class), new PutRequestCallBack<User>() {
					@Override
					protected void requestResult(@Nullable User user, int status, @Nullable String body) {
						// The session is updated before the callback runs, so true means the
						// session already shows the new picture.
						if (user != null) service.getSessionManager().setCurrentUser(user);
						callback.result(user != null);
					}
				});
			}
		});
	}

	public void deleteUserFavorite(int favoriteId, @Nullable DeleteRequestCallBack<UserFavorite> callback) {
		// Removes one favourite by its id in the path.
		caller().delete("user_favorites/" + favoriteId, resource(UserFavorite.class), callback);
	}

	/** Puts the favourites in the given order; the status code to the callback (-1: no answer). */
	public void putUserFavoritesOrder(@NonNull List<Integer> favoriteIds, @Nullable ResultCallback2<Integer> callback) {
		// The ids go as a JSON array in the given order; the answer is parsed as a list, but
		// status() passes only the status code on.
		caller().put("user_favorites/order", json("ids", new JSONArray(favoriteIds)), list(UserFavorite.class), status(callback));
	}

	// ---- campus content ----

	public void getCampusLink(int campusLinkId, @Nullable GetRequestCallBack<CampusLink> callback) {
		// Delegated to the caller's own campus link lookup.
		caller().getCampusLink(campusLinkId, callback);
	}

	/** Campus links of the school by offset and limit, only the given ones when ids are given. */
	public void loadPage(int offset, int limit, @Nullable List<Integer> ids, @Nullable GetRequestCallBack<ResourcesListResource<CampusLink>> callback) {
		// ids may be null and is passed to params as given; offset and limit go out unchanged.
		caller().get("campus_links", params("school_id", controller.getSchoolId(), "id", ids, "offset", offset, "limit", limit), list(CampusLink.class), callback);
	}

	/** The campus link a deep-link path names; a 404 whose body is a number names the campus owning it. */
	public void resolveLink(@NonNull String path, @Nullable GetRequestCallBack<CampusLink> callback) {
		// The path and school id are sent as query parameters; telling a 404 with a numeric body
		// apart is left to the callback.
		caller().get("campus_links/resolve", params("path", path, "school_id", controller.getSchoolId()), resource(CampusLink.class), callback);
	}

	public void getSearchResults(@Nullable String query, @Nullable GetRequestCallBack<ResourcesListResource<Search>> callback) {
		// Scoped to the controller's school id at call time.
		caller().get("search", params("search", query, "school_id", controller.getSchoolId()), list(Search.class), callback);
	}

	public void getEvent(int eventId, @Nullable GetRequestCallBack<Event> callback) {
		// Delegated to the caller's own event lookup.
		caller().getEvent(eventId, callback);
	}

	/** Campus events, range [start, end], optionally those containing a text. */
	public void getCampusEvents(int start, int end, @Nullable String search, @Nullable GetRequestCallBack<ResourcesListResource<Event>> callback) {
		final Map<String, Object> query = range(start, end);
		query.put("school_id", controller.getSchoolId());
		// A null and an empty search are both left out of the query.
		if (search != null && !search.isEmpty()) query.put("search", search);
		caller().get("events", query, list(Event.class), callback);
	}

	public void getEventsForStoreId(int storeId, int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<Event>> callback) {
		// No school id is added; the store alone scopes the events.
		final Map<String, Object> query = range(start, end);
		query.put("store_id", storeId);
		caller().get("events", query, list(Event.class), callback);
	}

	public void getCampusJobListing(int jobListingId, @Nullable GetRequestCallBack<JobListing> callback) {
		// Single listing by id, delegated to the caller.
		caller().getJobListing(jobListingId, callback);
	}

	/** Job listings passing the filters, range [start, end]. */
	public void getCampusJobListing(int start, int end, @NonNull JobListingGetRequestParamSet filters, @Nullable GetRequestCallBack<ResourcesListResource<JobListing>> callback) {
		final Map<String, Object> query = range(start, end);
		// The filters are merged before school_id is put, so a school_id among the filters would
		// be replaced by the controller's value.
		query.putAll(filters.toQueryParams());
		query.put("school_id", controller.getSchoolId());
		caller().get("job_listings", query, list(JobListing.class), callback);
	}

	public void getStore(int storeId, @Nullable GetRequestCallBack<Store> callback) {
		// A single store by id, parsed as Store.
		caller().get("stores/" + storeId, null, resource(Store.class), callback);
	}

	/** Stores of a category (null or 0: all), range [start, end], optionally those containing a text. */
	public void getStores(@Nullable Integer categoryId, int start, int end, @Nullable String search, @Nullable GetRequestCallBack<ResourcesListResource<Store>> callback) {
		final Map<String, Object> query = range(start, end);
		query.put("school_id", controller.getSchoolId());
		// null and 0 both mean every category: a categoryId of 0 sends no category_id at all.
		if (categoryId != null && categoryId != 0) query.put("category_id", categoryId);
		// A null and an empty search are both left out.
		if (search != null && !search.isEmpty()) query.put("search", search);
		caller().get("stores", query, list(Store.class), callback);
	}

	/** Stores of the school by offset and limit, optionally those containing a text. */
	public void getStores(int offset, int limit, @Nullable String search, @Nullable GetRequestCallBack<ResourcesListResource<Store>> callback) {
		// An empty search is turned into null before it reaches params, matching the range
		// overload's treatment of empty text.
		caller().get("stores", params("school_id", controller.getSchoolId(), "search", search == null || search.isEmpty() ? null : search, "offset", offset, "limit", limit), list(Store.class), callback);
	}

	public void getStoreAnnouncements(int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> callback) {
		// No school or store filter is added to the window.
		caller().get("store_announcements", range(start, end), list(StoreAnnouncement.class), callback);
	}

	public void getDealById(int dealId, @Nullable GetRequestCallBack<Deal> callback) {
		// A single deal by id, parsed as Deal.
		caller().get("deals/" + dealId, null, resource(Deal.class), callback);
	}

	/** Deals of a store (null: of every store), range [start, end]. */
	public void getDeals(@Nullable Integer storeId, int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<Deal>> callback) {
		final Map<String, Object> query = range(start, end);
		query.put("school_id", controller.getSchoolId());
		// A null store id sends no store_id, so the window covers the deals of the whole school.
		if (storeId != null) query.put("store_id", storeId);
		caller().get("deals", query, list(Deal.class), callback);
	}

	public void getCampusService(int campusServiceId, @Nullable GetRequestCallBack<CampusService> callback) {
		// A single service by id, parsed as CampusService.
		caller().get("campus_services/" + campusServiceId, null, resource(CampusService.class), callback);
	}

	/** The campus service run by a store (the first one). */
	public void getCampusServiceByStoreId(int storeId, @Nullable GetRequestCallBack<CampusService> callback) {
		// The store goes as a query parameter on the current sub-path, not as part of the path.
		caller().get("campus_services/current", params("store_id", storeId), resource(CampusService.class), callback);
	}

	/** The given campus services. */
	public void getCampusServices(@NonNull List<Integer> ids, @Nullable GetRequestCallBack<ResourcesListResource<CampusService>> callback) {
		// The whole id list is passed as one parameter value.
		caller().get("campus_services", params("id", ids), list(CampusService.class), callback);
	}

	/** Campus services in (comma-separated) categories and not in others, range [start, end], optionally containing a text. */
	public void getCampusServices(@Nullable String includeCategories, @Nullable String excludeCategories, @Nullable String search, int start, int end,
			@Nullable GetRequestCallBack<ResourcesListResource<CampusService>> callback) {
		final Map<String, Object> query = range(start, end);
		query.put("school_id", controller.getSchoolId());
		// Both category strings are left out when null or empty.
		if (includeCategories != null && !includeCategories.isEmpty()) query.put("category_id", includeCategories);
		if (excludeCategories != null && !excludeCategories.isEmpty()) query.put("exclude_category_id", excludeCategories);
		// Unlike the category filters, search is added whenever it is non-null, so an empty string
		// is still sent.
		if (search != null) query.put("search", search);
		caller().get("campus_services", query, list(CampusService.class), callback);
	}

	public void getCampusServicesCategories(@Nullable GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> callback) {
		// Scoped to the controller's school id at call time.
		caller().get("campus_service_categories", params("school_id", controller.getSchoolId()), list(CampusServiceCategory.class), callback);
	}

	/** A place, with the stops of a tour when one is given. */
	/** The campus map's POI categories of the school. */
	public void getCampusPOICategories(@Nullable GetRequestCallBack<ResourcesListResource<CampusPOICategory>> callback) {
		// Scoped to the controller's school id at call time.
		caller().get("campus_poi_categories", params("school_id", controller.getSchoolId()), list(CampusPOICategory.class), callback);
	}

	public void getCampusPOI(int poiId, @Nullable Integer tourId, @Nullable GetRequestCallBack<CampusPOI> callback) {
		// tourId may be null and is passed to params as given.
		caller().get("campus_pois/" + poiId, params("tour_id", tourId), resource(CampusPOI.class), callback);
	}

	/** Places of the given (comma-separated) location types, range [start, end]. */
	public void getCampusPOIs(int start, int end, @Nullable String locationTypes, @Nullable GetRequestCallBack<ResourcesListResource<CampusPOI>> callback) {
		final Map<String, Object> query = range(start, end);
		query.put("school_id", controller.getSchoolId());
		// Added whenever non-null, so an empty string is still sent as location_type.
		if (locationTypes != null) query.put("location_type", locationTypes);
		caller().get("campus_pois", query, list(CampusPOI.class), callback);
	}

	public void getCampusTour(int tourId, @Nullable GetRequestCallBack<CampusTour> callback) {
		// A single tour by id, parsed as CampusTour.
		caller().get("campus_tours/" + tourId, null, resource(CampusTour.class), callback);
	}

	public void getCampusTours(int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<CampusTour>> callback) {
		final Map<String, Object> query = range(start, end);
		// The school id is added to the range map so the window covers only this school's tours.
		query.put("school_id", controller.getSchoolId());
		caller().get("campus_tours", query, list(CampusTour.class), callback);
	}

	public void getSchoolCampaign(int campaignId, @Nullable GetRequestCallBack<SchoolCampaign> callback) {
		// A single campaign by id, parsed as SchoolCampaign.
		caller().get("school_campaigns/" + campaignId, null, resource(SchoolCampaign.class), callback);
	}

	public void getSchoolCampaigns(int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<SchoolCampaign>> callback) {
		final Map<String, Object> query = range(start, end);
		// The school id is added to the range map so the window covers only this school's
		// campaigns.
		query.put("school_id", controller.getSchoolId());
		caller().get("school_campaigns", query, list(SchoolCampaign.class), callback);
	}

	public void postExternalSession(@Nullable PostRequestCallBack<ExternalSession> callback) {
		// Delegated to the caller, which builds the request itself.
		caller().postExternalSession(callback);
	}

	public void getFollettBookstore(int termId, @Nullable GetRequestCallBack<FollettBookstore> callback) {
		// The term goes as school_term_id on the current sub-path.
		caller().get("follett_bookstores/current", params("school_term_id", termId), resource(FollettBookstore.class), callback);
	}

	// ---- forms (the short names are the callers') ----

	/** The form of a form key. */
	public void b(@NonNull String formKey, @Nullable GetRequestCallBack<Form> callback) {
		// The key is sent as form_key on the current sub-path.
		caller().get("forms/current", params("form_key", formKey), resource(Form.class), callback);
	}

	/** Starts a response to a form. */
	public void b(int formId, @Nullable PostRequestCallBack<FormResponseId> callback) {
		// The answer's FormResponseId is the id that y and a expect afterwards.
		caller().post("form_responses", json("form_id", formId), resource(FormResponseId.class), callback);
	}

	/** The blocks of a form. */
	public void x(int formId, @Nullable GetRequestCallBack<ResourcesListResource<FormBlock>> callback) {
		// Blocks come from a flat endpoint filtered by form_id.
		caller().get("form_blocks", params("form_id", formId), list(FormBlock.class), callback);
	}

	/** The user's form responses, only those with the given status / owner when given. */
	public void getFormResponses(@Nullable Integer status, @Nullable Integer ownerId, @Nullable GetRequestCallBack<ResourcesListResource<FormResponse>> callback) {
		// status and ownerId may be null and are passed to params as given.
		caller().get("form_responses", params("status", status, "owner_id", ownerId), list(FormResponse.class), callback);
	}

	/** A response of the user (the id the start of a response gave). */
	public void y(int formResponseId, @Nullable GetRequestCallBack<FormResponse> callback) {
		// A single response by id in the path.
		caller().get("form_responses/" + formResponseId, null, resource(FormResponse.class), callback);
	}

	/** Submits the block answers of the user's open response (the id the start of a response gave). */
	public void a(int formResponseId, @NonNull List<FormBlockResponse> responses, @Nullable PostRequestCallBack<PlainTextResource> callback) {
		// The answers are serialized by AbstractResource.resourceListToJSONArray under
		// form_block_response_list and posted to the response's submit sub-path.
		caller().post("form_responses/" + formResponseId + "/submit", json("form_block_response_list", AbstractResource.resourceListToJSONArray(responses)), resource(PlainTextResource.class), callback);
	}

	// ---- sign-in, registration, academic accounts ----

	/** Signs in; the outcome reaches the session listeners. */
	public void logIn(@NonNull String email, @NonNull String password) {
		// There is no callback; the session manager reports the outcome.
		service.getSessionManager().logIn(email, password);
	}

	/** Signs in with the MD5 hex of the password (temporary passwords of new instructor accounts). */
	public void actionLoginMD5(@NonNull String email, @NonNull String password) {
		// The password is hashed with GeneralUtils.md5 and then sent through the same logIn as the
		// plain sign-in.
		service.getSessionManager().logIn(email, GeneralUtils.md5(password));
	}

	/**
	 * Signs in with the user's credentials at the sign-in integration of a school group. The
	 * callback gets the academic account (null on failure) and the status: 404 when no account
	 * is linked to these credentials yet, 403 for wrong credentials, -1 without an answer.
	 */
	public void actionLoginWithIntegrationToken(int schoolGroupId, @Nullable String username, @Nullable String password, @NonNull final ResultCallback2<Pair<AcademicAccount, Integer>> callback) {
		// The answer is parsed as a Session, and the raw body is read again below for the user and
		// the academic account.
		caller().post("sessions/integration", json("school_group_id", schoolGroupId, "username", username, "password", password), resource(Session.class), new PostRequestCallBack<Session>() {
			@Override
			protected void requestResult(@Nullable Session session, int httpStatus, @Nullable String body) {
				// Both start null so any failure along the way leaves the account null.
				AcademicAccount account = null;
				User user = null;
				try {
					// The body is parsed only when a session was parsed and a body is present.
					if (session != null && body != null) {
						JSONObject answer = new JSONObject(body);
						// Both nested objects are required: a missing "user" or "academic_account"
						// key throws JSONException and lands in the catch.
						user = new User(answer.getJSONObject("user"));
						account = new AcademicAccount(answer.getJSONObject("academic_account"));
					}
				} catch (JSONException e) {
					// A parse error drops the account; a user built before the error goes unused,
					// because the session starts only with an account.
					account = null;
				}
				// The session starts before the callback runs, so the callback already sees the
				// signed-in state.
				if (account != null) service.getSessionManager().startSession(session, user);
				// The status goes out whatever happened: wrong credentials give a pair of null and
				// 403.
				callback.result(new Pair<AcademicAccount, Integer>(account, httpStatus));
			}
		});
	}

	/** Creates an account with e-mail and password. */
	public void postCreateProfile(int schoolId, @NonNull String email, @NonNull String password, @Nullable String firstName, @Nullable String lastName, @Nullable PostRequestCallBack<User> callback) {
		// The e-mail sign-up; firstName and lastName may be null and are put into the body as
		// given.
		caller().post("users", json("school_id", schoolId, "email", email, "password", password, "firstname", firstName, "lastname", lastName), resource(User.class), callback);
	}

	/** Creates an account from the user's credentials at an integration of the school. */
	public void postCreateProfile(int schoolId, int integrationId, @NonNull String username, @NonNull String password, @Nullable PostRequestCallBack<User> callback) {
		// The integration sign-up sends integration credentials and no e-mail.
		caller().post("users", json("school_id", schoolId, "integration_id", integrationId, "username", username, "password", password), resource(User.class), callback);
	}

	/** Links the user's account at the school's sign-in integration. */
	public void addAcademicAccount(int schoolId, @NonNull String username, @NonNull String password, @Nullable PutRequestCallBack<AcademicAccount> callback) {
		// The credentials go in the body of a PUT to the auth sub-path; the answer is the linked
		// AcademicAccount.
		caller().put("academic_accounts/auth", json("school_id", schoolId, "username", username, "password", password), resource(AcademicAccount.class), callback);
	}

	// ---- courses, terms, grades, calendars, events ----

	public void getCurrentUserSchoolCourses(@Nullable GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		// Delegated to the caller's own course list.
		caller().getSchoolCourses(callback);
	}

	@SuppressWarnings("unchecked")
	public void getSchoolCourseById(int schoolCourseId, @Nullable GetRequestCallBack<?> callback) {
		// The wildcard callback is cast to the raw type to fit the caller's method; the unchecked
		// warning is suppressed.
		caller().getSchoolCourse(schoolCourseId, (GetRequestCallBack) callback);
	}

	public void searchSchoolCourses(@Nullable String query, @Nullable GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		// Delegated to the caller's own course search.
		caller().searchSchoolCourses(query, callback);
	}

	@SuppressWarnings("unchecked")
	public void getSchoolCourseRosters(int schoolCourseId, @Nullable GetRequestCallBack<?> callback) {
		// The answer is a list of CourseRosterItem even though the callback is typed with a
		// wildcard; the raw cast makes it fit.
		caller().get("course_roster_items", params("school_course_id", schoolCourseId), list(CourseRosterItem.class), (GetRequestCallBack) callback);
	}

	@SuppressWarnings("unchecked")
	public void getSocialGroupBySchoolCourseId(int schoolCourseId, @Nullable GetRequestCallBack<?> callback) {
		// The raw cast lets the wildcard callback receive a list of SocialGroup.
		caller().get("social_groups", params("school_course_id", schoolCourseId), list(SocialGroup.class), (GetRequestCallBack) callback);
	}

	public void getSchoolCourseAnnouncement(int announcementId, @Nullable GetRequestCallBack<SchoolCourseAnnouncement> callback) {
		// A single announcement by id, parsed as SchoolCourseAnnouncement.
		caller().get("school_course_announcements/" + announcementId, null, resource(SchoolCourseAnnouncement.class), callback);
	}

	/** Announcements of one course, range [start, end]. */
	public void getSchoolCourseAnnouncements(int schoolCourseId, int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>> callback) {
		final Map<String, Object> query = range(start, end);
		// range gives a mutable map, so the course id is added to the window.
		query.put("school_course_id", schoolCourseId);
		caller().get("school_course_announcements", query, list(SchoolCourseAnnouncement.class), callback);
	}

	/** Announcements of several courses, range [start, end]. */
	public void getSchoolCourseAnnouncements(@NonNull Collection<Integer> schoolCourseIds, int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>> callback) {
		final Map<String, Object> query = range(start, end);
		// The whole collection goes under the same key the single-course overload uses for one id.
		query.put("school_course_id", schoolCourseIds);
		caller().get("school_course_announcements", query, list(SchoolCourseAnnouncement.class), callback);
	}

	public void getCourseMaterialsByCodes(@NonNull Collection<String> courseCodes, @Nullable GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> callback) {
		// The codes collection is passed as one parameter value.
		caller().get("school_course_materials", params("course_code", courseCodes), list(SchoolCourseMaterial.class), callback);
	}

	public void getExamTimesByCourseIds(@NonNull Collection<Integer> schoolCourseIds, @Nullable GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> callback) {
		// The ids collection is passed as one parameter value.
		caller().get("school_course_exam_times", params("school_course_id", schoolCourseIds), list(SchoolCourseExamTime.class), callback);
	}

	public void searchExamTimes(@Nullable String query, @Nullable GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> callback) {
		// The search text goes out as given.
		caller().get("school_course_exam_times", params("search", query), list(SchoolCourseExamTime.class), callback);
	}

	public void getSchoolTerms(@Nullable GetRequestCallBack<ResourcesListResource<SchoolTerm>> callback) {
		// Scoped to the controller's school id at call time.
		caller().get("school_terms", params("school_id", controller.getSchoolId()), list(SchoolTerm.class), callback);
	}

	public void getGrades(@Nullable Collection<Integer> schoolCourseIds, @Nullable GetRequestCallBack<ResourcesListResource<Grade>> callback) {
		// schoolCourseIds may be null and is passed to the caller as given.
		caller().getGrades(schoolCourseIds, callback);
	}

	public void getUserEvent(int userEventId, @Nullable GetRequestCallBack<UserEvent> callback) {
		// Delegated to the caller's own user event lookup.
		caller().getUserEvent(userEventId, callback);
	}

	public void getUserEvents(@Nullable GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		// Delegated to the caller's own user event list.
		caller().getUserEvents(callback);
	}

	public void getAllUserCalendars(@Nullable GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		// Goes through the service's bridge rather than caller() or the bridge field, so it still
		// reaches the bridge after setEnabled(false) or clear.
		service.getWsAPIBridge().getAllUserCalendars(callback);
	}

	public void getUserCalendarFromId(int calendarId, @Nullable GetRequestCallBack<UserCalendar> callback) {
		// A single calendar by id, parsed as UserCalendar.
		caller().get("user_calendars/" + calendarId, null, resource(UserCalendar.class), callback);
	}

	/** The user's calendars of a type. */
	public void getUserCalendarsByType(int type, @Nullable GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		// The type goes as a query parameter on the user_calendars listing.
		caller().get("user_calendars", params("type", type), list(UserCalendar.class), callback);
	}

	/** The school's calendars of a type the user may subscribe to, range [start, end]. */
	public void getSchoolCalendars(int type, int start, int end, @Nullable GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		final Map<String, Object> query = range(start, end);
		// type and the controller's school id join the range map in one query.
		query.put("type", type);
		query.put("school_id", controller.getSchoolId());
		caller().get("school_calendars", query, list(UserCalendar.class), callback);
	}

	/** The events of a calendar (the user's or a school calendar). */
	public void getAllUserEventsForCalendarId(int calendarId, @Nullable GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		// The school_calendars path serves both user and school calendars.
		caller().get("school_calendars/" + calendarId + "/events", null, list(UserEvent.class), callback);
	}

	public void getUserCurriculum(int start, int end, int calendarId, @Nullable GetRequestCallBack<ResourcesListResource<UserCurriculum>> callback) {
		final Map<String, Object> query = range(start, end);
		// calendar_id is added to the range map.
		query.put("calendar_id", calendarId);
		caller().get("user_curricula", query, list(UserCurriculum.class), callback);
	}

	/** Advisors of the user for a term calendar, range [start, end]. */
	public void getAdvisors(int start, int end, int calendarId, @Nullable GetRequestCallBack<ResourcesListResource<Advisor>> callback) {
		final Map<String, Object> query = range(start, end);
		// calendar_id is added to the range map.
		query.put("calendar_id", calendarId);
		caller().get("advisors", query, list(Advisor.class), callback);
	}

	public void getUserFinance(@Nullable GetRequestCallBack<UserFinance> callback) {
		// The current user's finances, parsed as UserFinance.
		caller().get("user_finances/current", null, resource(UserFinance.class), callback);
	}

	// ---- attendance, check-ins, ratings ----

	/** Records attendance from a scanned or linked code (the code names the item). */
	public void putCampusServiceProviderScan(@NonNull AttendanceEntryInterface.AttendanceMethod method, @NonNull String code, @Nullable PutRequestCallBack<CampusServiceProviderScan> callback) {
		// The method goes as its getCode() value; the code is sent as scanned or linked.
		caller().put("attendance/campus_service_provider", json("method", method.getCode(), "code", code), resource(CampusServiceProviderScan.class), callback);
	}

	public void putUserEventAttendance(@NonNull AttendanceEntryInterface.AttendanceMethod method, @NonNull String code, @Nullable PutRequestCallBack<UserEvent> callback) {
		// Same shape as putCampusServiceProviderScan, on the user_event sub-path.
		caller().put("attendance/user_event", json("method", method.getCode(), "code", code), resource(UserEvent.class), callback);
	}

	public void putEventAttendance(@NonNull AttendanceEntryInterface.AttendanceMethod method, @NonNull String code, @Nullable PutRequestCallBack<Event> callback) {
		// Same shape again, on the event sub-path.
		caller().put("attendance/event", json("method", method.getCode(), "code", code), resource(Event.class), callback);
	}

	/** The user's check-ins, of one type (null: all), range [start, end], optionally containing a text. */
	public void getUnifiedAttendanceLog(@Nullable UnifiedAttendanceLog.UnifiedAttendanceLogType type, @Nullable String search, int start, int end,
			@Nullable GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> callback) {
		final Map<String, Object> query = range(start, end);
		// The type's resourcePath is what goes out as attendance_type.
		if (type != null) query.put("attendance_type", type.resourcePath);
		// Added whenever non-null, so an empty string is still sent.
		if (search != null) query.put("search", search);
		caller().get("unified_attendance_logs", query, list(UnifiedAttendanceLog.class), callback);
	}

	public void getAllAttendedEventsForStoreId(int storeId, @Nullable GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> callback) {
		// Filtered by store_id only, without a window.
		caller().get("unified_attendance_logs", params("store_id", storeId), list(UnifiedAttendanceLog.class), callback);
	}

	/** The providers of a service the user checked in with, with those check-ins. */
	public void getAllAttendedServiceProvidersByServiceId(int campusServiceId, @Nullable GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> callback) {
		// attended true limits the providers to those the user checked in with.
		caller().get("campus_service_providers", params("campus_service_id", campusServiceId, "attended", true), list(CampusServiceProvider.class), callback);
	}

	public void getAllAttendedUserEventsForCalendar(int calendarId, @Nullable GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		// The same events path as getAllUserEventsForCalendarId, with attended true added.
		caller().get("school_calendars/" + calendarId + "/events", params("attended", true), list(UserEvent.class), callback);
	}

	public void putEventAssessmentFeedback(int eventId, int rating, @Nullable String feedback, @Nullable PutRequestCallBack<Event> callback) {
		// rating and feedback go together in one body; feedback may be null.
		caller().put("events/" + eventId + "/feedback", json("rating", rating, "feedback", feedback), resource(Event.class), callback);
	}

	public void putUserEventAssessmentFeedback(int userEventId, int rating, @Nullable String feedback, @Nullable PutRequestCallBack<UserEvent> callback) {
		// Same body as putEventAssessmentFeedback, on the user event's feedback sub-path.
		caller().put("user_events/" + userEventId + "/feedback", json("rating", rating, "feedback", feedback), resource(UserEvent.class), callback);
	}

	public void putCampusServiceProviderFeedback(int providerId, int verifiedCheckinId, int rating, @Nullable String feedback, @Nullable PutRequestCallBack<CampusServiceProvider> callback) {
		// verified_checkin_id names which check-in with the provider the rating belongs to.
		caller().put("campus_service_providers/" + providerId + "/feedback", json("verified_checkin_id", verifiedCheckinId, "rating", rating, "feedback", feedback), resource(CampusServiceProvider.class), callback);
	}

	/** Ended events the user's attendance was verified at and that the user has not rated yet. */
	public void getAllEventVerifiedAttendedNotRated(@Nullable ResultCallback<List<Event>> callback) {
		// attended true and rated false select the events; the list is unwrapped through getList.
		getList("events", params("attended", true, "rated", false), Event.class, callback);
	}

	/** Ended user (orientation) events the user's attendance was verified at, not rated yet. */
	public void getAllUserEventVerifiedAttendedNotRated(@Nullable ResultCallback<List<UserEvent>> callback) {
		// The same filters on user_events.
		getList("user_events", params("attended", true, "rated", false), UserEvent.class, callback);
	}

	/** Service providers the user checked in with, with the check-ins not rated yet. */
	public void getAllServiceProviderFeedbackNotRated(@Nullable ResultCallback<List<CampusServiceProvider>> callback) {
		// The same filters on campus_service_providers.
		getList("campus_service_providers", params("attended", true, "rated", false), CampusServiceProvider.class, callback);
	}

	// ---- discussions: reading, likes, flags, removal ----

	/** Campus wall page (1-based); the search text is sent only when search is on. */
	public void getThreads(int page, int pageSize, @Nullable String searchQuery, @Nullable String wallSearchQuery, boolean searchEnabled,
			@Nullable GetRequestCallBack<ResourcesListResource<CampusWallThread>> callback) {
		// searchEnabled and both search strings are forwarded to the caller.
		caller().getThreads(page, pageSize, searchQuery, wallSearchQuery, searchEnabled, callback);
	}

	public void getThread(int threadId, @Nullable GetRequestCallBack<CampusWallThread> callback) {
		// Delegated to the caller's own thread lookup.
		caller().getThread(threadId, callback);
	}

	public void getComments(int threadId, int page, int pageSize, @Nullable GetRequestCallBack<ResourcesListResource<CampusWallComment>> callback) {
		// Delegated with a page number and page size.
		caller().getComments(threadId, page, pageSize, callback);
	}

	public void getCampusWallComment(int commentId, @Nullable GetRequestCallBack<CampusWallComment> callback) {
		caller().getCampusWallComment(commentId, callback);
	}

	public void getSocialGroupComment(int commentId, @Nullable GetRequestCallBack<SocialGroupComment> callback) {
		caller().getSocialGroupComment(commentId, callback);
	}

	public void getCampusWallThreadLikers(int threadId, int start, int end, @Nullable ResultCallback<List<CommunityMemberInterface>> callback) {
		// start and end are handed to the caller as given.
		caller().getCampusWallThreadLikers(threadId, start, end, callback);
	}

	public void getLikers(int commentId, int start, int end, @Nullable ResultCallback<List<CommunityMemberInterface>> callback) {
		caller().getLikers(commentId, start, end, callback);
	}

	public void getSocialGroupThreadLikers(int threadId, int start, int end, @Nullable ResultCallback<List<CommunityMemberInterface>> callback) {
		caller().getSocialGroupThreadLikers(threadId, start, end, callback);
	}

	public void getSocialGroupCommentLikers(int commentId, int start, int end, @Nullable ResultCallback<List<CommunityMemberInterface>> callback) {
		caller().getSocialGroupCommentLikers(commentId, start, end, callback);
	}

	public void getChannelPosts(int channelId, int page, int pageSize, @Nullable String search, @Nullable GetRequestCallBack<ResourcesListResource<ChannelPost>> callback) {
		// Delegated with page, size and optional search.
		caller().getChannelPosts(channelId, page, pageSize, search, callback);
	}

	/** Posts of every channel (1-based page number), optionally those containing a text. */
	public void getAllChannelPosts(int page, int pageSize, @Nullable String search, @Nullable GetRequestCallBack<ResourcesListResource<ChannelPost>> callback) {
		// page() builds the paging map, to which the search is then added.
		final Map<String, Object> query = SLMAPIWebServiceCaller.page(page, pageSize);
		// A null and an empty search are both left out.
		if (search != null && !search.isEmpty()) query.put("search", search);
		caller().get("channel_posts", query, list(ChannelPost.class), callback);
	}

	public void getChannelPost(int postId, @Nullable GetRequestCallBack<ChannelPost> callback) {
		// Delegated to the caller's own post lookup.
		caller().getChannelPost(postId, callback);
	}

	public void getChannelPostLikers(int channelId, int postId, int start, int end, @Nullable ResultCallback<List<CommunityMemberInterface>> callback) {
		caller().getChannelPostLikers(channelId, postId, start, end, callback);
	}

	public void getChannelComments(int channelId, int postId, int page, int pageSize, @Nullable GetRequestCallBack<ResourcesListResource<ChannelComment>> callback) {
		caller().getChannelComments(channelId, postId, page, pageSize, callback);
	}

	public void getCommentLikers(int channelId, int commentId, int start, int end, @Nullable ResultCallback<List<CommunityMemberInterface>> callback) {
		caller().getCommentLikers(channelId, commentId, start, end, callback);
	}

	/** Posts in a channel, as the user or as a member the user acts for (e.g. a store). */
	public void postChannelPost(int channelId, @Nullable CommunityMemberInterface.UseAsMemberInfo useAs, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PostRequestCallBack<ChannelPost> callback) {
		// With useAs null, member_type and member_id are both null and the post is made as the
		// user; otherwise the enum name is lower-cased with Locale.ROOT.
		caller().post("channel_posts", postBody("message_json", text, imageUrls, "channel_id", channelId,
				"member_type", useAs == null ? null : useAs.memberType.name().toLowerCase(java.util.Locale.ROOT), "member_id", useAs == null ? null : useAs.memberId), resource(ChannelPost.class), callback);
	}

	public void putChannelPost(int postId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PutRequestCallBack<ChannelPost> callback) {
		// Edits send the full text and image list under message_json.
		caller().put("channel_posts/" + postId, postBody("message_json", text, imageUrls), resource(ChannelPost.class), callback);
	}

	public void putCampusWallComment(int commentId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PutRequestCallBack<CampusWallComment> callback) {
		// Campus wall comments use the "comment" text key.
		caller().put("campus_wall_comments/" + commentId, postBody("comment", text, imageUrls), resource(CampusWallComment.class), callback);
	}

	public void putSocialGroupComment(int commentId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PutRequestCallBack<SocialGroupComment> callback) {
		// Group comments use the "comment" text key, like the campus wall.
		caller().put("social_group_comments/" + commentId, postBody("comment", text, imageUrls), resource(SocialGroupComment.class), callback);
	}

	public void putChannelComment(int commentId, @Nullable String text, @Nullable List<String> imageUrls, @Nullable PutRequestCallBack<ChannelComment> callback) {
		// Channel comments use message_json, like channel posts.
		caller().put("channel_comments/" + commentId, postBody("message_json", text, imageUrls), resource(ChannelComment.class), callback);
	}

	public void setCampusWallThreadLike(int threadId, boolean liked, @Nullable PutRequestCallBack<CampusWallThread> callback) {
		// Delegated with the liked flag as given.
		caller().setCampusWallThreadLike(threadId, liked, callback);
	}

	public void setLiked(int commentId, boolean liked, @Nullable PutRequestCallBack<CampusWallComment> callback) {
		caller().setLiked(commentId, liked, callback);
	}

	public void setSocialGroupThreadLike(int threadId, boolean liked, @Nullable PutRequestCallBack<SocialGroupThread> callback) {
		caller().setSocialGroupThreadLike(threadId, liked, callback);
	}

	public void setSocialGroupCommentLiked(int commentId, boolean liked, @Nullable PutRequestCallBack<SocialGroupComment> callback) {
		caller().setSocialGroupCommentLiked(commentId, liked, callback);
	}

	public void setChannelPostLike(int postId, boolean liked, @Nullable PutRequestCallBack<ChannelPost> callback) {
		// The liked flag goes in the body of a PUT to the post's like sub-path.
		caller().put("channel_posts/" + postId + "/like", json("liked", liked), resource(ChannelPost.class), callback);
	}

	public void setChannelCommentLike(int commentId, boolean liked, @Nullable PutRequestCallBack<ChannelComment> callback) {
		// Same shape as setChannelPostLike, on the comment's like sub-path.
		caller().put("channel_comments/" + commentId + "/like", json("liked", liked), resource(ChannelComment.class), callback);
	}

	public void flagChannelPost(int postId) {
		// No callback, so the outcome is not reported to the page.
		caller().flagChannelPost(postId);
	}

	public void removeComment(int commentId) {
		// No callback either; delegated to the caller as is.
		caller().removeComment(commentId);
	}

	public void deleteCampusWallThread(int threadId, @Nullable DeleteRequestCallBack<CampusWallThread> callback) {
		// Delegated to the caller's own delete for threads.
		caller().deleteCampusWallThread(threadId, callback);
	}

	public void deleteSocialGroupThread(int threadId, @Nullable DeleteRequestCallBack<SocialGroupThread> callback) {
		// Deleted by id in the path, parsed as SocialGroupThread.
		caller().delete("social_group_threads/" + threadId, resource(SocialGroupThread.class), callback);
	}

	public void deleteChannelPost(int postId, @Nullable DeleteRequestCallBack<ChannelPost> callback) {
		// Deleted by id in the path, parsed as ChannelPost.
		caller().delete("channel_posts/" + postId, resource(ChannelPost.class), callback);
	}

	/** Removes a comment of a thread (the thread's id first). */
	public void deleteCampusWallComment(int threadId, int commentId, @Nullable DeleteRequestCallBack<CampusWallComment> callback) {
		// The comment id is in the path and the thread id goes as a DELETE parameter through the
		// generic request.
		caller().request("DELETE", "campus_wall_comments/" + commentId, params("campus_thread_id", threadId), null, resource(CampusWallComment.class), callback);
	}

	public void deleteSocialGroupComment(int threadId, int commentId, @Nullable DeleteRequestCallBack<SocialGroupComment> callback) {
		// Same shape, with group_thread_id as the parameter.
		caller().request("DELETE", "social_group_comments/" + commentId, params("group_thread_id", threadId), null, resource(SocialGroupComment.class), callback);
	}

	public void deleteChannelComment(int postId, int commentId, @Nullable DeleteRequestCallBack<ChannelComment> callback) {
		// Same shape, with channel_post_id as the parameter.
		caller().request("DELETE", "channel_comments/" + commentId, params("channel_post_id", postId), null, resource(ChannelComment.class), callback);
	}

	// ---- other environments (dev console) ----

	public void fetchSchool(@NonNull String apiEnvUrl, @NonNull String apiKey, int schoolId, @Nullable GetRequestCallBack<School> callback) {
		// The environment URL and key are passed explicitly instead of coming from the signed-in
		// session.
		caller().fetchSchool(apiEnvUrl, apiKey, schoolId, callback);
	}

	public void fetchClientInfo(@Nullable Integer clientId, @Nullable Integer schoolId, @Nullable String configurationKey, @Nullable ResultCallback<Pair<Client, List<IntegrationData>>> callback) {
		// Delegated with all arguments, any of which may be null.
		caller().fetchClientInfo(clientId, schoolId, configurationKey, callback);
	}

	public void fetchSchoolPersonas(int schoolId, @Nullable ResultCallback2<Pair<SchoolPersona, List<SchoolPersona>>> callback) {
		// The result pairs one persona with the school's persona list, as the caller builds it.
		caller().fetchSchoolPersonas(schoolId, callback);
	}
}
