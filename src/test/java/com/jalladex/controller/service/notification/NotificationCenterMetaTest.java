/*
 * Builds UserNotification entries from JSON and checks the NotificationMeta made from each one.
 * The numeric type carries over and maps to a tag, related_obj_id becomes itemId, and extra_obj_id
 * becomes groupId. Type codes with no known tag map to OTHER.
 */
package com.jalladex.controller.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.studentlifemobileapi.resource.UserNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An entry of the notification centre is opened like the push it stands for: its type and ids
 * become the meta the push router reads.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterMetaTest {

	private static UserNotification entry(int type, Integer related, int extra) throws Exception {
		// A null related id is written as JSONObject.NULL, so the key is present but holds null.
		return new UserNotification(new JSONObject().put("id", 3).put("notification_type", type)
				.put("display_text", "x").put("related_obj_id", related == null ? JSONObject.NULL : related).put("extra_obj_id", extra));
	}

	@Test
	public void aWallCommentEntryOpensItsThreadAndComment() throws Exception {
		NotificationMeta meta = new NotificationMeta(entry(2, 11, 4));

		assertEquals(2, meta.type);
		assertEquals("NEW_CAMPUS_WALL_COMMENT", meta.getTag());
		assertEquals(Integer.valueOf(4), meta.groupId);
		// Here related 11 became itemId and extra 4 became groupId.
		assertEquals(Integer.valueOf(11), meta.itemId);
	}

	@Test
	public void anEntryWithoutItemKeepsItsTypeAndNoItem() throws Exception {
		NotificationMeta meta = new NotificationMeta(entry(901, null, 0));

		assertEquals(901, meta.type);
		// A null related_obj_id leaves itemId null.
		assertNull(meta.itemId);
		// Type 901 has no tag of its own and falls back to OTHER, while 201 maps to
		// USER_FRIEND_REQUEST.
		assertEquals(NotificationHelper.NotificationType.OTHER, NotificationMeta.getNotificationTagByType(901));
		assertEquals(NotificationHelper.NotificationType.USER_FRIEND_REQUEST, NotificationMeta.getNotificationTagByType(201));
	}
}
