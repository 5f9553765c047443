/*
 * Hands the chooser's current path to its callback when OK is pressed; with no callback set, the
 * press only closes the dialog.
 */
package it.fc.cr2downloaddemo.util;

import android.content.DialogInterface;

/**
 * Click listener for Ok button
 */
final class DirectoryChooserOkListener implements DialogInterface.OnClickListener {
	final DirectoryChooser chooser;

	DirectoryChooserOkListener(DirectoryChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.chooser.listener != null) {
			this.chooser.listener.onPathChosen(this.chooser.currentPath);
		}
	}
}
