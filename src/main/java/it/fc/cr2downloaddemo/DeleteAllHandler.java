package it.fc.cr2downloaddemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * "-1" shows the dialog and "101" dismisses it. Any other progress value must be integer text, or
 * parseInt throws. Step "1" confirms the deletion, clears state and reloads; step "2" shows an
 * error dialog.
 */
final class DeleteAllHandler extends Handler
{
    final Cr2MainActivity activity;

    DeleteAllHandler (final Cr2MainActivity activity)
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
                activity.progressDialog.setProgress (Integer.parseInt (value));
            }
        }

        if (result != null && result.equals ("1"))
        {
            Toast.makeText (activity, activity.getResources().getString (R.string.message_ok_delete_all), Toast.LENGTH_LONG).show();

            // Redraws the grid, clears the selection, then resets the activity state and reloads
            // the folder, so the deleted photos leave the grid.
            activity.photoAdapter.notifyDataSetChanged();

            activity.clearSelection();
            activity.resetState();
            activity.startReload();
        }
        else if (result != null && result.equals ("2"))
        {
            activity.okDialogBuilder.setMessage (activity.getResources().getString (R.string.message_ko_delete_all));
            activity.okDialogBuilder.setTitle (activity.getResources().getString (R.string.title_ko_delete));
            activity.okDialogBuilder.show();
        }
    }
}
