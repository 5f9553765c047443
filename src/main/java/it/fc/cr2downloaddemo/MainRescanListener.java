/*
 * On click, asks the activity's wifi connector to act through onWifiEnabled; the view is not read.
 */
package it.fc.cr2downloaddemo;

import android.view.View;

final class MainRescanListener implements android.view.View.OnClickListener {
	final Cr2MainActivity activity;

	MainRescanListener(Cr2MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
        activity.wifiConnector.onWifiEnabled();
	}
}
