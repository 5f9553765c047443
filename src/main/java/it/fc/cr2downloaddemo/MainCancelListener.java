/*
 * Dialog button handler whose only action, for any button pressed, is to dismiss the dialog.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class MainCancelListener implements DialogInterface.OnClickListener {
	final Cr2MainActivity activity;

	MainCancelListener(Cr2MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
