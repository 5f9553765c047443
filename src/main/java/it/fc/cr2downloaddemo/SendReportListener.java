/*
 * On confirm, closes the dialog and opens a chooser to send the activity's errorText by email. The
 * recipient, subject and chooser title come from string resources.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;
import android.content.Intent;

final class SendReportListener implements android.content.DialogInterface.OnClickListener
{

	SendReportListener(Cr2ReportExceptionActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {activity.getResources().getString(R.string.toEmail)});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.objectEmailReport));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, activity.errorText);
		// The message/rfc822 type narrows the chooser to apps that handle email messages.
		intent.setType("message/rfc822");
		activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.scegliClient)));

	}

	final Cr2ReportExceptionActivity activity;
}
