/*
 * Dismisses the dialog first, then saves a JPEG of the path at imagePaths[position]; position must
 * be a valid index into imagePaths.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class SaveAfterDismissListener implements DialogInterface.OnClickListener {

    final Cr2PhotoActivity activity;

    SaveAfterDismissListener(final Cr2PhotoActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        activity.saveJpeg(activity.imagePaths[activity.position]);
    }

}
