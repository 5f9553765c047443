/*
 * Static helpers that read and write settings through a new SqliteSettingsStore created on each
 * call. They also turn stored numeric choices into display labels. Each label method maps a small
 * integer to a string resource or fixed text, and returns an empty string when the stored value is
 * null or outside the known cases.
 */
package it.fc.cr2downloaddemo.util;

import android.content.Context;

import it.fc.cr2downloaddemo.R;

/**
 * Shared Preferences facade
 */
public final class Prefs {

	public static String getStorageDir(Context context) {
		it.fc.cr2downloaddemo.db.SqliteSettingsStore prefs = new it.fc.cr2downloaddemo.db.SqliteSettingsStore();
		return prefs.getDirChoose(context);
	}

	/**
	 * On the first save, when the store has no rows, both values are inserted as given. Afterwards
	 * each value is updated only when non-null and non-empty, so passing "" keeps the stored
	 * value. For example, saveDownloadDirs(ctx, "", "/sdcard/raw") on an existing row changes only
	 * the secondary folder.
	 */
	public static void saveDownloadDirs(Context context, String storageDir,
			String secondaryDir) {
		it.fc.cr2downloaddemo.db.SettingsStore prefs = new it.fc.cr2downloaddemo.db.SqliteSettingsStore();
		if (prefs.getCount(context) == 0)
			prefs.insertSettings(context, storageDir, secondaryDir);
		else {
			if (storageDir != null && !storageDir.equals(""))
				prefs.setDirChoose(context, storageDir);
			if (secondaryDir != null && !secondaryDir.equals(""))
				prefs.setDirSave(context, secondaryDir);
		}
	}

	public static String getSecondaryDir(Context context) {
		it.fc.cr2downloaddemo.db.SqliteSettingsStore prefs = new it.fc.cr2downloaddemo.db.SqliteSettingsStore();
		return prefs.getDirSave(context);
	}

	/**
	 * Stored values 0 to 3 map to R.string.dim0 to dim3; a value of 4 or a null gives "".
	 */
	public static String getDimensionLabel(Context context) {
		it.fc.cr2downloaddemo.db.SqliteSettingsStore prefs = new it.fc.cr2downloaddemo.db.SqliteSettingsStore();
		String dim = "";
		Integer dimens = prefs.getPhotoDim(context);
		if (dimens != null) {
			switch (dimens) {
			case 0:
				dim = context.getResources().getString(R.string.dim0);
				break;
			case 1:
				dim = context.getResources().getString(R.string.dim1);
				break;
			case 2:
				dim = context.getResources().getString(R.string.dim2);
				break;
			case 3:
				dim = context.getResources().getString(R.string.dim3);
				break;
			default:
				break;
			}
		}
		return dim;
	}

	/**
	 * The format labels are fixed text rather than resources, so they are not translated with the
	 * rest of the interface.
	 */
	public static String getFormatLabel(Context context) {
		it.fc.cr2downloaddemo.db.SqliteSettingsStore prefs = new it.fc.cr2downloaddemo.db.SqliteSettingsStore();
		String frm = "";

		Integer form = prefs.getPhotoFormat(context);

		if (form != null) {
			switch (form) {
			case 0:
				frm = "JPG";
				break;
			case 1:
				frm = "TIFF (8 bit)";
				break;
			case 2:
				frm = "TIFF (16 bit)";
				break;
			case 3:
				frm = "CHIEDI SEMPRE";
				break;
			default:
				break;
			}
		}
		return frm;
	}

	/**
	 * Only 0 and 1 have labels, the prefixDate and prefixNobody resources; anything else gives an
	 * empty string.
	 */
	public static String getPrefixLabel(Context context) {
		it.fc.cr2downloaddemo.db.SqliteSettingsStore prefs = new it.fc.cr2downloaddemo.db.SqliteSettingsStore();
		String pref = "";
		Integer prefiss = prefs.getPrefixFile(context);
		if (prefiss != null) {
			switch (prefiss) {
			case 0:
				pref = context.getResources().getString(R.string.prefixDate);
				break;
			case 1:
				pref = context.getResources().getString(R.string.prefixNobody);
				break;
			default:
				break;
			}
		}
		return pref;
	}

	public static void resetSettings(Context context) {
		it.fc.cr2downloaddemo.db.SqliteSettingsStore prefs = new it.fc.cr2downloaddemo.db.SqliteSettingsStore();
		prefs.disableInstallationAlert(context);
	}

	/**
	 * Returns the integer from the store's getAlertInstallation without mapping it to a label.
	 */
	public static Integer getCacheIndex(Context context) {
		it.fc.cr2downloaddemo.db.SqliteSettingsStore prefs = new it.fc.cr2downloaddemo.db.SqliteSettingsStore();
		return prefs.getAlertInstallation(context);
	}

	/**
	 * Cache choices 0, 1 and 2 map to the cache50, cache100 and cache200 resources.
	 */
	public static String getCacheLabel(Context context) {
		it.fc.cr2downloaddemo.db.SqliteSettingsStore prefs = new it.fc.cr2downloaddemo.db.SqliteSettingsStore();
		Integer takeCache = prefs.getCacheDim(context);
		String cache = "";
		if (takeCache != null) {
			switch (takeCache) {
			case 0:
				cache = context.getResources().getString(R.string.cache50);
				break;
			case 1:
				cache = context.getResources().getString(R.string.cache100);
				break;
			case 2:
				cache = context.getResources().getString(R.string.cache200);
				break;
			default:
				break;
			}
		}
		return cache;
	}
}
