/*
 * Builds and posts Android notifications for push payloads and tracks which notification IDs are
 * shown under each tag so they can be cancelled later. showNotificationFromBundle reads a payload
 * through NotificationMeta and hands tag, ID and texts to showNotification. showNotification picks
 * an icon from the tag's code, attaches a click intent to MainActivity that carries tag, ID,
 * message and extra data, applies a sound or vibration policy, sets channel or priority, posts,
 * optionally asks the notification center to reload, and records the ID. The public getters read
 * those extras back from a click intent's bundle, and the cancel methods use the recorded IDs to
 * remove notifications per tag.
 */
package com.jalladex.controller.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dub.app.ou.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.ui.WhiteLabelConfig;
import app.branding.BrandingStore;

public class NotificationHelper {

    /**
     * Static registry from tag to the sorted IDs showNotification posted and cancelNotification
     * has not removed yet; it lasts as long as the process and is the only source for bulk
     * cancellation.
     */
    private static final Map<String, Set<Integer>> activeNotificationIds = new HashMap<>();

    /**
     * Constant names double as tag strings: showNotification compares tags with them for priority,
     * and cancelAllForService cancels by them.
     */
    public enum NotificationType {
        OTHER,
        APP_REMINDER_EVENT,
        APP_REMINDER_TODO,
        APP_REMINDER_EXAM,
        APP_REMINDER_CAMPUS_EVENT,
        NEW_CHAT_MESSAGE,
        APP_ANNOUNCEMENT,
        NEW_CAMPUS_WALL_THREAD,
        NEW_CAMPUS_WALL_COMMENT,
        NEW_CAMPUS_WALL_THREAD_LIKE,
        NEW_CAMPUS_WALL_COMMENT_LIKE,
        NEW_SOCIAL_GROUP_THREAD,
        NEW_SOCIAL_GROUP_COMMENT,
        NEW_SOCIAL_GROUP_THREAD_LIKE,
        NEW_SOCIAL_GROUP_COMMENT_LIKE,
        USER_FRIEND_REQUEST,
        USER_SCHEDULE_REQUEST,
        USER_FRIEND_REQUEST_ACCEPTED,
        STORE_ANNOUNCEMENT,
        USER_TARGETED_ANNOUNCEMENT,
        CAMPUS_EVENT_NOTIFICATION,
        CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
        CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,
        CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
        NEW_FINANCIAL_INFORMATION,
        CHANNEL_INVITATION,
        CHANNEL_JOIN_REQUEST_ACCEPTED,
        NEW_CHANNEL_TOP_LEVEL_POST,
        NEW_CHANNEL_SUB_LEVEL_POST,
        REACTION_TO_CHANNEL_TOP_LEVEL_POST,
        REACTION_TO_CHANNEL_SUB_LEVEL_POST,
    }

    /** In millis */
    private static long lastNotificationTime = 0;

    @Nullable
    public static Integer getNotificationId(@Nullable final Bundle bundle) {
        // The key strings here must match the extras showNotification puts on the click intent.
        return getIntegerExtra(bundle, "oll_notification_id");
    }
    @Nullable
    public static String getNotificationTag(@Nullable final Bundle bundle) {
        return getStringExtra(bundle, "oll_notification_tag");
    }
    @Nullable
    public static String getExtraData(@Nullable final Bundle bundle) {
        return getStringExtra(bundle, "oll_intent_extra_data");
    }
    @Nullable
    private static String getMessage(@Nullable final Bundle bundle) {
        return getStringExtra(bundle, "oll_intent_message");
    }
    @Nullable
    private static Integer getIntegerExtra(@Nullable final Bundle bundle, @Nullable final String key) {
        if (bundle == null || GeneralUtils.isEmpty(key)) {
            return null;
        }
        // Bundle.getInt returns 0 for a missing key, so with a non-null bundle this yields 0
        // rather than null.
        return bundle.getInt(key);
    }
    @Nullable
    private static String getStringExtra(@Nullable final Bundle bundle, @Nullable final String key) {
        if (bundle == null || GeneralUtils.isEmpty(key)) {
            return null;
        }
        return bundle.getString(key);
    }

    
    
