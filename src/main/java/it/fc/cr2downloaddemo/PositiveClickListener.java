package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

/**
 * Confirm button: starts deleting the selected photos, then closes the dialog.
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
        // The deletion is started before the dialog is dismissed.
        activity.deleteSelected ();

        dialog.dismiss();
    }
}
