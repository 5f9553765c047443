/*
 * Opens the settings database through a new SettingsDbHelper on each openDatabase call and keeps
 * the last handle so that closeDatabase can close it; subclasses call the two as a pair.
 */
package it.fc.cr2downloaddemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbAccess {

	/**
	 * helper di connessione al db.
	 */
	private SettingsDbHelper dbHelper;
	
	/**
	 * database.
	 */
	private SQLiteDatabase db;

	/**
	 * Open database.
	 */
	public final SQLiteDatabase openDatabase(final Context ctx) {
		this.dbHelper = new SettingsDbHelper(ctx);
		this.db = this.dbHelper.getWritableDatabase();
		return this.db;
	}

	/**
	 * Close database.
	 */
	public final void closeDatabase() {
		if (this.db != null) {
			this.db.close();
		}
	}
	
}
