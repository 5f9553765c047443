/*
 * Dialog button handler built with a Cr2ReportExceptionActivity; the which argument is ignored, so
 * it acts the same on whatever button it is attached to.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class ReportCancelListener implements android.content.DialogInterface.OnClickListener
{

	ReportCancelListener(Cr2ReportExceptionActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Closes the dialog and does nothing else.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	final Cr2ReportExceptionActivity activity;
}
