/*
 * On the back key, both press and release, it lets the owner refresh and dismiss, then cancels the
 * dialog and consumes the event; other keys pass through.
 */
package it.fc.cr2downloaddemo.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for WiFi list dialog
 */
final class WifiDialogKeyListener implements DialogInterface.OnKeyListener {
	final WifiListDialog owner;

	WifiDialogKeyListener(WifiListDialog owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.owner.refreshAndDismiss();
			dialog.cancel();
			handled = true;
		}
		return handled;
	}
}
