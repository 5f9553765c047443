/*
 * On click, opens a directory chooser at the activity's current folder, allows new folders only
 * when thumbEnabled is set, and hands the choice to FolderPickCallback.
 */
package it.fc.cr2downloaddemo;

import android.view.View;

import it.fc.cr2downloaddemo.util.DirectoryChooser;

final class FolderPickClickListener implements android.view.View.OnClickListener
{

	FolderPickClickListener(Cr2SettingActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		final DirectoryChooser chooser = new DirectoryChooser(activity, new FolderPickCallback(this));
		chooser.newFolderEnabled = activity.thumbEnabled;
		chooser.showChooser(activity.folderPath);
	}

	final Cr2SettingActivity activity;
}
