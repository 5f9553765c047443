/*
 * Opens a new about dialog each time the attached view is clicked, using the activity it holds as
 * the context.
 */
package it.fc.cr2downloaddemo;

import android.view.View;

final class AboutDialogListener implements android.view.View.OnClickListener {
	final Cr2AboutActivity activity;

	AboutDialogListener(Cr2AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AboutDialog d = new AboutDialog(this, activity);
		d.show();
	}
}
