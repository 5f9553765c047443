/*
 * Wraps the util about dialog and keeps, in listener, the click listener that built it.
 */
package it.fc.cr2downloaddemo;

import android.content.Context;

final class AboutDialog extends it.fc.cr2downloaddemo.util.AboutDialog {
	final AboutDialogListener listener;

	AboutDialog(AboutDialogListener listener, Context context) {
		super(context);
		this.listener = listener;
	}
}
