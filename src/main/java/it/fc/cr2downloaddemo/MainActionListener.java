/*
 * On click, passes control to the activity's wifi connector through onWifiEnabled; the clicked
 * view is ignored.
 */
package it.fc.cr2downloaddemo;

import android.view.View;

final class MainActionListener implements android.view.View.OnClickListener {
	final Cr2MainActivity activity;

	MainActionListener(Cr2MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
        activity.wifiConnector.onWifiEnabled();
	}
}
