/*
 * Click handler for the cache setting: it has the setting activity prepare its shared
 * settingDialogBuilder, then shows that builder, so the build call must come first.
 */
package it.fc.cr2downloaddemo;

import android.view.View;

final class CacheDialogListener implements
		android.view.View.OnClickListener {
	final Cr2SettingActivity activity;

	CacheDialogListener(Cr2SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Builds the cache dialog through the activity, then shows it.
	 */
	public final void onClick(View v) {
		activity.buildCacheDialog();
		activity.settingDialogBuilder.show();
	}
}
