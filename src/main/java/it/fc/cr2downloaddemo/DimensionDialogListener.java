/*
 * Click handler for the dimension setting, built like the cache and prefix listeners: all three
 * fill the same settingDialogBuilder field of the activity before showing it.
 */
package it.fc.cr2downloaddemo;

import android.view.View;

/**
 * Click handler that builds the activity's dimension dialog, then shows it.
 */
final class DimensionDialogListener implements
		android.view.View.OnClickListener {
	final Cr2SettingActivity activity;

	DimensionDialogListener(Cr2SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.buildDimensionDialog();
		activity.settingDialogBuilder.show();
	}
}
