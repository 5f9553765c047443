package it.fc.cr2downloaddemo;

import android.view.View;

/**
 * Click handler that runs updateSettings on the activity, then shows its settings dialog.
 */
final class SettingShowDialogListener implements
		android.view.View.OnClickListener {
	final Cr2SettingActivity activity;

	SettingShowDialogListener(Cr2SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Cr2SettingActivity.updateSettings(activity);
		activity.settingDialogBuilder.show();
	}
}
