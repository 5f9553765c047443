/*
 * Handles a tap on a list entry by appending the entry name to the current path. If
 * ImageUtils.hasExtension(path, 1) rejects the result and the folder is readable, the chooser
 * enters it and reloads the list. Otherwise the old path is kept and a toast is shown.
 */
package it.fc.cr2downloaddemo.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import it.fc.cr2downloaddemo.R;

import java.io.File;

/**
 * Click listener for folder items
 */
final class DirectoryItemClickListener implements DialogInterface.OnClickListener {

	final DirectoryChooser chooser;

	DirectoryItemClickListener(DirectoryChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String originalPath = this.chooser.currentPath;
		String newPath = "";
		// No slash is added at rootDir, so when rootDir is "/" and the entry is "sdcard" the path
		// becomes "/sdcard" rather than "//sdcard".
		if (originalPath.equals(this.chooser.rootDir)) {
			newPath = originalPath
					+ ((AlertDialog) dialog).getListView().getAdapter()
							.getItem(which);
		} else {
			newPath = originalPath
					+ "/"
					+ ((AlertDialog) dialog).getListView().getAdapter()
							.getItem(which);
		}
		if (!ImageUtils.hasExtension(newPath, 1)) {
			this.chooser.currentPath = newPath;
			File theNewPath = new File(this.chooser.currentPath);
			if (!theNewPath.canRead()) {
				this.chooser.currentPath = originalPath;
				Toast.makeText(
						this.chooser.context,
						this.chooser.context
								.getString(R.string.readFilePermission),
						Toast.LENGTH_SHORT).show();
			} else {
				this.chooser.reloadList();
			}
		} else {
			Toast.makeText(this.chooser.context,
					this.chooser.context.getString(R.string.selectFolder),
					Toast.LENGTH_SHORT).show();
		}
	}
}
