/*
 * Shows save progress and outcome on the photo screen. "-1" shows the progress dialog and locks
 * orientation, and "101" dismisses the dialog. Step "1" or "2" shows the success or failure dialog
 * through infoDialogBuilder. Both outcomes release the orientation lock; a message with neither
 * step leaves it locked.
 */
package it.fc.cr2downloaddemo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import it.fc.cr2downloaddemo.util.ImageUtils;

final class SaveResultHandler extends Handler
{

	SaveResultHandler(Cr2PhotoActivity activity)
	{
		this.activity = activity;
	}

	public final void handleMessage(Message message)
	{
		Bundle bundle = message.getData();
		String nStep = bundle.getString("step");
		String progress = bundle.getString("progress");
		if (progress != null && progress.equals("-1"))
		{
			activity.progressDialog.show();
			ImageUtils.lockOrientation(activity);
		}
		if (progress != null && progress.equals("101"))
			activity.progressDialog.dismiss();
		if (nStep != null && nStep.equals("1"))
		{
			// The same infoDialogBuilder is reused, so its title and message are replaced on every
			// outcome.
			activity.infoDialogBuilder.setMessage(activity.getResources().getString(R.string.message_ok_save));
			activity.infoDialogBuilder.setTitle(activity.getResources().getString(R.string.title_ok_save));
			activity.infoDialogBuilder.show();
			// UNSPECIFIED restores free rotation after the save finishes.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else
		if (nStep != null && nStep.equals("2"))
		{
			activity.infoDialogBuilder.setMessage(activity.getResources().getString(R.string.message_ko_save));
			activity.infoDialogBuilder.setTitle(activity.getResources().getString(R.string.title_ko_save));
			activity.infoDialogBuilder.show();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	final Cr2PhotoActivity activity;
}
