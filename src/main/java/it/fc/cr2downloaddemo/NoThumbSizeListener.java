/*
 * On click, shows a short toast with the noThumbSize string resource, using the settings activity
 * as the context.
 */
package it.fc.cr2downloaddemo;

import android.view.View;
import android.widget.Toast;

final class NoThumbSizeListener implements
		android.view.View.OnClickListener {
	final Cr2SettingActivity activity;

	NoThumbSizeListener(Cr2SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Toast.makeText(activity, activity.getResources().getString(R.string.noThumbSize), Toast.LENGTH_SHORT).show();
	}
}
