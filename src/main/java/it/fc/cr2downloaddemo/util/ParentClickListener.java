/*
 * Moves the chooser to the parent of its current folder and reloads the list when the up arrow is
 * tapped; at rootDir the tap does nothing.
 */
package it.fc.cr2downloaddemo.util;

import android.view.View;

import java.io.File;

/**
 * Click listener for parent directory
 */
final class ParentClickListener implements View.OnClickListener {
	final DirectoryChooser chooser;

	ParentClickListener(DirectoryChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(View v) {
		if (!this.chooser.currentPath.equals(this.chooser.rootDir)) {
			this.chooser.currentPath = (new File(this.chooser.currentPath))
					.getParent();
			this.chooser.reloadList();
		}
	}
}
