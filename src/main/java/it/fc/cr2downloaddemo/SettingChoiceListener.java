/*
 * When an item in the choice dialog is picked, stores its index as the photo dimension in the
 * SQLite settings store, shows the matching label, and then dismisses the dialog.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

import it.fc.cr2downloaddemo.db.SqliteSettingsStore;

final class SettingChoiceListener implements DialogInterface.OnClickListener {
	final Cr2SettingActivity activity;
	private final String[] items;

	SettingChoiceListener(Cr2SettingActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	public final void onClick(DialogInterface dialog, int which) {
	      new SqliteSettingsStore().setPhotoDim(activity, which);
	      // which indexes items directly, so items must be in the same order as the dialog's
	      // entries.
	      activity.dimensionView.setText(items[which]);
	      dialog.dismiss();
	}
}
