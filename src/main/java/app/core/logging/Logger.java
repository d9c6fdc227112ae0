/*
 * Static logging hub: each call builds a timestamped entry and hands it to the optional listener
 * every time, then prints it through the replaceable printer only if the current verbose level
 * covers the category's importance or the entry is a warning.
 */
package app.core.logging;

public final class Logger {
	
	public static interface LogListener {
		void onLog(final LogEntry logEntry);
	}
	
	public static interface RELogsPrinter {
		void printLog(final LogEntry logEntry);
	}
	
	public static final class LogEntry {
		public final LogCategory 	category;
		public final long 			timestamp;
		public final String 		message;
		public final boolean		isError;
		
		LogEntry(LogCategory category, long timestamp, String message, boolean isError) {
			this.category = category;
			this.timestamp = timestamp;
			this.message = message;
			this.isError = isError;
		}
	}
	
	public static enum LogCategory {
		FCM							(1),
		SCHEDULE_MANAGER			(1),
		WS_API_SESSION_CALLS 		(1),
		ANALYTICS 					(1),
		ANALYTICS_ADVANCED 			(2),
		WS_API_CALLS 				(2),
		SCHEDULE_DB					(1),
		CHAT_BASIC					(1),
		CHAT_ADVANCED				(2),
		WEBVIEW						(1),
		MISC 						(1);
		
		/**
		 * Lowest verbose level at which this category's entries are printed.
		 */
		final int importanceLevel;
		
		LogCategory(int importanceLevel) {
			this.importanceLevel = importanceLevel;
		}
	}
	
	private static final int VERBOSE_LEVEL_NONE 		= 0;
	private static final int VERBOSE_LEVEL_BASIC		= 1;
	private static final int VERBOSE_LEVEL_ADVANCED 	= 2;
	
	/**
	 * Starts at 0, where the check in log prints nothing, not even warnings; the listener still
	 * gets every entry.
	 */
	public static int verboseLevel;
	public static LogListener 					    listener;
	/**
	 * The default printer sends entries flagged as errors to standard error and all others to
	 * standard output.
	 */
	public static RELogsPrinter  LOGS_PRINTER			= new RELogsPrinter() {		//use to output on console
																						@Override
																						public void printLog(LogEntry logEntry) {
																							if (logEntry.isError)
																								System.err.println(logEntry.message);
																							else
																								System.out.println(logEntry.message);
																						}
																					};
	
	public static void log(final LogCategory logCategory, final String logString) {
		log(logCategory, logString, false);
	}
	
	public static void log(final LogCategory logCategory, final String logString, boolean isWarning) {
		// The warning flag is stored as isError, which sends the entry to standard error in the
		// default printer.
		LogEntry logEntry = new LogEntry(logCategory, System.currentTimeMillis(), logString, isWarning);
		
		if (listener != null)
			listener.onLog(logEntry);
		
		// Example: at verboseLevel 1, a CHAT_ADVANCED entry (importance 2) prints only when it is
		// a warning.
		if (verboseLevel >= logCategory.importanceLevel || (isWarning && verboseLevel != VERBOSE_LEVEL_NONE))
			LOGS_PRINTER.printLog(logEntry);
	}
	
}
