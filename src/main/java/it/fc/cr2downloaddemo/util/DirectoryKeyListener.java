/*
 * Makes the back key's press step the chooser up to the parent folder and reload the list until
 * rootDir is reached. At rootDir, or for any other key or action, it returns false so the dialog
 * gets the event.
 */
package it.fc.cr2downloaddemo.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

/**
 * Key listener for folder chooser dialog
 */
final class DirectoryKeyListener implements DialogInterface.OnKeyListener {
	final DirectoryChooser chooser;

	DirectoryKeyListener(DirectoryChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& !this.chooser.currentPath.equals(this.chooser.rootDir)) {
			this.chooser.currentPath = (new File(this.chooser.currentPath))
					.getParent();
			this.chooser.reloadList();
			return true;
		} else {
			return false;
		}
	}
}
