package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class MainConfirmListener implements DialogInterface.OnClickListener {
	final Cr2MainActivity activity;

	MainConfirmListener(Cr2MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The deletion of the selected photos starts before the dialog is dismissed.
		activity.deleteSelected();
		dialog.dismiss();
	}
}
