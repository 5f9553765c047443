package it.fc.cr2downloaddemo;

import android.view.View;

final class SettingReloadListener implements
		android.view.View.OnClickListener {
	final Cr2SettingActivity activity;

	SettingReloadListener(Cr2SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reloads settings through the activity, then shows the same settings dialog again.
	 */
	public final void onClick(View v) {
		Cr2SettingActivity.reloadSettings(activity);
		activity.settingDialogBuilder.show();
	}
}
