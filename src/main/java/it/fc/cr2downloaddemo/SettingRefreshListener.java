package it.fc.cr2downloaddemo;

import android.view.View;

final class SettingRefreshListener implements
		android.view.View.OnClickListener {
	final Cr2SettingActivity activity;

	SettingRefreshListener(Cr2SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Refreshes settings through the activity before showing the settings dialog again.
	 */
	public final void onClick(View v) {
		Cr2SettingActivity.refreshSettings(activity);
		activity.settingDialogBuilder.show();
	}
}
