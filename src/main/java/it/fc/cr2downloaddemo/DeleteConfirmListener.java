package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener
{

	DeleteConfirmListener(Cr2PhotoActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// The delete of the current file starts before the dialog closes.
		activity.saveWithProgress(activity.imageFile.getAbsolutePath());
		dialog.dismiss();
	}

	final Cr2PhotoActivity activity;
}
