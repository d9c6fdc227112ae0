/*
 * Checks that MainViewProgress drives a single bar for several tasks keyed by id. The bar shows
 * the whole-number mean of their progress values, and the container is hidden once the last task
 * is removed. findViews runs after setContentView so the progress object can find the bar and its
 * container.
 */
package com.jalladex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.dub.app.ou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainViewProgressTest {

	@Test
	public void showsTheMeanOfRunningTasksAndHidesWhenNoneRemain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.main_view);
		MainViewProgress progress = new MainViewProgress(activity);
		progress.findViews();
		View container = activity.findViewById(R.id.main_progressbar_container);
		ProgressBar bar = activity.findViewById(R.id.main_progressbar);

		progress.addTask(1, 30);
		progress.addTask(2, 45);
		assertEquals(View.VISIBLE, container.getVisibility());
		// (30 + 45) / 2 = 37.5, and the bar shows 37, so the fraction is dropped.
		assertEquals(37, bar.getProgress());

		// Id 2 already exists, so its value is replaced rather than added: (30 + 50) / 2 = 40.
		progress.addTask(2, 50);
		assertEquals(40, bar.getProgress());

		progress.removeTask(1);
		progress.removeTask(2);
		assertEquals(View.GONE, container.getVisibility());
		assertFalse(progress.hasTasks());
	}
}
