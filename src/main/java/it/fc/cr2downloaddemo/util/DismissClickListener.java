/*
 * Dismisses the dialog whose button was pressed, closing it with no further action.
 */
package it.fc.cr2downloaddemo.util;

import android.content.DialogInterface;

/**
 * Click listener for dismiss button
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	final AboutDialog owner;

	DismissClickListener(AboutDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
