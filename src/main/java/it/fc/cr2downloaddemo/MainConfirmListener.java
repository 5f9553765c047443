package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class MainConfirmListener implements DialogInterface.OnClickListener {
	final Cr2MainActivity activity;

	MainConfirmListener(Cr2MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The selection is confirmed before the dialog is dismissed.
		Cr2MainActivity.confirmSelection(activity);
		dialog.dismiss();
	}
}
