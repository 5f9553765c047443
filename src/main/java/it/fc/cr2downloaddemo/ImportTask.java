/*
 * Copies the selected photos from an MTP device into per-date folders under the activity's
 * rootFolder, then builds a thumbnail and a PhotoItem for each copied file. doInBackground fills
 * activity.photoList and activity.batchItems in matching order and publishes "-1", per-file counts
 * and "101". Its Boolean result becomes step "1" or "2" in a message to downloadHandler. The work
 * reads and writes the activity's fields directly, and only the first device passed to execute is
 * used.
 */
package it.fc.cr2downloaddemo;

import android.graphics.drawable.Drawable;
import android.mtp.MtpDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.drew.metadata.Metadata;

import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoItem;
import it.fc.cr2downloaddemo.util.Prefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

final class ImportTask extends AsyncTask 
{
	final Cr2MainActivity activity;

	ImportTask(Cr2MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params)

	{
		boolean success = false;
		// execute must be given the devices as an MtpDevice array, or this cast fails.
		final MtpDevice[] devices = (MtpDevice[]) params;
		if (activity.selectableItems != null && activity.selectableItems.size() > 0 && activity.photoAdapter != null)
		{
			activity.fileListReady = true;
			long totalSize = 0;
			int totalSelected = 0;
			Collection<PhotoItem> items = activity.selectableItems.values();
			for (PhotoItem item : items)
			{
				if (item.selected)
				{
					++totalSelected;
					totalSize += item.fileSize;
				}
			}
			// The import is refused when the selected bytes reach 99% of free storage: with
			// 2,000,000,000 bytes free, a 1,980,000,000-byte selection is already too large.
			// fileListReady goes back to false, and "101" is published before false is returned.
			if (totalSize >= 0.99 * ImageUtils.getAvailableStorageBytes())
			{
				activity.fileListReady = false;
				this.publishProgress(new String[] { "101" });
				return false;
			}
			// Progress here is a count of imported files, not a percentage, so the maximum is the
			// number of selected items.
			activity.progressDialog.setMax(totalSelected);
			items = activity.selectableItems.values();
			if (items != null && items.size() > 0)
			{
				activity.batchItems = new TreeMap<Integer, PhotoItem>();
				int lastProgress = 0;
				boolean downloading = true;
				final int itemsSize = items.size();
				activity.photoList = new ArrayList<Drawable>();
				// index keys batchItems from 0 in the order thumbnails are added to photoList, so
				// key k and list position k describe the same photo.
				int index = 0;
				final String prefixLabel = Prefs.getPrefixLabel(activity);
				final Iterator<PhotoItem> iter = items.iterator();
				while (iter.hasNext())
				{
					final PhotoItem item = iter.next();
					// When the date prefix preference is chosen, the prefix is applied to every
					// item, selected or not.
					if (prefixLabel.equals(activity.getResources().getString(R.string.prefixDate)))
					{
						final SimpleDateFormat formatter = new SimpleDateFormat(activity.getResources().getString(R.string.format_date));
						// The date prefix is written into the shared item's fileName, once: a later
						// import of the same item finds it there.
						if (!item.fileName.startsWith(formatter.format(item.date)))
							item.fileName = formatter.format(item.date) + item.fileName;
					}
					if (item.selected)
					{
						// Only an imported photo gets its date folder.
						final File fileDir = ImageUtils.createDateDir(activity, activity.rootFolder, item.date);
						File saveFile = new File(fileDir, item.fileName);
						// An existing name gets a counter before its first dot: IMG_1.CR2 becomes
						// IMG_1(2).CR2, then IMG_1(3).CR2, until a free name is found.
						int n = 2;
						while (saveFile.exists())
						{
							final int dot = item.fileName.indexOf(".");
							saveFile = new File(fileDir, item.fileName.substring(0, dot).concat("(" + n + ")" + item.fileName.substring(dot)));
							n++;
						}
						// The loop above leaves a name that does not exist, so importFile runs and
						// downloading takes its result.
						if (!saveFile.exists() && !devices[0].importFile(item.sequence, saveFile.getAbsolutePath()))
						{
							downloading = false;
						}
						else
						{
							downloading = true;
						}
						if (saveFile.exists() && saveFile.length() > 0 && downloading)
						{
							final Metadata exifData = ExifHelper.loadMetadata(saveFile);
							Drawable thumbnail = null;
							PhotoItem photoItem = null;
							// Type-2 files take their thumbnail and size from the metadata loaded
							// above, while type-3 files are parsed again with parseMetadata for
							// each value.
							if (ImageUtils.hasExtension(item.fileName, 2))
							{
								thumbnail = ImageUtils.bytesToDrawable(ExifHelper.getThumbnail(exifData), activity);
								photoItem = new PhotoItem(ImageUtils.computeThumbnailSize(exifData, activity.columnWidth).x, ImageUtils.computeThumbnailSize(
										exifData, activity.columnWidth).y, item.fileName, 0, item.date);
							}
							if (ImageUtils.hasExtension(item.fileName, 3))
							{
								thumbnail = ImageUtils.bytesToDrawable(ExifHelper.getThumbnail(ExifHelper.parseMetadata(saveFile)), activity);
								photoItem = new PhotoItem(ImageUtils.computeThumbnailSize(ExifHelper.parseMetadata(saveFile), activity.columnWidth).x, ImageUtils
										.computeThumbnailSize(ExifHelper.parseMetadata(saveFile), activity.columnWidth).y, item.fileName, 0, item.date);
							}
							photoItem.selected = false;
							photoItem.checkboxVisible = false;
							if (ImageUtils.hasExtension(item.fileName, 2))
							{
								photoItem.orientation = ExifHelper.getOrientation(exifData);
							}
							if (ImageUtils.hasExtension(item.fileName, 3))
							{
								photoItem.orientation = ExifHelper.getOrientation(ExifHelper.parseMetadata(saveFile));
							}
							photoItem.imagePath = saveFile.getAbsolutePath();
							activity.photoList.add(thumbnail);
							activity.batchItems.put(index++, photoItem);
						}
						// A failed import deletes any partial file and ends the whole batch with
						// downloading false, so the task reports failure. Files imported before
						// that stay on disk and in batchItems.
						if (!downloading)
						{
							if (saveFile.exists())
							{
								saveFile.delete();
							}
							break;
						}
						lastProgress++;
						this.publishProgress(new String[] { String.valueOf(Math.round((double) lastProgress)) });
						// After the loop, selectedFolder holds the date folder of the last
						// imported photo.
						activity.selectedFolder = fileDir.getAbsolutePath();
					}
					else
					{
						downloading = true;
					}
				}
				// The result is true unless an import of a selected item failed.
				success = downloading;
				this.publishProgress(new String[] { "101" });
			}
		}
		return success;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean success = (Boolean) result;
		Message msg = new Message();
		Bundle bundle = new Bundle();
		if (success)
		{
			bundle.putString("step", "1");
		}
		else
		{
			bundle.putString("step", "2");
		}
		msg.setData(bundle);
		this.activity.downloadHandler.sendMessage(msg);
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		this.publishProgress(new String[] { "-1" });
	}

	@Override
	protected final void onProgressUpdate(Object... values)
	{
		String[] value = (String[]) values;
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("progress", value[0]);
		msg.setData(bundle);
		this.activity.downloadHandler.sendMessage(msg);
	}
}
