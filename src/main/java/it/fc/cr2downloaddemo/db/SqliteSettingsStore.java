/*
 * Implements SettingsStore on SETTING_TABLE, opening the database at the start of each method and
 * closing it before returning, so no connection is held between calls. Setters run UPDATE
 * statements without a WHERE clause, which changes every row, and getters read the first row the
 * query returns. Only insertSettings adds a row, so the setters change nothing until one exists.
 */
package it.fc.cr2downloaddemo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SqliteSettingsStore extends DbAccess implements SettingsStore {
	
	/**
	 * Holds the handle from openDatabase for the current call; closeDatabase closes the same
	 * connection through DbAccess.
	 */
	private SQLiteDatabase db;

	@Override
	public final void setPhotoDim(Context ctx, int dim) {
		db = openDatabase(ctx);
		// Integer values are concatenated into the SQL, while string paths are passed as bound
		// arguments.
		String query = "UPDATE SETTING_TABLE SET PHOTO_DIM = " + String.valueOf(dim);
		db.execSQL(query);
		closeDatabase();
	}
	
	/**
	 * Aggiorna la directory di scelta dell'utente.
	 * @param path
	 */
	@Override
	public final void setDirChoose(Context ctx, String path) {
		db = openDatabase(ctx);
		String query = "UPDATE SETTING_TABLE SET DIR_CHOOSE = ?";
		db.execSQL(query, new Object[]{path});
		closeDatabase();
	}
	
	/**
	 * Primo inserimento nel DB.
	 * 
	 * @param ctx
	 * @param dirSorgente
	 * @param dirDestinazione
	 */
	@Override
	public final void insertSettings(Context ctx, String dirSorgente, String dirDestinazione) {
		db = openDatabase(ctx);
		String query = "SELECT MAX(ID) FROM SETTING_TABLE";
 		Cursor cur = db.rawQuery(query, null);
		// MAX on an empty table still returns one row holding NULL, which getInt reads as 0, so
		// the first id is 1; when the ids go up to 3, the new row gets 4.
		int maxId = 1; 
		if (cur.moveToNext()) {
			maxId = cur.getInt(0) + 1;
		}
		cur.close();
		closeDatabase();
		db = openDatabase(ctx);
		// Only ID and the two directories are set, so the other columns take their defaults, e.g.
		// PHOTO_DIM 3 and THUMB_DIM 1; dirDestinazione goes to DIR_SAVE and dirSorgente to
		// DIR_CHOOSE.
		query = "INSERT INTO SETTING_TABLE( ID, DIR_SAVE, DIR_CHOOSE ) VALUES ("+String.valueOf(maxId)+", ?, ?)";
		db.execSQL(query, new Object[]{dirDestinazione, dirSorgente});
		closeDatabase();
	}

	@Override
	public final String getDirChoose(Context ctx) {
		db = openDatabase(ctx);
		String query = "SELECT DIR_CHOOSE  FROM SETTING_TABLE";
		// Returns the empty string when the table has no row, and null when the stored column is
		// NULL.
		String dirChoose = "";
 		Cursor cur = db.rawQuery(query, null);
		if (cur.moveToNext()) {
			dirChoose = cur.getString(0);
		}
		cur.close();
		closeDatabase();
		return dirChoose;
	}

	@Override
	public final String getDirSave(Context ctx) {
		db = openDatabase(ctx);
		String query = "SELECT DIR_SAVE  FROM SETTING_TABLE";
		String dirSave = "";
 		Cursor cur = db.rawQuery(query, null);
		if (cur.moveToNext()) {
			dirSave = cur.getString(0);
		}
		cur.close();
		closeDatabase();
		return dirSave;
	}

	@Override
	public final void setPrefixFile(Context ctx, int yesNo) {
		db = openDatabase(ctx);
		String query = "UPDATE SETTING_TABLE SET PREFIX_FILE = " + String.valueOf(yesNo);
		db.execSQL(query);
		closeDatabase();
	}

	@Override
	public final void setDirSave(Context ctx, String path) {
		db = openDatabase(ctx);
		String query = "UPDATE SETTING_TABLE SET DIR_SAVE = ?";
		db.execSQL(query, new Object[]{path});
		closeDatabase();
	}
	
	/**
	 * Restituisce il numero di righe della tabella delle impostazioni.
	 */
	@Override
	public final int getCount(Context ctx) {
		db = openDatabase(ctx);
		String query = "SELECT COUNT(*) FROM SETTING_TABLE";
 		Cursor cur = db.rawQuery(query, null);
 		// COUNT(*) always yields one row, so detected is the row count, which is 0 for an empty
 		// table.
 		int detected = 0;
		if (cur.moveToNext()) {
			detected = cur.getInt(0);
		}
		cur.close();
		closeDatabase();
		return detected;
	}

	@Override
	public final void setCacheDim(Context ctx, int dim) {
		db = openDatabase(ctx);
		String query = "UPDATE SETTING_TABLE SET CACHE_DIM = " + String.valueOf(dim);
		db.execSQL(query);
		closeDatabase();
	}

	@Override
	public final Integer getPhotoDim(Context ctx) {
		db = openDatabase(ctx);
		String query = "SELECT PHOTO_DIM  FROM SETTING_TABLE";
		// Stays null only when the table has no row; getInt reads a NULL column value as 0.
		Integer photoDim = null;
 		Cursor cur = db.rawQuery(query, null);
		if (cur.moveToNext()) {;
			photoDim = cur.getInt(0);
		}
		cur.close();
		closeDatabase();
		return photoDim;
	}
	
	/**
	 * Imposta id rete.
	 * 
	 * @param ctx
	 * @param id
	 */
	@Override
	public final void setIdNet(final Context ctx, final int id) {
		db = openDatabase(ctx);
		String query = "UPDATE SETTING_TABLE SET ID_NET = " + String.valueOf(id);
		db.execSQL(query);
		closeDatabase();
	}

	@Override
	public final Integer getPhotoFormat(Context ctx) {
		db = openDatabase(ctx);
		String query = "SELECT PHOTO_FORMAT  FROM SETTING_TABLE";
		Integer photoFormat = null;
 		Cursor cur = db.rawQuery(query, null);
		if (cur.moveToNext()) {;
			photoFormat = cur.getInt(0);
		}
		cur.close();
		closeDatabase();
		return photoFormat;
	}
	
	@Override
	public final Integer getPrefixFile(Context ctx) {
		db = openDatabase(ctx);
		String query = "SELECT PREFIX_FILE  FROM SETTING_TABLE";
		Integer prefixFile = null;
 		Cursor cur = db.rawQuery(query, null);
		if (cur.moveToNext()) {;
			prefixFile = cur.getInt(0);
		}
		cur.close();
		closeDatabase();
		return prefixFile;
	}

	@Override
	public final Integer getAlertInstallation(Context ctx) {
		db = openDatabase(ctx);
		String query = "SELECT ALERT_INSTALLATION  FROM SETTING_TABLE";
		Integer alertInstallation = null;
 		Cursor cur = db.rawQuery(query, null);
		if (cur.moveToNext()) {;
			alertInstallation = cur.getInt(0);
		}
		cur.close();
		closeDatabase();
		return alertInstallation;
	}
	
	@Override
	public final void disableInstallationAlert(Context ctx) {
		db = openDatabase(ctx);
		// Sets the flag to 1; no method in this class sets it back to 0.
		String query = "UPDATE SETTING_TABLE SET ALERT_INSTALLATION = 1";
		db.execSQL(query);
		closeDatabase();
	}

	@Override
	public final Integer getCacheDim(Context ctx) {
		db = openDatabase(ctx);
		String query = "SELECT CACHE_DIM  FROM SETTING_TABLE";
		Integer cacheDim = null;
 		Cursor cur = db.rawQuery(query, null);
		if (cur.moveToNext()) {;
			cacheDim = cur.getInt(0);
		}
		cur.close();
		closeDatabase();
		return cacheDim;
	}
	
	/**
	 * Da id rete.
	 * 
	 * @param ctx
	 * @return
	 */
	@Override
	public final Integer getIdNet(final Context ctx) {
		db = openDatabase(ctx);
		final String query = "SELECT ID_NET  FROM SETTING_TABLE";
		// A row whose ID_NET is NULL, as insertSettings leaves it, comes back as 0 rather than
		// null.
		Integer idNet = null;
		final Cursor cur = db.rawQuery(query, null);
		if (cur.moveToNext()) {;
			idNet = cur.getInt(0);
		}
		cur.close();
		closeDatabase();
		return idNet;
	}
	
}
