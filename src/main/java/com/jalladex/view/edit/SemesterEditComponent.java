/*
 * Fills and reads the edit form for a semester: a name field, start and end date pickers tied
 * together by a DateRangeController, and a colour selector. The constructor takes the dates from
 * an existing calendar that is not ongoing, or else runs from today to the same day next year. It
 * disables editing when either date holds the -1 default or the calendar is read-only. The getters
 * read the widgets' current values each time they are called.
 */
package com.jalladex.view.edit;

import app.chat.AppController;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.edit.datetime.DateRangeController;
import com.jalladex.view.edit.datetime.DateTimePicker;
import com.jalladex.view.edit.datetime.EndDateTimePicker;
import com.jalladex.view.uicomponents.radiobuton.ColorSelectionView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SemesterEditComponent {
	
	public final EditText nameEditText;
	private final DateTimePicker startDatePicker;
	private final EndDateTimePicker endDatePicker;
	private final ColorSelectionView colorSelection;
	
	public SemesterEditComponent(final AppController host, @Nullable UserCalendar userCalendar, View componentContainer) {
		
		nameEditText = componentContainer.findViewById(R.id.component_semester_info_edition_name_edittext);
		
		
		// A null calendar counts as ongoing, which also keeps the non-ongoing branch from
		// dereferencing it.
		boolean isOnGoing = userCalendar == null || userCalendar.isOnGoing();
		// 365 days in milliseconds: 365 × 86,400,000 = 31,536,000,000.
		final long ONE_YEAR_MILLIS = 31536000000L;
		
		GregorianCalendar startDate, endDate;
		if (!isOnGoing) {
			startDate = new GregorianCalendar();
			startDate.setTimeInMillis(userCalendar.getActiveFromValueMillis());
			
			endDate = new GregorianCalendar();
			endDate.setTimeInMillis(userCalendar.getActiveUntilValueMillis());
		} else {
			startDate = host.getScheduleManager().getTodaysDay().getGregorianCalendar();
			
			
			// The end date is midnight on the same month and day one year later. GregorianCalendar
			// is lenient by default, so a start of 29 February 2024 gives 1 March 2025.
			endDate = new GregorianCalendar(startDate.get(Calendar.YEAR) + 1, startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
		}
		
		if (userCalendar != null) {
			ViewUtils.setTextSafe(nameEditText, userCalendar.name);
		}

		boolean hasStartDateDefaultValue = userCalendar != null && userCalendar.active_from == -1L;
		boolean hasEndDateDefaultValue =  userCalendar != null && userCalendar.active_until == -1L;
		
		// A -1 in active_from or active_until selects picker mode 3 for that endpoint; any other
		// value selects mode 1.
		int startMode = hasStartDateDefaultValue ? 3 : 1;
		int endMode = hasEndDateDefaultValue ? 3 : 1;
		
		startDatePicker = new DateTimePicker(host.getMainActivity(), startDate, componentContainer, startMode) { @Override protected int getLabelResId() {
			return R.string.start_date;
		}};
		endDatePicker = new EndDateTimePicker(host.getMainActivity(), endDate, componentContainer, endMode) { @Override protected int getLabelResId() {
			return R.string.end_date;
		}};
		
		new DateRangeController(startDatePicker, endDatePicker, ONE_YEAR_MILLIS);

		boolean hasNonScrollingEndpoint = hasStartDateDefaultValue || hasEndDateDefaultValue;
		boolean readOnlyCalendar = userCalendar != null && UserCalendar.isReadOnlyCalendar(userCalendar);
		if (hasNonScrollingEndpoint || readOnlyCalendar) {
			nameEditText.setEnabled(false);
			startDatePicker.setPickersEnabled(false);
			endDatePicker.setPickersEnabled(false);
		}



		View colorSelectionContainer = componentContainer.findViewById(R.id.subpage_edit_semester_semester_color_selection_container);
		colorSelection = componentContainer.findViewById(R.id.subpage_edit_semester_semester_color_selection_radio);
		// A new semester starts on the first colour and a read-only one hides the selector.
		// Otherwise the stored colour string is parsed, falling back to the branding colour.
		if (userCalendar == null) {
			colorSelectionContainer.setVisibility(View.VISIBLE);
			colorSelection.setSelectedIndex(0);
		} else if (readOnlyCalendar) {
			colorSelectionContainer.setVisibility(View.GONE);
		} else {
			colorSelectionContainer.setVisibility(View.VISIBLE);
			Integer initialColor = ViewUtils.parseColor(userCalendar.color, BrandingStore.getBrandingColor(host.getMainActivity()));
			colorSelection.setSelectedColor(initialColor);
		}
	}
	
	@Nullable 
	public Integer getSelectedColor() {
		return colorSelection.getSelectedColor();
	}

	public long getEndMillis() {
		return endDatePicker.getTimeInMillis();
	}

	public String getName() {
		return nameEditText.getText().toString();
	}

	public long getStartMillis() {
		return startDatePicker.getTimeInMillis();
	}

	
}
