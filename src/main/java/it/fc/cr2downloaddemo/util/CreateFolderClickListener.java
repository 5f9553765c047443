/*
 * Creates a subfolder inside the chooser's current path, named by the text typed in the new-folder
 * dialog. On success it moves the chooser into that folder and reloads the list. On failure it
 * shows a short toast and leaves the path unchanged.
 */
package it.fc.cr2downloaddemo.util;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import it.fc.cr2downloaddemo.R;

import java.io.File;

/**
 * Positive button click handler
 */
final class CreateFolderClickListener implements DialogInterface.OnClickListener {
	final NewFolderClickListener owner;
	private final EditText nameInput;

	CreateFolderClickListener(NewFolderClickListener owner,
			EditText nameInput) {
		this.owner = owner;
		this.nameInput = nameInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name = this.nameInput.getText().toString();
		String value = this.owner.chooser.currentPath + "/" + name;
		File proposedNewDir = new File(value);
		// success stays false when the name already exists, so an existing folder is reported as a
		// failure rather than entered.
		boolean success = false;
		if (!proposedNewDir.exists()) {
			success = proposedNewDir.mkdir();
		}

		if (success) {
			this.owner.chooser.currentPath += "/" + name;
			this.owner.chooser.reloadList();
		} else {
			Toast.makeText(
					this.owner.chooser.context,
					this.owner.chooser.context.getResources().getString(
							R.string.failedToCreate), Toast.LENGTH_SHORT).show();
		}

	}
}
