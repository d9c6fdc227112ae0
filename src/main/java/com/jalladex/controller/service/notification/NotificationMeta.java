package com.jalladex.controller.service.notification;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.controller.service.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * What a push bundle (or the click intent built from it) is about. The bundle carries the tag
 * ("oll_notification_tag", a NotificationHelper.NotificationType name), the notification id
 * ("oll_notification_id") and, in "oll_intent_extra_data", a JSON object with the ids:
 * related_obj_id → {@link #itemId}, extra_obj_id → {@link #groupId}, user_id → {@link #entityId}
 * and an optional campus "link".
 */
public class NotificationMeta {

    /** Types that are opened even when no user is stored: campus announcements. */
    public static final Set<Integer> SUPPORTED_TYPES = Collections.singleton(301);

    /** Types whose notification also makes the service refresh the data the app listens to. */
    public static final Set<Integer> refreshCodes = new HashSet<>(Arrays.asList(-1, 1, 5, 201, 211));

    /** Types listed in the notification centre (wall activity, campus alerts, finances, academic). */
    public static final Set<Integer> NOTIFICATION_CENTER_NOTIFICATION_TYPES = new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 301, 302, 701));

    /** Academic types of the notification centre; the type table above has none of its own. */
    public static final Set<Integer> ACADEMIC_NOTIFICATION_TYPES = Collections.emptySet();

    /** Type code of each tag; the routing in AppController.handlePushMessage switches on it. */
    private static final Map<String, Integer> CODES = new HashMap<>();

    static {
        // Every key must be a NotificationHelper.NotificationType constant name, because
        // getNotificationTagByType passes it to valueOf.
        CODES.put("OTHER", -5);
        CODES.put("APP_ANNOUNCEMENT", -4);
        CODES.put("NEW_CHAT_MESSAGE", -1);
        CODES.put("APP_REMINDER_EVENT", -2);
        CODES.put("APP_REMINDER_TODO", -22);
        CODES.put("APP_REMINDER_EXAM", -23);
        CODES.put("APP_REMINDER_CAMPUS_EVENT", -24);
        CODES.put("NEW_CAMPUS_WALL_THREAD", 1);
        CODES.put("NEW_CAMPUS_WALL_COMMENT", 2);
        CODES.put("NEW_CAMPUS_WALL_THREAD_LIKE", 3);
        CODES.put("NEW_CAMPUS_WALL_COMMENT_LIKE", 4);
        CODES.put("NEW_SOCIAL_GROUP_THREAD", 5);
        CODES.put("NEW_SOCIAL_GROUP_COMMENT", 6);
        CODES.put("NEW_SOCIAL_GROUP_THREAD_LIKE", 7);
        CODES.put("NEW_SOCIAL_GROUP_COMMENT_LIKE", 8);
        CODES.put("CHANNEL_INVITATION", 101);
        CODES.put("CHANNEL_JOIN_REQUEST_ACCEPTED", 102);
        CODES.put("NEW_CHANNEL_TOP_LEVEL_POST", 110);
        CODES.put("NEW_CHANNEL_SUB_LEVEL_POST", 111);
        CODES.put("REACTION_TO_CHANNEL_TOP_LEVEL_POST", 112);
        CODES.put("REACTION_TO_CHANNEL_SUB_LEVEL_POST", 114);
        CODES.put("USER_FRIEND_REQUEST", 201);
        CODES.put("USER_SCHEDULE_REQUEST", 202);
        CODES.put("USER_FRIEND_REQUEST_ACCEPTED", 211);
        CODES.put("STORE_ANNOUNCEMENT", 301);
        CODES.put("USER_TARGETED_ANNOUNCEMENT", 302);
        CODES.put("CAMPUS_EVENT_NOTIFICATION", 401);
        CODES.put("CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION", 402);
        CODES.put("CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION", 403);
        CODES.put("CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION", 601);
        CODES.put("NEW_FINANCIAL_INFORMATION", 701);
    }

    @NonNull
    private final Bundle bundle;
    /**
     * The raw tag as sent, which may be null or a bare number.
     */
    @Nullable
    private final String tag;

    /** Type code of the tag, see {@link #getCode(String)}. */
    public final int type;
    /** Same value as {@link #type}, the name the model listeners read. */
    public final int code;
    /** related_obj_id: the item the notification is about (post, event, store item ...). */
    @Nullable
    public final Integer itemId;
    /** extra_obj_id: the item's parent (category, thread, group ...). */
    @Nullable
    public final Integer groupId;
    /** Same value as {@link #groupId}: the thread the wall tabs refresh. */
    @Nullable
    public final Integer objectId;
    /** user_id: the user the notification comes from or is about. */
    @Nullable
    public final Integer entityId;
    /** Same value as {@link #entityId}: the conversation partner the inbox refreshes. */
    @Nullable
    public final Integer targetId;
    /** The campus link to open (type 1101). */
    @Nullable
    public final CampusLink link;

    public NotificationMeta(@NonNull Bundle bundle) {
        this.bundle = bundle;
        this.tag = bundle.getString("oll_notification_tag");
        this.type = getCode(tag);
        this.code = type;

        // Missing or invalid JSON gives null data, and then every id below is null.
        JSONObject data = parseExtraData(bundle.getString("oll_intent_extra_data"));
        itemId = optInteger(data, "related_obj_id");
        groupId = optInteger(data, "extra_obj_id");
        objectId = groupId;
        entityId = optInteger(data, "user_id");
        targetId = entityId;
        link = parseLink(data);
    }

    /** The meta of an entry of the notification centre, as its push would have carried it. */
    public NotificationMeta(@NonNull UserNotification notification) {
        // The bundle built here has no notification id and no user_id, so getNotificationId and
        // entityId are both null.
        this(toBundle(notification));
    }

    /** The notification type named by a type code; OTHER for a code without a name. */
    @NonNull
    public static NotificationHelper.NotificationType getNotificationTagByType(int type) {
        // The values in CODES are all distinct, so at most one entry matches.
        for (Map.Entry<String, Integer> entry : CODES.entrySet()) {
            // valueOf throws if a key in CODES has no matching NotificationType constant.
            if (entry.getValue() == type) return NotificationHelper.NotificationType.valueOf(entry.getKey());
        }
        return NotificationHelper.NotificationType.OTHER;
    }

    @NonNull
    private static Bundle toBundle(@NonNull UserNotification notification) {
        Bundle bundle = new Bundle();
        // A type without a name keeps its number as the tag, which getCode parses back to the same
        // code.
        String tag = String.valueOf(notification.notification_type);
        for (Map.Entry<String, Integer> entry : CODES.entrySet()) {
            if (entry.getValue() == notification.notification_type) tag = entry.getKey();
        }
        bundle.putString("oll_notification_tag", tag);
        JSONObject data = new JSONObject();
        try {
            // A null related id is stored as JSON null, which optInteger reads back as null.
            data.put("related_obj_id", notification.related_obj_id == null ? JSONObject.NULL : notification.related_obj_id);
            data.put("extra_obj_id", notification.extra_obj_id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        bundle.putString("oll_intent_extra_data", data.toString());
        return bundle;
    }

    @NonNull
    public Bundle getBundle() {
        return bundle;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    /** Null when the bundle has no notification id; such a push is never shown. */
    @Nullable
    public Integer getNotificationId() {
        return getNotificationId(bundle);
    }

    @Nullable
    public static Integer getNotificationId(@Nullable Bundle bundle) {
        // containsKey is checked because getInt returns 0 for a missing key.
        if (bundle == null || !bundle.containsKey("oll_notification_id")) return null;
        return bundle.getInt("oll_notification_id");
    }

    /**
     * Type code of a tag. A tag that is no NotificationType name may be the code itself
     * (types without a name, e.g. 901 forms or 1101 campus links); anything else is -5, which
     * opens and logs nothing.
     */
    public static int getCode(@Nullable String tag) {
        if (tag == null) return -5;
        // A known name is looked up before any parsing, so a tag like "OTHER" never reaches
        // parseInt.
        Integer code = CODES.get(tag);
        if (code != null) return code;
        try {
            // trim lets a padded number such as " 901 " parse; the tag "1101" gives 1101.
            return Integer.parseInt(tag.trim());
        } catch (NumberFormatException e) {
            return -5;
        }
    }

    @Nullable
    public static String getCategory(@Nullable String tag) {
        int code = getCode(tag);
        // Checked in order: chat, then reminders, then the event range, then the social range.
        if (code == -1) return NotificationCompat.CATEGORY_MESSAGE;
        if (code == -2 || code == -22 || code == -23 || code == -24) return NotificationCompat.CATEGORY_REMINDER;
        // Codes 301, 302 and 701 fall in neither range, so they get the recommendation category.
        if (code >= 401 && code <= 601) return NotificationCompat.CATEGORY_EVENT;
        if (code >= 1 && code <= 211) return NotificationCompat.CATEGORY_SOCIAL;
        return NotificationCompat.CATEGORY_RECOMMENDATION;
    }

    /** One channel per tag, so the user can mute each kind separately. */
    @NonNull
    public static String getChannelId(@Nullable String tag) {
        // A null tag shares the OTHER channel.
        return tag == null ? "OTHER" : tag;
    }

    /** The tag in words, e.g. NEW_CHAT_MESSAGE → "New chat message". */
    @NonNull
    public static String getChannelName(@NonNull Context context, @Nullable String tag) {
        // Locale.US keeps the lower-casing the same under locales such as Turkish.
        String words = getChannelId(tag).replace('_', ' ').toLowerCase(Locale.US);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    @Nullable
    private static JSONObject parseExtraData(@Nullable String extraData) {
        if (extraData == null) return null;
        try {
            return new JSONObject(extraData);
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    private static Integer optInteger(@Nullable JSONObject data, @NonNull String key) {
        // isNull covers both a missing key and an explicit JSON null.
        if (data == null || data.isNull(key)) return null;
        try {
            // getInt accepts numeric strings; a value that is not a number gives null instead of
            // throwing.
            return data.getInt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    private static CampusLink parseLink(@Nullable JSONObject data) {
        JSONObject link = data == null ? null : data.optJSONObject("link");
        if (link == null) return null;
        try {
            // A malformed link is dropped rather than failing the whole meta.
            return new CampusLink(link);
        } catch (JSONException e) {
            return null;
        }
    }
}
