/*
 * Lists the classes enrolled in the selected term; tapping a row stores that class in
 * enrollmentData.selectedSwapFromClass, shows its title and reveals the swap-with container. The
 * cart and search buttons act only once such a class is chosen. They then open ClassesSubPage with
 * "SWSC" or EnrollmentSearchSubPage with "SWS", and those pages carry the swap on from the shared
 * enrollment data.
 */
package com.jalladex.view.page.enrollment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.List;

/**
 * First step of a swap: the classes enrolled in the selected term; the one tapped is the class to
 * swap from, then the class to swap to is chosen from the shopping cart ("SWSC") or a search
 * ("SWS").
 */
class SwapClassesSubPage extends AbstractEnrollmentSubPage<AbstractEnrollmentSubPage.EnrollmentSubPageParams> implements View.OnClickListener {

	/**
	 * Holds one list item per enrolled class, rebuilt by fill().
	 */
	private UIBlocksAdapter adapter;
	/**
	 * Stays as the layout sets it until a class row is tapped.
	 */
	private View swapWithContainer;

	SwapClassesSubPage(MainViewController mainView, EnrollmentSubPageParams params) {
		super(mainView, params);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_swap_classes;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ENROLLMENT_SWAP;
	}

	@Override
	void initComponentsImpl(View contentView) {
		super.initComponentsImpl(contentView);
		doStandardHeader(getIntent().getStringExtra(EXTRA_BANNER_TITLE), this);
		// Cleared on each init so a selection left from an earlier swap cannot enable the buttons
		// before a row is tapped.
		enrollmentData.selectedSwapFromClass = null;
		adapter = new UIBlocksAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class);
		((ListView) findViewById(R.id.enrollment_swap_classes_list)).setAdapter(adapter);
		swapWithContainer = findViewById(R.id.enrollment_swap_with_container);
		findViewById(R.id.enrollment_swap_from_cart_button).setOnClickListener(this);
		findViewById(R.id.enrollment_swap_from_search_button).setOnClickListener(this);
		fill(enrollmentData.getEnrollments(enrollmentData.selectedTerm));
	}

	private void fill(@NonNull List<EnrollmentClass> enrolled) {
		// Cleared first so a refill shows each enrolled class once.
		adapter.clear();
		for (final EnrollmentClass enrollment : enrolled) {
			adapter.add(new UIBEnrollmentClassListItem.Params(controller.getMainActivity())
					.setEnrollment(enrollment)
					.setDynamicFields(enrollmentData.configData == null ? null : enrollmentData.configData.DefaultList)
					.setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
						@Override
						public void onClickImpl(View v, ClickCallback callback) {
							// Each row's listener captures its own class; the last row tapped is
							// the swap-from class.
							enrollmentData.selectedSwapFromClass = enrollment;
							((TextView) findViewById(R.id.enrollment_swap_from_text)).setText(enrollment.classTitle);
							swapWithContainer.setVisibility(View.VISIBLE);
							callback.complete();
						}
					}));
		}
		// Notified once after all rows are added rather than per add.
		adapter.notifyDataSetChanged();
		// The empty message shows only when the term has no enrolled classes.
		findViewById(R.id.enrollment_swap_classes_empty).setVisibility(enrolled.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_header_navigation_id) {
			closeSubPage();
		} else if (enrollmentData.selectedSwapFromClass != null && (id == R.id.enrollment_swap_from_cart_button || id == R.id.enrollment_swap_from_search_button)) {
			// Reached only for the two buttons with a swap-from class chosen; taps before any row
			// is chosen do nothing.
			Intent intent = new Intent();
			// Both destinations get the swap title instead of their default ones.
			intent.putExtra(EXTRA_BANNER_TITLE, getString(R.string.swap_enrollment_title));
			if (id == R.id.enrollment_swap_from_cart_button) {
				// "SWSC" picks the class to swap to from the shopping cart.
				intent.putExtra(EXTRA_CLASS_ENROLL, "SWSC");
				openPage(new ClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
			} else {
				// "SWS" sends the search page into swap mode, which it forwards to its results.
				intent.putExtra(EXTRA_CLASS_ENROLL, "SWS");
				openPage(new EnrollmentSearchSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
			}
		}
	}
}
