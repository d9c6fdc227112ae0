/*
 * Creates a new term or edits an existing one, depending on whether a calendar is passed. A
 * SemesterEditComponent holds the name, color and date fields. The validate button checks the name
 * and sends either a create or an update request through the schedule manager's
 * CreateUserEventRequest. The delete button asks for confirmation before sending a removal, and
 * read-only calendars get neither a delete nor a validate button.
 */
package com.jalladex.view.schedule.subpages;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;
import app.branding.BrandingStore;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.CreateUserEventRequest;
import com.jalladex.controller.service.schedule.calendar.events.requests.UserCalendarRequest;
import com.jalladex.controller.service.data.calendars.api.requests.UpdateCalendarRequest;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.edit.SemesterEditComponent;
import com.jalladex.view.page.SubPage;

public class SemesterEditPage extends SubPage {
	
	/**
	 * Null means a new term; it decides the title, the analytics context, the button setup and
	 * which request is sent.
	 */
	@Nullable
	private final UserCalendar calendar;
	
	/**
	 * Created in initComponents; viewAdded and actionValidateButton both read it, so they rely on
	 * initComponents having run.
	 */
	private SemesterEditComponent editor;
	
	public SemesterEditPage(MainViewController mainViewController, @Nullable UserCalendar calendar) {
		super(mainViewController);
		this.calendar = calendar;
	}
	
	@Override
	public int getLayoutID() { return R.layout.subpage_new_or_edit_semester; }
	
	@Override
	protected int getTitleStringResId() {
		if (calendar == null) {
			return R.string.new_term;
		} else { 
			return R.string.edit_term;
		}
	}
	
	@Override
	public void initComponents(View baseLayout) { 
		editor = new SemesterEditComponent(controller, calendar, baseLayout); 
		
		final View removeButton = baseLayout.findViewById(R.id.subpage_edit_semester_semester_delete_button);
		// With no calendar there is nothing to delete, so the button is hidden.
		if (calendar == null) { 
			removeButton.setVisibility(View.GONE);
		} else if (UserCalendar.isReadOnlyCalendar(calendar)) {
			removeButton.setVisibility(View.GONE);
			setValidateButtonVisible(false);
		} else { 
			removeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SEMESTER_DELETE_BUTTON) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					confirmRemove();
					callback.complete();
				}
			});
		}
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// The keyboard opens only when the name field is editable.
		if (editor.nameEditText.isEnabled()) { 
			Activity activity = controller.getMainActivity();
			ViewUtils.showKeyboard(activity, editor.nameEditText);
		}
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() { 
		return calendar == null ? AnalyticsContext.ADD_SEMESTER : AnalyticsContext.SEMESTER_DETAILS;
	}
	
	@Override
	protected void actionValidateButton(@NonNull ClickCallback callback) { 
		// An empty name stops the save with a message and leaves the page open.
		if (GeneralUtils.isEmpty(editor.getName())) {
			final Activity activity = controller.getMainActivity();
			ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(activity);
			dialog.setMessageRes(R.string.term_name_cannot_be_empty);
			ViewUtils.showDialogAsync(dialog);
			return;
			
		} else { 
			Integer newColor = editor.getSelectedColor(); 
			// For a new term the selected color is passed as is, even when it is null.
			if (calendar == null) {
				CreateUserEventRequest create = controller.getScheduleManager().getCreateUserEventRequest(); 
				create.submitCalendar(new UserCalendarRequest(1, editor.getName()).setColor(newColor)
						.setStartTime(editor.getStartMillis()).setEndTime(editor.getEndMillis()));
				
			} else { 
				// An update always carries a color, falling back to the branding color when none
				// is selected.
				if (newColor == null) {
					newColor = BrandingStore.getBrandingColor(controller.getMainActivity());
				}
				CreateUserEventRequest create = controller.getScheduleManager().getCreateUserEventRequest();
				create.updateCalendar(new UpdateCalendarRequest(calendar.id).setColor(newColor)
						.setName(editor.getName()).setStartTime(editor.getStartMillis()).setEndTime(editor.getEndMillis()));
				
			}
			// The page closes right after the request is submitted.
			closeSubPage();
			callback.complete();
		}
	}
	
	private void confirmRemove() {
		// The delete button only gets a listener when calendar is non-null, so this guard only
		// matters for other callers.
		if (calendar == null) {
			return;
		}
		
		// Removal and closing run only if the user picks yes in the confirmation dialog.
		Runnable thenRemove = new Runnable() {
			@Override
			public void run() {
				controller.getScheduleManager().getCreateUserEventRequest().removeCalendar(calendar.id);
				closeSubPage();
			}
		};
		
		final Activity activity = controller.getMainActivity();
		ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(activity);
		dialogBuilder.setMessageRes(R.string.remove_term_question);
		dialogBuilder.setYesText(R.string.yes);
		dialogBuilder.setNoText(R.string.no);
		
		dialogBuilder.setYesRunnable(thenRemove);
		ViewUtils.showDialogAsync(dialogBuilder);
	}
}
