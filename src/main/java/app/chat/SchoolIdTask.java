package app.chat;

/**
 * The blocking school lookup for the override school ID prompt; runs on the controller's task
 * thread behind the loading dialog.
 */
class SchoolIdTask implements Runnable {
	private final SchoolIdCallback callback;
	private final String schoolId;

	SchoolIdTask(SchoolIdCallback callback, String schoolId) {
		this.callback = callback;
		this.schoolId = schoolId;
	}

	@Override
	public void run() {
		// schoolId is fixed at construction. The page and the override come from the callback at
		// run time.
		DevConsolePage.applySchoolIdInput(callback.devConsolePage, callback.override, schoolId);
	}
}
