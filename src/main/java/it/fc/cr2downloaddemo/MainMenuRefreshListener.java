/*
 * Dismisses the dialog, shows the USB and wifi menu items, hides download and select-all while a
 * send is pending, and then resets the activity and reloads.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class MainMenuRefreshListener implements
		DialogInterface.OnClickListener {
	final Cr2MainActivity activity;

	MainMenuRefreshListener(Cr2MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.optionsMenu.findItem(R.id.action_usb).setVisible(true);

		activity.optionsMenu.findItem(R.id.action_network_wifi)
				.setVisible(true);

		// When sendPending is false, the download and select-all items keep the visibility they
		// already had.
		if (activity.sendPending) {
			activity.optionsMenu.findItem(R.id.action_download).setVisible(
					false);
			activity.optionsMenu.findItem(R.id.action_select_all)
					.setVisible(false);
		}

		activity.resetState();
		activity.startReload();
	}
}
