/*
 * Negative-button listener for WifiListDialog: clears the list adapter's selection, redraws the
 * list and dismisses the clicked dialog.
 */
package it.fc.cr2downloaddemo.util;

import android.content.DialogInterface;

final class RefreshClickListener
		implements
			DialogInterface.OnClickListener
{
	final WifiListDialog dialog;

	RefreshClickListener(WifiListDialog dialog)
    {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.dialog.adapter.clearSelection();
		this.dialog.adapter.notifyDataSetChanged();
		dialog.dismiss();
	}
}
