/*
 * Dialog button handler that does nothing on a click except dismiss the dialog it belongs to.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class CloseListener implements DialogInterface.OnClickListener {

    final Cr2PhotoActivity activity;

    CloseListener(final Cr2PhotoActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

}
