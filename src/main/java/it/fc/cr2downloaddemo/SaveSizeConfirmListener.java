/*
 * Confirm handler that dismisses the dialog, then hands the values of the activity's foldersMap,
 * together with the activity, to the static Cr2MainActivity.saveCollection. The map is read at
 * click time, not when the listener is built.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class SaveSizeConfirmListener implements DialogInterface.OnClickListener
{
	final Cr2MainActivity	activity;

	SaveSizeConfirmListener(Cr2MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// saveCollection runs only when foldersMap holds at least one folder. The dialog is
		// dismissed either way.
		if (activity.foldersMap != null && activity.foldersMap.size() > 0)
		{
			Cr2MainActivity.saveCollection(activity, activity.foldersMap.values());
		}
	}
}
