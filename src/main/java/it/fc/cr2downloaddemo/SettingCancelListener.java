/*
 * Dialog button handler that only dismisses the dialog, for any button pressed.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class SettingCancelListener implements DialogInterface.OnClickListener {
	final Cr2SettingActivity activity;

	SettingCancelListener(Cr2SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
