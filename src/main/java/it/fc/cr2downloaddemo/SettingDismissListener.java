/*
 * Dialog button handler that just dismisses the dialog, whichever button was pressed.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class SettingDismissListener implements DialogInterface.OnClickListener {
	final Cr2SettingActivity activity;

	SettingDismissListener(Cr2SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
	}
}
