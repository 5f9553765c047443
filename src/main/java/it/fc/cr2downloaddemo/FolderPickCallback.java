/*
 * Receives the folder chosen in the directory chooser. Only if that folder can be written is it
 * stored as the activity's folder path and saved.
 */
package it.fc.cr2downloaddemo;

import android.widget.Toast;

import java.io.File;

import it.fc.cr2downloaddemo.util.DirectoryCallback;

final class FolderPickCallback implements DirectoryCallback
{

	FolderPickCallback(FolderPickClickListener listener)
	{
		this.listener = listener;
	}

	public final void onPathChosen(String fileLocation)
	{
		File file = new File(fileLocation);
		// An unwritable choice only shows a toast and keeps the previous folderPath.
		if (!file.canWrite())
			Toast.makeText(listener.activity, listener.activity.getResources().getString(R.string.writeFilePermission), Toast.LENGTH_LONG).show();
		else
		{
			listener.activity.folderPath = fileLocation;
			listener.activity.saveFolder();
		}
	}

	/**
	 * The activity is reached through the click listener.
	 */
	final FolderPickClickListener listener;
}
