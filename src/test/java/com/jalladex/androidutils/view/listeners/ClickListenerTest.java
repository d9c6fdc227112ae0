/*
 * Swaps EventTracker.defaultInstance for a tracker that records each view dispatch as a string,
 * fires clicks and check changes on real views, and checks which events the listeners report and
 * with which payload; the previous tracker is put back after each test.
 */
package com.jalladex.androidutils.view.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.robolectric.RuntimeEnvironment;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.utils.analytics.client.api.model.DialogAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickListenerTest {

	/** One dispatched UI event: "source action target extra". */
	private final List<String> events = new ArrayList<>();
	/**
	 * The tracker that was installed before the test, restored in restoreTracker.
	 */
	private EventTracker previous;

	@Before
	public void installRecordingTracker() {
		previous = EventTracker.defaultInstance;
		// Source is always BACKGROUND and every id getter returns UNDEFINED, so only the payload
		// differs between recorded events; context and text dispatches are ignored.
		EventTracker.defaultInstance = new EventTracker() {
			@Override protected AnalyticsPageContext obtainSource(@NonNull Context context) { return AnalyticsContext.BACKGROUND; }
			@Override protected void onDispatchView(@NonNull View view, @Nullable AnalyticsPageContext source, @NonNull AnalyticsAction action, @Nullable AnalyticsPageContext target, @Nullable Integer payload) {
				// A null target or payload is written as "null" by string concatenation, as in the
				// expected strings.
				events.add(source + " " + action + " " + target + " " + payload);
			}
			@Override protected void onDispatch(@NonNull Context c, @Nullable AnalyticsPageContext s, AnalyticsAction a, @Nullable AnalyticsPageContext t, Integer p) { }
			@Override protected void onDispatchViewText(@NonNull View v, @Nullable AnalyticsPageContext s, @Nullable String text, @Nullable DialogAction d) { }
			@NonNull @Override protected AnalyticsAction obtainPrimaryId() { return AnalyticsEvent2.UNDEFINED; }
			@NonNull @Override protected AnalyticsAction obtainSecondaryId() { return AnalyticsEvent2.UNDEFINED; }
			@NonNull @Override protected AnalyticsAction obtainTertiaryId() { return AnalyticsEvent2.UNDEFINED; }
			@NonNull @Override protected AnalyticsAction obtainQuaternaryId() { return AnalyticsEvent2.UNDEFINED; }
			@NonNull @Override protected AnalyticsAction obtainQuinaryId() { return AnalyticsEvent2.UNDEFINED; }
			@Override protected AnalyticsAction obtainSenaryId() { return AnalyticsEvent2.UNDEFINED; }
			@Override protected AnalyticsAction obtainSeptenaryId() { return AnalyticsEvent2.UNDEFINED; }
			@Override protected AnalyticsAction obtainOctonaryId() { return AnalyticsEvent2.UNDEFINED; }
			@Override protected AnalyticsAction obtainNonaryId() { return AnalyticsEvent2.UNDEFINED; }
			@Override protected AnalyticsAction obtainDenaryId() { return AnalyticsEvent2.UNDEFINED; }
		};
	}

	@After
	public void restoreTracker() {
		// defaultInstance is static, so leaving the recording tracker in place would carry into
		// later tests.
		EventTracker.defaultInstance = previous;
	}

	@Test
	public void clickIsRecordedOnlyWhenTheHandlerCompletesAndAnExtraOverridesTheDefault() {
		final List<View> clicked = new ArrayList<>();
		View view = new View(RuntimeEnvironment.getApplication());
		// The listener's default extra is 5; it is recorded only when the handler completes the
		// callback.
		view.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED, 5) {
			@Override public void onClickImpl(View v, ClickCallback callback) {
				clicked.add(v);
				// The first click completes with the default 5, the second overrides it with 9,
				// and the third leaves the callback uncalled.
				if (clicked.size() == 1) callback.complete();
				else if (clicked.size() == 2) callback.completeWithExtra(9);
				// the third click never completes, so nothing is recorded
			}
		});

		view.performClick();
		view.performClick();
		view.performClick();

		assertEquals(3, clicked.size());
		assertSame(view, clicked.get(0));
		// Three clicks give two events: the uncompleted third click records nothing.
		assertEquals(2, events.size());
		assertEquals("BACKGROUND UNDEFINED null 5", events.get(0));
		assertEquals("BACKGROUND UNDEFINED null 9", events.get(1));
	}

	@Test
	public void checkChangeRecordsOneForCheckedAndZeroForUnchecked() {
		CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
		// No extra is given here; the recorded payload is 1 for checked and 0 for unchecked.
		box.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.UNDEFINED) {
			@Override protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback callback) {
				callback.complete();
			}
		});

		// Each call changes the checked state, so each one fires the listener.
		box.setChecked(true);
		box.setChecked(false);

		assertEquals(2, events.size());
		assertEquals("BACKGROUND UNDEFINED null 1", events.get(0));
		assertEquals("BACKGROUND UNDEFINED null 0", events.get(1));
	}
}
