/*
 * Turns progress and result messages into UI changes on the activity. A bundle may carry
 * "progress", where "-1" shows progressDialog, "101" dismisses it and other values are ignored. It
 * may also carry "step", where "1" shows the shared info dialog with the save-success texts and
 * "2" shows it with the save-failure texts. Both keys are read from every message, progress first.
 */
package it.fc.cr2downloaddemo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class ProgressHandler extends Handler {

    final Cr2PhotoActivity activity;

    ProgressHandler(final Cr2PhotoActivity parent) {
        // Created with no Looper argument, the handler runs messages on the looper of the thread
        // that constructs it.
        super();
        activity = parent;
    }

    @Override
    public void handleMessage(final Message msg) {
        final Bundle data = msg.getData();
        final String step = data.getString("step");
        final String barData = data.getString("progress");
        if (barData != null) {
            if (barData.equals("-1")) {
                activity.progressDialog.show();
            } else if (barData.equals("101")) {
                activity.progressDialog.dismiss();
            }
        }
        // Title and message are set before each show because infoDialogBuilder is one shared
        // builder; after either outcome the requested orientation goes back to unspecified.
        if (step != null && step.equals("1")) {
            activity.infoDialogBuilder.setMessage(activity.getResources().getString(R.string.message_ok_save));
            activity.infoDialogBuilder.setTitle(activity.getResources().getString(R.string.title_ok_save));
            new File(activity.lastFolder, activity.orientationText);
            activity.infoDialogBuilder.show();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (step != null && step.equals("2")) {
            activity.infoDialogBuilder.setMessage(activity.getResources().getString(R.string.message_ko_save));
            activity.infoDialogBuilder.setTitle(activity.getResources().getString(R.string.title_ko_save));
            activity.infoDialogBuilder.show();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

}
