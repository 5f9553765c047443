/*
 * Background task that walks the card's /DCIM tree through the FlashAir command.cgi listing and
 * adds each file it finds to activity.shoots as a RemoteFile. Progress and a step 1 or step 2
 * outcome go to activity.progressHandler; step 2 means at least one directory request threw.
 */
package it.fc.cr2downloaddemo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import it.fc.cr2downloaddemo.net.FlashAirClient;

import java.util.ArrayList;

final class FileListTask extends AsyncTask {
	final Cr2ShootViewActivity activity;
	boolean failed;

	FileListTask(Cr2ShootViewActivity activity) {
		this.activity = activity;
	}

	// Recursively collects the files below the given card directory
	private ArrayList listFiles(String path) {
		String stringInput = null;

		// Any exception leaves stringInput null, so that directory yields no entries, and fails the
		// listing.
		try {
			stringInput = FlashAirClient
					.fetch("http://flashair/command.cgi?op=100&DIR=" + path);
		} catch (Exception e) {
			failed = true;
		}

		String[] lines = null;

		if (stringInput != null && !stringInput.equals("")) {
			// The reply is split on both commas and newlines, so every entry's fields end up in
			// one flat array.
			lines = stringInput.split("([,\n])");
		}

		if (lines != null && lines.length > 0) {

			// Reads indexes 2, 8, 14 and so on, which is the third field of each run of six.
			for (int i = 2; i < lines.length; i = i + 6) {

				// A name containing a dot counts as a file; any other name is listed recursively
				// as a folder and adds to the same shoots list.
				if (lines[i].contains(".")) {
					RemoteFile f = new RemoteFile();
					f.name = lines[i];
					f.path = path + "/" + lines[i];

					activity.shoots.add(f);
				} else {
					listFiles(path + "/" + lines[i]);
				}
			}
		}
		// Returns the shared list itself, so the results of the recursive calls never need
		// merging.
		return activity.shoots;
	}

	protected final Object doInBackground(Object[] args) {
		Boolean result = false;

		// When the listing finds a file, activity.shoots must already be a list, because listFiles
		// adds to it directly; this assignment stores the same reference back.
		activity.shoots = listFiles("/DCIM");

		// A failed request gives false, so onPostExecute sends step 2 instead of step 1.
		publishProgress(new String[] { "101" });
		result = !failed;
		return result;
	}

	protected final void onPostExecute(Object result) {
		Boolean res = (Boolean) result;
		Message m = new Message();
		Bundle b = new Bundle();

		if (res) {
			b.putString("step", "1");
		} else {
			b.putString("step", "2");
		}

		m.setData(b);
		activity.progressHandler.sendMessage(m);
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		publishProgress(new String[] { "-1" });
	}

	protected final void onProgressUpdate(Object[] params) {
		String[] p = (String[]) params;
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("progress", p[0]);
		m.setData(b);
		activity.progressHandler.sendMessage(m);
	}
}
