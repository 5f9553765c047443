package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

/**
 * Confirm button: starts a reload, then closes the dialog.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener
{
    final Cr2MainActivity activity;

    PositiveClickListener (final Cr2MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick (final DialogInterface dialog, final int id)
    {
        // The reload is started before the dialog is dismissed.
        Cr2MainActivity.startReload (activity);

        dialog.dismiss();
    }
}
