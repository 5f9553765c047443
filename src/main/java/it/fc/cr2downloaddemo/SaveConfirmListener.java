/*
 * On confirm, closes the dialog and ends the photo screen with RESULT_OK and a "result" extra of
 * "save", which carries the choice back to the caller.
 */
package it.fc.cr2downloaddemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class SaveConfirmListener implements android.content.DialogInterface.OnClickListener
{

	SaveConfirmListener(Cr2PhotoActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Intent outcome = new Intent();
        outcome.putExtra("result", "save");
		activity.setResult(Activity.RESULT_OK, outcome);
		activity.finish();
	}

	final Cr2PhotoActivity activity;
}
