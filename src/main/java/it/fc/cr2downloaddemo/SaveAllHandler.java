/*
 * UI-thread handler for a save-all operation on the main activity, reading the "progress" and
 * "step" strings from each message's Bundle. Progress "-1" shows the dialog, "101" dismisses it,
 * and any other value is parsed as the dialog's progress. Step "1" clears the selection, hides the
 * discard and save buttons and redraws the grid; step "2" shows the save error dialog.
 */
package it.fc.cr2downloaddemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class SaveAllHandler extends Handler
{
    final Cr2MainActivity activity;

    SaveAllHandler (final Cr2MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage (final Message msg)
    {
        final Bundle bundle = msg.getData();
        final String result = bundle.getString ("step");
        final String value  = bundle.getString ("progress");

        if (value != null)
        {
            if (value.equals ("-1"))
            {
                activity.progressDialog.show();
            }
            else if (value.equals ("101"))
            {
                activity.progressDialog.dismiss();
            }
            else
            {
                // Any value other than "-1" and "101" must be integer text, or parseInt throws
                // NumberFormatException on the UI thread.
                activity.progressDialog.setProgress (Integer.parseInt (value));
            }
        }

        if (result != null && result.equals ("1"))
        {
            /** Clear current batch */
            activity.clearSelection();

            /** Hide these buttons */
            if (activity.optionsMenu != null)
            {
                activity.optionsMenu.findItem (R.id.action_discard_batch).setVisible (false);
                activity.optionsMenu.findItem (R.id.action_save_batch).setVisible (false);
            }

            /** Redraw layout */
            activity.photoAdapter.notifyDataSetChanged();
        }
        else if (result != null && result.equals ("2"))
        {
            activity.okDialogBuilder.setMessage (activity.getResources().getString (R.string.message_ko_save_all));
            activity.okDialogBuilder.setTitle (activity.getResources().getString (R.string.title_ko_save));
            activity.okDialogBuilder.show();
        }
    }
}
