/*
 * Background task that downloads one card file into a dated folder, decodes a screen-wide preview
 * and its EXIF orientation into fields of the activity, and reports to the activity's
 * loadedHandler as Bundle messages. onPreExecute sends progress -1, doInBackground sends 101 once
 * its work ends, and onPostExecute sends step 1 on success or step 2 on failure.
 */
package it.fc.cr2downloaddemo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;

import it.fc.cr2downloaddemo.net.FlashAirClient;
import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.libraw.LibRaw;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.Options;
import it.fc.cr2downloaddemo.util.Prefs;

import com.drew.metadata.Metadata;

import java.io.File;
import java.util.Date;

/**
 * Downloads a file from the card and decodes its preview in the background
 */
final class DownloadTask extends AsyncTask {
	
	


	final Cr2ShootViewActivity activity;
	private final RemoteFile remoteFile;

	DownloadTask(Cr2ShootViewActivity activity, RemoteFile remoteFile) {
		this.activity = activity;
		this.remoteFile = remoteFile;
	}

	protected final Object doInBackground(Object[] args) {
		Boolean result = false;

		// The folder comes from the secondary directory preference and today's date, and the local
		// file keeps the remote name.
		File dir = ImageUtils.createDateDir(activity,
				Prefs.getSecondaryDir(activity), new Date());
		File outFile = new File(dir, remoteFile.name);

		// The name is stored on the activity before the download starts, so it is set even when
		// the download fails.
		activity.saveOption = remoteFile.name;

		result = FlashAirClient.download(
				FlashAirClient.encodeUrl("http://flashair" + remoteFile.path),
				outFile);

		if (result) {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			// Extension codes 2 and 3 choose the decoder; a name matching neither leaves
			// previewBitmap and orientation as they were.
			if (ImageUtils.hasExtension(remoteFile.name, 2)) {
				activity.previewBitmap = LibRaw.getThumbnail(outFile.getAbsolutePath(), width);
				
			}

			if (ImageUtils.hasExtension(remoteFile.name, 3)) {
				activity.previewBitmap = ImageUtils.decodeSampledFile(outFile, width);
			}

			// This metadata is used only for code 2 files; code 3 files get their orientation from
			// a separate parseMetadata call.
			Metadata exif = ExifHelper.loadMetadata(outFile);

			if (ImageUtils.hasExtension(remoteFile.name, 2)) {
				activity.orientation = ExifHelper.getOrientation(exif);
			}

			if (ImageUtils.hasExtension(remoteFile.name, 3)) {
				activity.orientation = ExifHelper.getOrientation(ExifHelper.parseMetadata(outFile));
			}

			// The local copy is deleted when cameraName equals Options.modes[1]; the preview and
			// orientation were read first, so they are kept.
			if (outFile.exists() && dir.exists()
					&& !activity.cameraName.equals("")
					&& activity.cameraName.equals(Options.modes[1])) {
				outFile.delete();
			}
		}

		// 101 is sent whether or not the download worked; the outcome travels separately in
		// onPostExecute.
		publishProgress(new String[] { "101" });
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
		activity.loadedHandler.sendMessage(m);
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
		activity.loadedHandler.sendMessage(m);
	}

}
