/*
 * Opens a second dialog with a text field for a folder name when the chooser's new-folder button
 * is tapped. Its OK button passes this listener and the field to CreateFolderClickListener, which
 * reads the text and reaches the chooser through this listener's chooser field. Cancel just closes
 * the dialog.
 */
package it.fc.cr2downloaddemo.util;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import it.fc.cr2downloaddemo.R;

/**
 * Click listener for folder creation
 */
final class NewFolderClickListener implements View.OnClickListener {
	final DirectoryChooser chooser;

	NewFolderClickListener(DirectoryChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(View v) {
		EditText editText = new EditText(this.chooser.context);
		editText.setTextColor(Color.WHITE);
		(new AlertDialog.Builder(this.chooser.context, AlertDialog.THEME_HOLO_DARK))
				.setTitle(
						this.chooser.context.getResources().getString(
								R.string.new_folder_name)).setView(editText)
				.setPositiveButton(
						this.chooser.context.getResources().getString(
								R.string.ok),
						new CreateFolderClickListener(this, editText))
				.setNegativeButton(
						this.chooser.context.getResources().getString(
								R.string.cancel), null)
				.show();
	}
}
