/*
 * Counterpart of SaveSizeConfirmListener for Cr2MainActivity: it ignores which button fired and
 * never reaches saveCollection.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

/**
 * Button listener that only closes the dialog.
 */
final class SaveSizeCancelListener implements DialogInterface.OnClickListener
{
	final Cr2MainActivity	activity;

	SaveSizeCancelListener(Cr2MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
