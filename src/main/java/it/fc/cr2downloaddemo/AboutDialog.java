package it.fc.cr2downloaddemo;

import android.content.Context;

import it.fc.cr2downloaddemo.util.BaseDialog;

/**
 * Base dialog that keeps the AboutDialogListener that opened it.
 */
final class AboutDialog extends BaseDialog {
	final AboutDialogListener listener;

	AboutDialog(AboutDialogListener listener, Context context) {
		super(context);
		this.listener = listener;
	}
}
