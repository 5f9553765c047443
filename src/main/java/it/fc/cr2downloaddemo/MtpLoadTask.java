/*
 * Background task that reads the first MTP device passed in and walks every object on each of its
 * storages. Each name passing extension check 1 that has a thumbnail becomes a PhotoItem in
 * selectableItems, with its drawable in selectedList under the same index. Progress and a step 1
 * or step 2 outcome go to activity.mainHandler; step 1 means at least one thumbnail was loaded.
 */
package it.fc.cr2downloaddemo;

import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

final class MtpLoadTask extends AsyncTask {
	final Cr2MainActivity activity;

	MtpLoadTask(Cr2MainActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object[] args) {
		// Only devices[0] is read, so the caller must pass at least one device.
		MtpDevice[] devices = (MtpDevice[]) args;

		Boolean result = false;
		// Both collections are replaced before scanning, so each run starts empty; they are filled
		// from the background thread.
		activity.selectedList = new ArrayList<>();
		activity.selectableItems = new TreeMap<Integer, PhotoItem>();
		//set when at least one thumbnail was loaded
		boolean mtpFound = false;

		int[] ids = devices[0].getStorageIds();

		if (ids != null) {
			// One count across all storages, as the thumbnails go into one list.
			int counter = 0;
			for (int i = 0; i < ids.length; i++) {
				int[] handles = devices[0].getObjectHandles(ids[i], 0, 0);

				for (int j = 0; j < handles.length; j++) {

					MtpObjectInfo info = devices[0].getObjectInfo(handles[j]);
					if (info != null) {

						if (ImageUtils.hasExtension(info.getName(), 1)) {

							byte[] bytes = devices[0].getThumbnail(handles[j]);
							//test if MTP device has thumbnail
							if (bytes != null) {
								mtpFound = true;
								double thumbWidth = info.getThumbPixWidth();
								double thumbHeight = info.getThumbPixHeight();

								Date date = new Date(info.getDateCreated());
								String name = info.getName();

								PhotoItem item = new PhotoItem((int) thumbWidth,
										(int) thumbHeight, name, handles[j],
										date);

								item.selectable = true;
								item.fileSize = info.getCompressedSize();

								// counter is both the key here and the index of the drawable added
								// next to selectedList, which keeps the two collections aligned.
								activity.selectableItems.put(counter, item);
								activity.selectedList.add(ImageUtils.bytesToDrawable(bytes,
										activity));

								counter++;
							}
						}

						// Progress is j over the handle count of the current storage, so it starts
						// again for each storage and stays below 100 before the final 101; for
						// example, j = 3 of 8 handles gives round(37.5) = 38. It is sent only for
						// objects whose info is not null.
						double position = j;
						int total = handles.length;
						long completed = Math.round((position / total) * 100D);

						publishProgress(new String[] { String
								.valueOf(completed) });
					}
				}
			}
		}

		// False when no thumbnail was found, even if the device holds matching files.
		result = mtpFound ? true : false;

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
		activity.mainHandler.sendMessage(m);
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
		activity.mainHandler.sendMessage(m);
	}

}
