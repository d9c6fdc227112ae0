/*
 * Builds NotificationMeta from push Bundles. The tag string sets type and code, the extra-data
 * JSON fills the id fields, and oll_notification_id becomes the notification id. Keys that are
 * missing leave those fields null.
 */
package com.jalladex.controller.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationMetaTest {

	@Test
	public void readsTypeAndIdsFromPushBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("oll_notification_tag", "NEW_CAMPUS_WALL_COMMENT");
		bundle.putInt("oll_notification_id", 77);
		// From this JSON, related 12 becomes itemId, extra 34 fills both groupId and objectId, and
		// user 56 fills both entityId and targetId.
		bundle.putString("oll_intent_extra_data", "{\"related_obj_id\":12,\"extra_obj_id\":34,\"user_id\":56}");

		NotificationMeta meta = new NotificationMeta(bundle);

		// The tag NEW_CAMPUS_WALL_COMMENT maps to 2, the same type that NotificationCenterMetaTest
		// turns back into this tag.
		assertEquals(2, meta.type);
		assertEquals(2, meta.code);
		assertEquals(Integer.valueOf(12), meta.itemId);
		assertEquals(Integer.valueOf(34), meta.groupId);
		assertEquals(Integer.valueOf(34), meta.objectId);
		assertEquals(Integer.valueOf(56), meta.entityId);
		assertEquals(Integer.valueOf(56), meta.targetId);
		assertEquals(Integer.valueOf(77), meta.getNotificationId());
	}

	/** No id means the push is never shown; no extra data leaves the ids empty; an unknown tag opens nothing. */
	@Test
	public void bareBundleHasNoIdsAndUnknownTagIsNothing() {
		Bundle bundle = new Bundle();
		bundle.putString("oll_notification_tag", "SOMETHING_NEW");

		NotificationMeta meta = new NotificationMeta(bundle);

		// A tag the code does not recognise yields type -5.
		assertEquals(-5, meta.type);
		assertNull(meta.itemId);
		assertNull(meta.entityId);
		assertNull(meta.getNotificationId());
		// getCode parses a numeric string: "1101" gives 1101.
		assertEquals(1101, NotificationMeta.getCode("1101"));
	}
}
