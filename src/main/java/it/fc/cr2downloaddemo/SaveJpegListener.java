/*
 * Saves a JPEG from the activity's imageFile path and dismisses the dialog only after that save
 * call has returned.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class SaveJpegListener implements DialogInterface.OnClickListener {

    final Cr2PhotoActivity activity;

    SaveJpegListener(final Cr2PhotoActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.saveJpeg(activity.imageFile.getAbsolutePath());
        dialog.dismiss();
    }

}
