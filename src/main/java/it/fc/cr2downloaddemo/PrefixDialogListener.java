/*
 * Click handler for the prefix setting: it has the activity fill the shared settingDialogBuilder
 * first, since the show call displays whatever that builder holds.
 */
package it.fc.cr2downloaddemo;

import android.view.View;

final class PrefixDialogListener implements
		android.view.View.OnClickListener {
	final Cr2SettingActivity activity;

	PrefixDialogListener(Cr2SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Builds the prefix dialog through the activity, then shows it.
	 */
	public final void onClick(View v) {
		activity.buildPrefixDialog();
		activity.settingDialogBuilder.show();
	}
}
