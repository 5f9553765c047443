/*
 * Button listener for main-screen dialogs; a click simply closes the dialog that raised it, and
 * nothing else happens.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final Cr2MainActivity activity;

    DismissClickListener (final Cr2MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick (final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
