package com.jalladex.controller.service.schedule.eventinfo;

import android.support.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserEvent;

/*
 * Class that holds information about a WS calendar event that is a Test / Exam.
 */
public class TestExamEventInfo {

	@NonNull
	private final UserEvent userEvent;
	
	/**
	 * The event is held as given and is never copied; getUserEvent returns that same instance.
	 */
	public TestExamEventInfo(final @NonNull UserEvent userEvent) {
		this.userEvent = userEvent;
	}
	
	@NonNull
	public UserEvent getUserEvent() {
		return userEvent;
	}
}
