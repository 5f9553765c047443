/*
 * When a folder is chosen, makes it the activity's current folder, resets and reloads, and then
 * saves it as the download directory with an empty second value.
 */
package it.fc.cr2downloaddemo;

import it.fc.cr2downloaddemo.util.DirectoryCallback;
import it.fc.cr2downloaddemo.util.Prefs;

final class FolderSelectListener implements DirectoryCallback {
	final Cr2MainActivity activity;

	FolderSelectListener(Cr2MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPathChosen(String path) {
        activity.currentFolder = path;
        activity.resetState();
        activity.startReload();
        Prefs.saveDownloadDirs(activity, activity.currentFolder, "");
	}
}
