/*
 * Click listener whose onClick does nothing; WifiListDialog attaches it to its scan (positive)
 * button, so a click there runs no code of its own.
 */
package it.fc.cr2downloaddemo.util;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/*
 * Listener for positive button click -- ignore
 */
final class IgnoreClickListener implements OnClickListener
{
	final WifiListDialog dialog;

	IgnoreClickListener(WifiListDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
