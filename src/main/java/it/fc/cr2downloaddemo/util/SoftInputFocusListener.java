package it.fc.cr2downloaddemo.util;

import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;

/**
 * When the view gains focus, makes the dialog window focusable for input and
 * forces the soft keyboard to be shown.
 */
final class SoftInputFocusListener implements OnFocusChangeListener
{

	final WifiListDialog dialog;

	SoftInputFocusListener(WifiListDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus)
	{
		if (hasFocus)
		{
			// Both flags must be cleared, or the window cannot take focus and the keyboard stays
			// hidden.
			dialog.dialog.getWindow().clearFlags(
					LayoutParams.FLAG_NOT_FOCUSABLE
							| LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.dialog.getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

	}
}
