package com.jalladex.view.page.enrollment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.R;

/**
 * The enrollment home's action menu: planner, College Scheduler and shopping cart rows (told apart
 * by id), then the drop and swap rows (id popup_list_item_id, told apart by the label in their
 * tag). Every row reports its click to the delegate. Hidden until {@link #show()}.
 */
public class EnrollmentActionsDrawer extends LinearLayout {

	/**
	 * Each entry pairs a row id with its label, and the order here is the order shown on screen.
	 */
	private static final int[][] PAGES = {
			{R.id.enrollment_planner_container_id, R.string.enrollment_planner_title},
			{R.id.enrollment_cscheduler_container_id, R.string.enrollment_college_scheduler},
			{R.id.enrollment_shoppingcart_container_id, R.string.shopping_car_enrollment_title}};

	private static final int[] ACTIONS = {R.string.drop_class_enrollment, R.string.swap_class_enrollment};

	public EnrollmentActionsDrawer(Context context) {
		this(context, null);
	}

	public EnrollmentActionsDrawer(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The drawer starts hidden; only show() makes it visible.
		setVisibility(GONE);
		for (int[] page : PAGES) {
			// Page rows are told apart by id, so the label tag set by addRow is cleared for them.
			addRow(context, page[0], page[1]).setTag(null);
		}
		for (int action : ACTIONS) {
			// All action rows share one id. The click handler reads the label from the tag, so the
			// tag must stay the localized label.
			addRow(context, R.id.popup_list_item_id, action);
		}
	}

	private TextView addRow(Context context, int id, int label) {
		TextView row = (TextView) inflate(context, R.layout.component_enrollment_action_row, null);
		row.setId(id);
		row.setText(label);
		row.setTag(context.getString(label));
		addView(row);
		return row;
	}

	/** The listener every action row reports its click to. */
	void setDelegate(@Nullable View.OnClickListener delegate) {
		// This only reaches rows that exist already, so call it after construction. A null
		// delegate clears every row's listener.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(delegate);
		}
	}

	void show() {
		setVisibility(VISIBLE);
	}

	void hide() {
		setVisibility(GONE);
	}

	boolean isShowing() {
		return getVisibility() == VISIBLE;
	}
}
