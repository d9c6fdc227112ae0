package com.jalladex.view.pages.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.dub.app.ou.R;
import com.jalladex.testing.AppHost;

import backend.StandInData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The community wall from the feed tab: reading and filtering it, commenting, writing a post. */
@RunWith(RobolectricTestRunner.class)
public class FeedPageTest {

	/** Signs in and opens the feed tab, whose campus wall shows the seeded thread. */
	private static AppHost openFeed(AppHost host) {
		host.signIn("alex@oakridge.edu", "correct-horse").tap("main_view_tab_feed");
		host.waitForText("Anyone up for a study group for CS101?", 5000);
		return host;
	}

	/** The campus wall shows the seeded thread; the channels drawer switches to a group's wall. */
	@Test
	public void readsTheCampusWallAndFiltersByGroup() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("alex@oakridge.edu", "correct-horse").tap("main_view_tab_feed");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Anyone up for a study group for CS101?", 5000));

			host.tap("Channels").tap("Chess Club");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Tournament on Friday.", 5000));
		}
	}

	/** A thread's comments page lists its comments, and a written comment joins them. */
	@Test
	public void commentsOnAThread() throws Exception {
		try (AppHost host = AppHost.start()) {
			openFeed(host).tap("Comment");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Count me in!", 5000));

			host.type("Write a comment", "I'll bring snacks").tap("Send");
			assertTrue(host.visibleTexts().toString(), host.waitForText("I'll bring snacks", 5000));
		}
	}

	/** A new post written in a category shows on the campus wall. */
	@Test
	public void writesAPostInACategory() throws Exception {
		try (AppHost host = AppHost.start()) {
			openFeed(host).tap("What's on your mind?").tap("Share something");
			host.type("new_message_textfield", "Selling my bike, barely used").tap("header_validate_button");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Selling my bike, barely used", 5000));
		}
	}

	/** A new post with a picture: the picture chosen in the device's picker is uploaded and the new post carries it. */
	@Test
	public void writesAPostWithAPicture() throws Exception {
		try (AppHost host = AppHost.start()) {
			openFeed(host).tap("What's on your mind?").tap("Share something");
			host.type("new_message_textfield", "Found a blue umbrella");
			// the four picture slots fit across the screen
			ViewGroup slots = host.activity().findViewById(R.id.new_message_pictures_upload_view);
			assertTrue(slots.getChildAt(0).getWidth() + " > " + slots.getWidth(), slots.getChildAt(0).getWidth() <= slots.getWidth());
			slots.findViewById(R.id.component_pictures_upload_view__picture_button_add_picture_button).performClick();
			host.idle().tap("Photo library").tap("Allow once"); // the school's privacy prompt comes first

			// the device's picker answers with a picture from the gallery
			ShadowActivity activity = shadowOf(host.activity());
			ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			Uri picture = Uri.parse("content://media/external/images/media/7");
			shadowOf(host.activity().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
			activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
			host.waitMs(500).tap("header_validate_button");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Found a blue umbrella", 5000));

			assertEquals(1, StandInData.all(host.backend(), "uploaded_images").size());
			JSONObject upload = StandInData.all(host.backend(), "uploaded_images").get(0);
			assertTrue(upload.optString("data").length() > 0);
			for (JSONObject thread : StandInData.all(host.backend(), "campus_wall_threads")) {
				if (!thread.toString().contains("Found a blue umbrella")) continue;
				assertEquals(upload.getString("image_url"), thread.getJSONArray("image_list").getJSONObject(0).getString("image_url"));
				return;
			}
			throw new AssertionError("the new post is not stored");
		}
	}
}
