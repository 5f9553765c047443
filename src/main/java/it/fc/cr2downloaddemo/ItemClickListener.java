/*
 * Saves a dialog choice: the tapped index picks the matching entry of names, which is passed with
 * the activity to Cr2MainActivity.setSaveDimension.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class ItemClickListener implements DialogInterface.OnClickListener
{
	final Cr2MainActivity	activity;
	private final String[]	names;

	ItemClickListener(Cr2MainActivity activity, String[] names)
	{
		this.activity = activity;
		this.names = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Cr2MainActivity.setSaveDimension(activity, names[which]);
	}
}
