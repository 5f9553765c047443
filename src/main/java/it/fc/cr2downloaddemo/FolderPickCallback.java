package it.fc.cr2downloaddemo;

import android.widget.Toast;

import java.io.File;

import it.fc.cr2downloaddemo.util.DirectoryCallback;

final class FolderPickCallback implements DirectoryCallback
{

	FolderPickCallback(FolderPickClickListener listener)
	{
		activity = listener;
	}

	/**
	 * A folder that cannot be written to is rejected with a toast, and folderPath stays unchanged.
	 */
	public final void onPathChosen(String fileLocation)
	{
		File file = new File(fileLocation);
		if (!file.canWrite())
			Toast.makeText(activity.activity, activity.activity.getResources().getString(R.string.writeFilePermission), Toast.LENGTH_LONG).show();
		else
		{
			activity.activity.folderPath = fileLocation;
			activity.activity.saveFolder();
		}
	}

	/**
	 * This field holds the click listener. The activity is reached through it.
	 */
	final FolderPickClickListener activity;
}
