/*
 * Creates and migrates the one settings table, SETTING_TABLE, in the Cr2DownloadDB SQLite
 * database; Android calls onCreate for a new database and onUpgrade when the stored version is
 * lower.
 */
package it.fc.cr2downloaddemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SettingsDbHelper extends SQLiteOpenHelper {
	
    /**
     * Database name.
     */
    private static final String DATABASE_NAME = "Cr2DownloadDB";
    
    /**
	 * Ver db.
	 */
    private static final int DATABASE_VERSION = 3;

	public SettingsDbHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		String query = "";
		query = query + "CREATE TABLE SETTING_TABLE (";
		query = query + "  ID INTEGER PRIMARY KEY,";
		query = query + "  DIR_SAVE TEXT NULL, ";
		query = query + "  DIR_CHOOSE TEXT NULL, ";
		query = query + "  PHOTO_DIM INTEGER DEFAULT 3, ";
		query = query + "  PHOTO_FORMAT INTEGER DEFAULT 0, ";
		query = query + "  PREFIX_FILE INTEGER DEFAULT 0, ";
		query = query + "  ALERT_INSTALLATION INTEGER DEFAULT 0, ";
		query = query + "  CACHE_DIM INTEGER DEFAULT 0, ";
		query = query + "  THUMB_DIM INTEGER DEFAULT 1, ";
		query = query + "  ID_NET INTEGER NULL ";
		query = query + ")";
		db.execSQL(query);
	}
	
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 adds THUMB_DIM and ID_NET, and upgrading from version 2 adds
        // only ID_NET; any other pair of versions leaves the table unchanged.
        if (oldVersion==1 && newVersion==3) {
            db.execSQL("ALTER TABLE SETTING_TABLE ADD COLUMN THUMB_DIM INTEGER DEFAULT 1 ");
            db.execSQL("ALTER TABLE SETTING_TABLE ADD COLUMN ID_NET INTEGER NULL ");
        }
        if (oldVersion==2 && newVersion==3) {
        	db.execSQL("ALTER TABLE SETTING_TABLE ADD COLUMN ID_NET INTEGER NULL ");
        }
    }

}
