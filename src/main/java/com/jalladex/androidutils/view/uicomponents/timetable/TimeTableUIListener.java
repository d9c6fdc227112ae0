package com.jalladex.androidutils.view.uicomponents.timetable;

public interface TimeTableUIListener {

	/**
	 *  To be implemented by host widget to be aware about what's happening when user clicks on a timetable
	 *
	 */

	// Respond to user search for a new class action.
	public void actionNewClass();

	// Respond to click on a class action
	public void actionCourseClicked(int dateIdentifier);
	
	// Edition mode started
	public void editionStarted();
	
	// Edition mode stopped
	public void editionEnded();



}
