package com.jalladex.controller.service.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * The local queue of analytics events waiting for upload: table app_event, one JSON-encoded
 * AppEvent per row, in insertion order (_id).
 */
public class EventDatabase extends SQLiteOpenHelper {

	/**
	 * Raising it calls onUpgrade, which leaves the table as it is.
	 */
	private static final int VERSION = 1;

	/** Opens (or creates) the database at the given path, creating its folder if needed. */
	public EventDatabase(@NonNull Context context, @NonNull String path) {
		super(context, prepare(path), null, VERSION);
	}

	@NonNull
	private static String prepare(@NonNull String path) {
		// SQLite does not create missing folders, so the folder is made here before the helper
		// opens the file.
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.isDirectory())
			parent.mkdirs();
		return path;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses an _id, so _id order stays insertion order even after rows
		// are deleted.
		db.execSQL("CREATE TABLE app_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_event_json TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
