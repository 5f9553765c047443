/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class MainCloseListener implements DialogInterface.OnClickListener {
	final Cr2MainActivity activity;

	MainCloseListener(Cr2MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
