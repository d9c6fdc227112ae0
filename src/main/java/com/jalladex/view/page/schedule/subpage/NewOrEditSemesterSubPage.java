/*
 * Shows a form that creates a semester calendar or, when given an existing calendar, edits or
 * deletes it. initComponents builds the UISemesterInfo form from the page view and sets up the
 * delete and validate buttons. actionValidateButton reads that form and sends either a create or a
 * modify request to the schedule manager, then closes the page. semesterInfo is assigned only in
 * initComponents, so validation and viewAdded depend on it having run first.
 */
package com.jalladex.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.uidatainfo.UISemesterInfo;

public class NewOrEditSemesterSubPage extends AbstractSubPage {

	/**
	 * Null means create mode; this choice decides the analytics context, the title, how the
	 * buttons are set up and whether validation creates or modifies.
	 */
	@Nullable
	private final UserCalendar calendarToEdit;
	
	private UISemesterInfo semesterInfo;
	
	public NewOrEditSemesterSubPage(MainView mainView, @Nullable UserCalendar calendarToEdit) {
		super(mainView);

		this.calendarToEdit = calendarToEdit;
	}

	private void deleteButtonAction() {
		if (calendarToEdit == null) {
			return;
		}
		
		// Runs only when the user confirms the dialog; it deletes the calendar by its local id and
		// then closes this page.
		Runnable deleteAction = new Runnable() {
			@Override
			public void run() {
				controller.getScheduleManager().applyCalendarDelete(calendarToEdit.local_id);
				closeSubPage();
			}
		};

		AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
			.setMessage(R.string.remove_term_question)
			.setYesOptionText(R.string.yes)
			.setNoOptionText(R.string.no)
			.setYesActionRunnable(deleteAction));
	}
	
	@Override
	protected void actionValidateButton(REAUIActionListenerCallback ollActionCompletedCallback) {
		// A null or empty name stops here with an error dialog and leaves the page open, so
		// nothing is saved.
		if (Utils.isStringNullOrEmpty(semesterInfo.getName())) {
			AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
				.setMessage(R.string.term_name_cannot_be_empty));
			return;
		}
		
		Integer color = semesterInfo.getColor();
		if (calendarToEdit == null) {
			controller.getScheduleManager().applySemesterCalendarCreate(color, semesterInfo.getName(), 
					semesterInfo.getStartDateMillis(), semesterInfo.getEndDateMillis());
		}
		else {
			// When editing, a missing form color falls back to the app branding color because the
			// modify call takes an int; creation passes the color unchanged, even when it is null.
			int colorToUse = color == null ? AppBranding.getBrandingColorForUIControl(controller.getMainActivity()) : color;
			controller.getScheduleManager().applyCalendarModify(calendarToEdit.local_id, colorToUse, 
					semesterInfo.getName(), semesterInfo.getStartDateMillis(), semesterInfo.getEndDateMillis());
		}
		
		closeSubPage();
		
		ollActionCompletedCallback.onUIActionCompleted();
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		if (calendarToEdit == null) {
			return AppContext.ADD_SEMESTER;
		}
		return AppContext.SEMESTER_DETAILS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_or_edit_semester;
	}

	@Override
	protected String getTitleString() {
		if (calendarToEdit == null) {
			return controller.getMainActivity().getString(R.string.new_term);
		}
		return calendarToEdit.name;
	}

	@Override
	public void initComponents(View subPageView) {
		semesterInfo = new UISemesterInfo(controller, calendarToEdit, subPageView);
		
		View deleteButton = subPageView.findViewById(R.id.subpage_edit_semester_semester_delete_button);
		
		if (calendarToEdit == null) {
			deleteButton.setVisibility(View.GONE);	
		}
		else {
			// Read-only calendars get neither a delete button nor a validate button, so the page
			// is view-only.
			if (UserCalendar.isReadOnlyCalendar(calendarToEdit)) {
				deleteButton.setVisibility(View.GONE);	
				setValidateButtonVisible(false);
			}
			else {
				deleteButton.setOnClickListener(new REAOnClickListener(AppAction.SEMESTER_DELETE_BUTTON) {
					@Override
					public void onClickImpl(View v, REAUIActionListenerCallback ollActionCompletedCallback) {
						deleteButtonAction();
						ollActionCompletedCallback.onUIActionCompleted();
					}
				});
			}
		}
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// The soft keyboard is opened for the name field only when that field accepts input.
		if (semesterInfo.semesterNameEditText.isEnabled()) {
			AndroidUtils.showSoftKeyboard(controller.getMainActivity(), semesterInfo.semesterNameEditText);
		}
	}
}
