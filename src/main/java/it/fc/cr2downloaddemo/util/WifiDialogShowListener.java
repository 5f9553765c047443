/*
 * Hides the soft keyboard through the owning Wi-Fi dialog as soon as that dialog is shown.
 */
package it.fc.cr2downloaddemo.util;

import android.content.DialogInterface;

/**
 * Dialog show listener for Wifi selection dialog
 */
final class WifiDialogShowListener implements DialogInterface.OnShowListener {
	final WifiListDialog owner;

	WifiDialogShowListener(WifiListDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		this.owner.hideKeyboard();
	}
}
