/*
 * Turns messages from the delete work into UI changes on the photo screen. A progress value of
 * "-1" shows the progress dialog and "101" dismisses it. Step "1" reports success and closes the
 * screen, and step "2" shows an error dialog and leaves the screen open.
 */
package it.fc.cr2downloaddemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class DeleteResultHandler extends Handler
{

	DeleteResultHandler(Cr2PhotoActivity activity)
	{
		this.activity = activity;
	}

	public final void handleMessage(Message message)
	{
		Bundle bundle = message.getData();
		String nStep = bundle.getString("step");
		String progress = bundle.getString("progress");
		// Progress and step are read from the same bundle and tested separately, so one message
		// may carry both.
		if (progress != null && progress.equals("-1"))
			activity.progressDialog.show();
		if (progress != null && progress.equals("101"))
			activity.progressDialog.dismiss();
		if (nStep != null && nStep.equals("1"))
		{
			Toast.makeText(activity, activity.getResources().getString(R.string.message_ok_delete), Toast.LENGTH_LONG).show();
			Intent outcome = new Intent();
            // After a successful delete, the caller receives RESULT_OK with result "cancel".
            outcome.putExtra("result", "cancel");
			activity.setResult(Activity.RESULT_OK, outcome);
			activity.finish();
		} else
		if (nStep != null && nStep.equals("2"))
		{
			activity.infoDialogBuilder.setMessage(activity.getResources().getString(R.string.message_ko_delete));
			activity.infoDialogBuilder.setTitle(activity.getResources().getString(R.string.title_ko_delete));
			activity.infoDialogBuilder.show();
		}
	}

	final Cr2PhotoActivity activity;
}
