/*
 * Handles a pick in the cache-size list dialog: the label always shows the chosen option, but only
 * a choice that differs from the starting index is saved and ends the settings screen with a
 * result.
 */
package it.fc.cr2downloaddemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import it.fc.cr2downloaddemo.db.SqliteSettingsStore;

final class CacheOptionListener implements android.content.DialogInterface.OnClickListener
{

	CacheOptionListener(Cr2SettingActivity activity, String options[], int memSize)
	{
		this.activity = activity;
		this.options = options;
		// memSize is used as the index of the option that was selected when the dialog opened.
		initialIndex = memSize;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.cacheView.setText(options[which]);
		// Re-picking the current option, e.g. start 2 and pick 2, only dismisses the dialog and
		// relabels.
		if(initialIndex!=which)
		{
			new SqliteSettingsStore().setCacheDim(activity, which);
			final Intent outcome = new Intent();
			outcome.putExtra("setting", "cache");
			activity.setResult(Activity.RESULT_OK, outcome);
			activity.finish();
		}
	}

	final Cr2SettingActivity activity;
	private final int initialIndex;
	private final String options[];
}