    /**
     * Maps the code NotificationMeta derives from the tag to a drawable; the first matching branch
     * wins. Example: code 5 falls in the 1 to 8 range and gets the forum icon, and any code not
     * listed gets the default icon.
     */
    private static int getNotificationIcon(final String notificationTag){
        final int code = NotificationMeta.getCode(notificationTag);
        final int icon;
        if (code == -5 || code == -4) {
            icon = R.drawable.notification_default;
        } else if (code == 101 || code == 102 || code == 114) {
            icon = R.drawable.notification_forum;
        } else if (code == 211 || code == 201 || code == 202) {
            icon = R.drawable.notification_mood;
        } else if (code == 601) {
            icon = R.drawable.ic_event_rating;
        } else if (code == 701) {
            icon = R.drawable.ic_finance;
        } else if (code == 301 || code == 302) {
            icon = R.drawable.notification_announcement;
        } else if (code == 901 || code == 902 || code == -2 || code == -22 || code == -23 || code == -24) {
            icon = R.drawable.notification_event;
        } else if (code == -1) {
            icon = R.drawable.notification_chat;
        } else if (code == 0) {
            icon = R.drawable.notification_announcement;
        } else if ((code >= 1 && code <= 8) || code == 110 || code == 111 || code == 112) {
            icon = R.drawable.notification_forum;
        } else if (code == 401) {
            icon = R.drawable.notification_announcement;
        } else if (code == 402){
            icon = R.drawable.ic_event_verified;
        } else if (code == 403){
            icon = R.drawable.ic_event_rating;
        } else {
            icon = R.drawable.notification_default;
        }
        return icon;
    }

    /**
     * Decides sound and vibration from the ringer mode, but stays silent when the previous
     * notification was under a second ago.
     */
    private static void applyAlertPolicy(final Context context, final NotificationCompat.Builder mBuilder) {
        final long now = System.currentTimeMillis();
        final long delta_millis = now - lastNotificationTime;
        // The time is updated before the check, so a steady stream with gaps under a second stays
        // silent: at 0 ms an alert, at 500 ms and 1200 ms none, since each gap is measured from
        // the previous notification.
        lastNotificationTime = now;

        if (delta_millis < 1000) {
            return;
        }

        final AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return;
        }

