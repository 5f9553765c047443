/*
 * Dialog button listener that closes its dialog on any click, whatever button id fired, and
 * changes no activity state.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final Cr2MainActivity activity;

    DialogDismissListener(Cr2MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick (DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
