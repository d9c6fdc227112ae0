/*
 * Checks that the queue holds an activity result while the activity is not resumed. On resume, the
 * held result reaches the listener before its resume callback. The expected log also fixes where a
 * result added while resumed falls: before the second resume callback.
 */
package com.jalladex.controller.mainactivity.pending;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PendingActionQueueTest {

	@Test
	public void resultArrivingWhilePausedIsHeldUntilResumeAndDeliveredBeforeTheResume() {
		final List<String> events = new ArrayList<>();
		PendingActionQueue queue = new PendingActionQueue();
		queue.add(new ActivityListener() {
			@Override
			public void onResumeStateChanged(boolean isResumed) {
				events.add("resumed=" + isResumed);
			}

			@Override
			public void onActivityResult(@NonNull PendingAction.ActivityResult result) {
				events.add("result " + result.requestCode);
			}
		});

		queue.add(new PendingAction.ActivityResult(null, null, 5));
		// While the queue is paused, adding a result delivers nothing.
		assertEquals(new ArrayList<String>(), events);

		// This call flushes the held result 5 first, and only then reports resumed=true.
		queue.setResumed(true);
		queue.add(new PendingAction.ActivityResult(null, null, 3));
		// Calling setResumed(true) again while already resumed still notifies the listener a
		// second time.
		queue.setResumed(true);

		List<String> expected = new ArrayList<>();
		expected.add("result 5");
		expected.add("resumed=true");
		expected.add("result 3");
		expected.add("resumed=true");
		assertEquals(expected, events);
	}
}
