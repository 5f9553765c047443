/*
 * Records the index of the last item tapped in a choice dialog in selected, which starts at 0; it
 * never dismisses the dialog.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class SelectionListener implements android.content.DialogInterface.OnClickListener
{

	SelectionListener(Cr2PhotoActivity activity)
	{
		this.activity = activity;
		selected = 0;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		selected = which;
	}

	final Cr2PhotoActivity activity;
	int selected;
}
