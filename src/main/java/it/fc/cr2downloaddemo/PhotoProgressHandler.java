package it.fc.cr2downloaddemo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import it.fc.cr2downloaddemo.util.ImageUtils;

/**
 * "-1" shows the dialog and locks orientation, and "101" dismisses it; other progress values are
 * ignored. Step "1" hands off to startExport. Step "2" dismisses the dialog, shows the save error
 * and unlocks orientation.
 */
final class PhotoProgressHandler extends Handler
{
    final Cr2PhotoActivity activity;

    PhotoProgressHandler (final Cr2PhotoActivity activity)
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

                /** Lock screen while loading has not finished */
                ImageUtils.lockOrientation (activity);
            }
            else if (value.equals ("101"))
            {
                activity.progressDialog.dismiss();
            }
        }

        if (result != null && result.equals ("1"))
        {
            // This handler does not unlock orientation on success.
            activity.startExport();
        }
        else if (result != null && result.equals ("2"))
        {
            activity.progressDialog.dismiss();
            activity.infoDialogBuilder.setMessage (activity.getResources().getString (R.string.message_ko_save));
            activity.infoDialogBuilder.setTitle (activity.getResources().getString (R.string.title_ko_save));
            activity.infoDialogBuilder.show();
            activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