        final boolean vibrate;
        final boolean sound;
        // Vibrate mode gives vibration only, normal mode gives sound only, and silent or any other
        // mode gives neither.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrate = true;
                sound = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                vibrate = false;
                sound = true;
                break;
            case AudioManager.RINGER_MODE_SILENT:
            default:
                vibrate = false;
                sound = false;
                break;
        }

        if (vibrate) {
            // A delay of 1000 ms followed by 1000 ms of vibration.
            final long[] mVibratePattern = { 1000, 1000 };
            mBuilder.setVibrate(mVibratePattern);
        }

        if (sound) {
            // A failure to look up the default sound is only printed; the notification is then
            // posted without sound.
            try {
                final Uri default_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(default_sound);
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the system NotificationManager is unavailable, the ID also stays in the registry.
     */
    private static void cancelNotification(final Context context, final String notificationTag, final int notificationId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(notificationTag, notificationId);
        removeNotificationId(notificationTag,notificationId);
    }



    public static void showNotification(final Context context, final String notificationTag, final int notificationId, final String title, final String message, final String extraData) {
        final int iconRef = getNotificationIcon(notificationTag);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconRef)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // set intent

        final Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setAction("com.jalladex.click_on_notification");

        // These extras are what getNotificationId, getNotificationTag, getExtraData and getMessage
        // read back when the notification is opened.
        resultIntent.putExtra("oll_intent_message", message);
        resultIntent.putExtra("oll_notification_tag", notificationTag);
        resultIntent.putExtra("oll_notification_id", notificationId);
        if (extraData != null) {
            resultIntent.putExtra("oll_intent_extra_data", extraData);
        }

        // FLAG_IMMUTABLE is only added from Android M on; older versions get FLAG_UPDATE_CURRENT
        // alone.
        final int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        // The tag and ID together give the request code, so every (tag, ID) pair gets its own
        // intent. With FLAG_UPDATE_CURRENT, reusing a pair replaces the extras of the earlier intent.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (notificationTag + ":" + notificationId).hashCode(), resultIntent, flags);

        builder.setContentIntent(resultPendingIntent);

        builder.setColor(BrandingStore.getTitleBarBackgroundColor(context));

        // Applied after the content is set; the builder may receive sound or vibration, or
        // neither.
        applyAlertPolicy(context, builder);

        // show notification

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // Chat messages and store announcements are high priority: maximum channel importance from
        // Android O on, maximum builder priority below it.
        boolean isHighPriority = NotificationType.NEW_CHAT_MESSAGE.toString().equals(notificationTag)
                    ||  NotificationType.STORE_ANNOUNCEMENT.toString().equals(notificationTag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setCategory(NotificationMeta.getCategory(notificationTag));
            String channelId = NotificationMeta.getChannelId(notificationTag);
            String channelName = NotificationMeta.getChannelName(context, notificationTag);
            int importance = isHighPriority ? NotificationManager.IMPORTANCE_MAX : NotificationManager.IMPORTANCE_DEFAULT;
            // The channel is recreated on every call; for an ID that already exists, the system
            // keeps the channel's earlier settings instead of raising its importance.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        } else {
            if (isHighPriority){
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        }

        notificationManager.notify(notificationTag, notificationId, builder.build());

        // For codes in NotificationMeta.refreshCodes, an REService context also reloads the
        // notification center, so its list matches what was posted.
        final int type = NotificationMeta.getCode(notificationTag);
        if(context instanceof REService && NotificationMeta.refreshCodes.contains(type)) {
           REService service =  ((REService)context);
           service.getNotificationCenterManager().reloadNotifications();
        }
        // Recorded only after notify, and not at all when no NotificationManager was available.
        recordNotificationId(notificationTag,notificationId);
    }

    /**
     * Payloads without a notification ID are dropped; the title is always the app label, and any
     * error while parsing or showing is printed and swallowed.
     */
    public static void showNotificationFromBundle(final REService service, @NonNull final Bundle extras) {
        try {
            final NotificationMeta meta = new NotificationMeta(extras);
            final Integer notificationId = meta.getNotificationId();
            if (notificationId != null) {
                final String tag = meta.getTag();
                final String title = WhiteLabelConfig.getAppLabel(service);
                final String message = getMessage(extras);
                final String extraData = getExtraData(extras);
                showNotification(service, tag, notificationId, title, message, extraData);
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Cancels every recorded ID for each tag equal to a NotificationType name; IDs recorded under
     * other tag strings are left alone.
     */
    static void cancelAllForService(final REService service) {
        for (final NotificationType notificationType : NotificationType.values()) {
            cancelNotifications(service, notificationType.name(), -2);
        }
    }

    /**
     * A null ID is treated like -2, so every recorded notification of the tag is cancelled.
     */
    public static void cancelNotifications(final REService service, final String notificationTag, @Nullable Integer notificationId) {
        if (notificationId == null) {
            notificationId = -2;
        }
        // -2 cancels every recorded notification of the tag
        if (-2 == notificationId) {
            // cancelNotification removes IDs from the recorded set, so iterating a copy keeps the
            // loop from modifying the set it walks over.
            List<Integer> copy = new ArrayList<>();
            Set<Integer> ids = activeNotificationIds.get(notificationTag);
            if (ids != null) {
                copy.addAll(ids);
            }
            for (Integer currentId : copy) {
                cancelNotification(service, notificationTag, currentId);
            }
        } else {
            cancelNotification(service, notificationTag, notificationId);
        }
    }


    /**
     * Creates the tag's set on first use; a TreeSet keeps IDs unique, so posting the same tag and
     * ID twice records it once.
     */
    private static void recordNotificationId(String notificationTag, int notificationId) {
        Set<Integer> ids = activeNotificationIds.get(notificationTag);
        if (ids == null) {
            ids = new TreeSet<>();
            activeNotificationIds.put(notificationTag,ids);
        }
        ids.add(notificationId);
    }

    /**
     * Nothing happens for tags that were never recorded; the tag's set stays in the map even when
     * emptied.
     */
    private static void removeNotificationId(String notificationTag, int notificationId) {
        Set<Integer> ids = activeNotificationIds.get(notificationTag);
        if (ids != null) {
            ids.remove(notificationId);
        }
    }
}
