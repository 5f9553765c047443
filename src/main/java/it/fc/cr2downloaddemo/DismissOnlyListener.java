/*
 * Dialog button listener that only dismisses the dialog; it never uses the stored settings
 * activity.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class DismissOnlyListener implements android.content.DialogInterface.OnClickListener
{

	DismissOnlyListener(Cr2SettingActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	final Cr2SettingActivity activity;
}
