/*
 * Builds grid thumbnails on a background thread for one page of the image files in the activity's
 * currentFolder. scanDirectory lists and sorts the matching file names and sets the paging counts
 * on the activity. For each file on the page it either reuses a cached bitmap or decodes one, then
 * appends a Drawable to photoList and a PhotoItem to batchItems. Percent progress between "-1" and
 * "101", and the final step "1" or "2", are sent as messages to the activity's reloadHandler.
 */
package it.fc.cr2downloaddemo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.libraw.LibRaw;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

final class ThumbnailTask extends AsyncTask 
{
	final Cr2MainActivity	activity;

	ThumbnailTask(Cr2MainActivity activity)
	{
		this.activity = activity;
	}

	private Boolean scanDirectory()
	{
		// Decoding targets the screen width in pixels, and the grid thumbnail is then scaled down
		// to columnWidth.
		final int canvasSize = this.activity.getResources().getDisplayMetrics().widthPixels;
		final File chosenDirSearch = new File(this.activity.currentFolder);
		Log.d("**************** INFO ", "chosenDirSearch: " + this.activity.currentFolder);
		if (chosenDirSearch.exists())
		{
			final String[] fileList = chosenDirSearch.list();
			if (fileList != null && fileList.length > 0)
			{
				final ArrayList<String> fileListRaw = new ArrayList<String>();
				for (int x = 0; x < fileList.length; x++)
				{
					// A name is kept only if hasExtension accepts it as type 1 and it ends in
					// .CR2, .cr2, .JPG or .jpg. Mixed case such as .Jpg is left out.
					if (ImageUtils.hasExtension(fileList[x], 1))
					{
						if (fileList[x].endsWith(".CR2") || fileList[x].endsWith(".CR2".toLowerCase()))
						{
							fileListRaw.add(fileList[x]);
						}
						else if (fileList[x].endsWith(".JPG") || fileList[x].endsWith(".JPG".toLowerCase()))
						{
							fileListRaw.add(fileList[x]);
						}
					}
				}
				// Sorting gives the page positions a fixed order, so index i names the same file
				// on each run while the folder is unchanged.
				Collections.sort(fileListRaw, new NameComparator(this));
				if (fileListRaw.size() > 0)
				{
					this.activity.totalCount = fileListRaw.size();
				}
				else
				{
					this.activity.totalCount = 0;
				}
				// A page holds at most 96 files: with 150 files, totalCount is 150 and itemCount
				// is 96.
				if (this.activity.totalCount > 96)
				{
					this.activity.itemCount = 96;
				}
				else
				{
					this.activity.itemCount = this.activity.totalCount;
				}
				// A pageEnd of 0 starts the first page: resetPageStart is called and pageEnd
				// becomes itemCount.
				if (this.activity.pageEnd == 0)
				{
					Cr2MainActivity.resetPageStart(this.activity);
					this.activity.pageEnd = this.activity.itemCount;
				}
				int lastProgress = 0;
				Bitmap bitmapThumbSmall = null;
				Bitmap bitmapThumb = null;
				// Progress is a percentage of the page: with pageStart 96 and pageEnd 150, the
				// 27th file visited publishes round(27 / 54 * 100) = 50.
				final double progressCount = this.activity.pageEnd - this.activity.pageStart;
				// The extra bounds keep i inside fileListRaw when pageEnd runs past the file count
				// or pageStart is negative.
				for (int i = this.activity.pageStart; i < this.activity.pageEnd && i < this.activity.totalCount && i >= 0 && this.activity.totalCount > 0; i++)
				{

					// Type-2 files are decoded through LibRaw and type-3 files through
					// decodeSampledFile. Apart from that and orientation, both branches build the
					// item the same way.
					if (ImageUtils.hasExtension(fileListRaw.get(i), 2))
					{
						final File file = new File(chosenDirSearch.getAbsolutePath(), fileListRaw.get(i));
						if (file.exists() && (file.length() > 0))
						{
							// A small bitmap cached under the sanitized name skips decoding, and
							// bitmapThumb is cleared so that the cached branch below is taken.
							bitmapThumbSmall = this.activity.thumbnailCache.getBitmap(ImageUtils.sanitizeFileName(fileListRaw.get(i)));
							if (bitmapThumbSmall == null)
							{
								// decode and scale thumbnail
								bitmapThumb = LibRaw.getThumbnail(file.getAbsolutePath(), canvasSize);
							}
							else
							{
								bitmapThumb = null;
							}
							if (bitmapThumb != null)
							{
								final double bitmapWidth = bitmapThumb.getWidth();
								final double bitmapHeight = bitmapThumb.getHeight();
								final double ratio = bitmapWidth / bitmapHeight;
								int thumbWidth = 1;
								int thumbHeight = 1;
								// The longer side becomes columnWidth and the other side keeps the
								// aspect ratio. With columnWidth 300, 6000x4000 gives 300x200 and
								// 4000x6000 gives 200x300. A square image falls to the else branch
								// and becomes columnWidth on both sides.
								if (bitmapWidth > bitmapHeight)
								{
									thumbWidth = this.activity.columnWidth;
									thumbHeight = (int) (thumbWidth / ratio);
								}
								else
								{
									thumbHeight = this.activity.columnWidth;
									thumbWidth = (int) (thumbHeight * ratio);
								}
								final Drawable thumb = ImageUtils.bytesToScaledDrawable(ImageUtils.scaleToJpegBytes(bitmapThumb, thumbWidth, thumbHeight),
										this.activity, this.activity.columnWidth);
								final PhotoItem photoItem = new PhotoItem(ImageUtils.computeScaledSize(thumbWidth, thumbHeight, this.activity.columnWidth).x,
										ImageUtils.computeScaledSize(thumbWidth, thumbHeight, this.activity.columnWidth).y, fileListRaw.get(i), 0, null);
								photoItem.selected = false;
								photoItem.checkboxVisible = false;
								photoItem.orientation = ImageUtils.mapOrientation(LibRaw.getOrientation(file.getAbsolutePath()));
								photoItem.imagePath = file.getAbsolutePath();
								// photoList and batchItems are updated together under one lock so
								// that they grow in step, and pageIndex keeps counting from its
								// current value on the activity.
								synchronized (this.activity.batchItems)
								{
									this.activity.photoList.add(thumb);
									this.activity.batchItems.put(this.activity.pageIndex++, photoItem);
								}
								final Bitmap smallThumb = ImageUtils.scaleBitmap(bitmapThumb, thumbWidth, thumbHeight);
								// The column-sized bitmap is cached under the sanitized name,
								// which the lookup above reads on a later run. The decoded bitmap
								// is cached under the same name plus "p".
								this.activity.thumbnailCache.putBitmap(ImageUtils.sanitizeFileName(fileListRaw.get(i)), smallThumb);
								this.activity.thumbnailCache.putBitmap(ImageUtils.sanitizeFileName(fileListRaw.get(i)).concat("p"), bitmapThumb);
								bitmapThumb.recycle();
								System.gc();
							}
							else if (bitmapThumbSmall != null)
							{
								// A cached bitmap is compressed to JPEG bytes as it is, with no
								// scaling by thumbWidth and thumbHeight.
								final Drawable thumb = ImageUtils.bytesToScaledDrawable(ImageUtils.toJpegBytes(bitmapThumbSmall), this.activity, this.activity.columnWidth);
								final PhotoItem photoItem = new PhotoItem(ImageUtils.computeScaledSize(bitmapThumbSmall.getWidth(), bitmapThumbSmall.getHeight(), this.activity.columnWidth).x,
										ImageUtils.computeScaledSize(bitmapThumbSmall.getWidth(), bitmapThumbSmall.getHeight(), this.activity.columnWidth).y, fileListRaw.get(i), 0, null);
								photoItem.selected = false;
								photoItem.checkboxVisible = false;
								photoItem.orientation = ImageUtils.mapOrientation(LibRaw.getOrientation(file.getAbsolutePath()));
								photoItem.imagePath = file.getAbsolutePath();
								synchronized (this.activity.batchItems)
								{
									this.activity.photoList.add(thumb);
									this.activity.batchItems.put(this.activity.pageIndex++, photoItem);
								}
							}
						}
						// Progress advances for every type-2 name on the page, even when the file
						// is missing or empty and nothing is added.
						lastProgress++;
						this.publishProgress(new String[] { String.valueOf(Math.round(lastProgress / progressCount * 100.0)) });
					}
					if (ImageUtils.hasExtension(fileListRaw.get(i), 3))
					{
						final File file = new File(chosenDirSearch.getAbsolutePath(), fileListRaw.get(i));
						if (file.exists() && (file.length() > 0))
						{
							bitmapThumbSmall = this.activity.thumbnailCache.getBitmap(ImageUtils.sanitizeFileName(fileListRaw.get(i)));
							if (bitmapThumbSmall == null)
							{
								bitmapThumb = ImageUtils.decodeSampledFile(file, canvasSize);
							}
							else
							{
								bitmapThumb = null;
							}
							if (bitmapThumb != null)
							{
								final double bitmapWidth = bitmapThumb.getWidth();
								final double bitmapHeight = bitmapThumb.getHeight();
								final double ratio = bitmapWidth / bitmapHeight;
								int thumbWidth = 1;
								int thumbHeight = 1;
								if (bitmapWidth > bitmapHeight)
								{
									thumbWidth = this.activity.columnWidth;
									thumbHeight = (int) (thumbWidth / ratio);
								}
								else
								{
									thumbHeight = this.activity.columnWidth;
									thumbWidth = (int) (thumbHeight * ratio);
								}
								final Drawable thumb = ImageUtils.bytesToScaledDrawable(ImageUtils.scaleToJpegBytes(bitmapThumb, thumbWidth, thumbHeight),
										this.activity, this.activity.columnWidth);
								final PhotoItem photoItem = new PhotoItem(ImageUtils.computeScaledSize(thumbWidth, thumbHeight, this.activity.columnWidth).x,
										ImageUtils.computeScaledSize(thumbWidth, thumbHeight, this.activity.columnWidth).y, fileListRaw.get(i), 0, null);
								// Type-3 orientation comes from the parsed metadata, not from
								// LibRaw.
								photoItem.orientation = ExifHelper.getOrientation(ExifHelper.parseMetadata(file));
								photoItem.selected = false;
								photoItem.checkboxVisible = false;
								photoItem.imagePath = file.getAbsolutePath();
								synchronized (this.activity.batchItems)
								{
									this.activity.photoList.add(thumb);
									this.activity.batchItems.put(this.activity.pageIndex++, photoItem);
								}
								final Bitmap smallThumb = ImageUtils.scaleBitmap(bitmapThumb, thumbWidth, thumbHeight);
								this.activity.thumbnailCache.putBitmap(ImageUtils.sanitizeFileName(fileListRaw.get(i)), smallThumb);
								this.activity.thumbnailCache.putBitmap(ImageUtils.sanitizeFileName(fileListRaw.get(i)).concat("p"), bitmapThumb);
								bitmapThumb.recycle();
								System.gc();
							}
							else if (bitmapThumbSmall != null)
							{
								final Drawable thumb = ImageUtils.bytesToScaledDrawable(ImageUtils.toJpegBytes(bitmapThumbSmall), this.activity, this.activity.columnWidth);
								final PhotoItem photoItem = new PhotoItem(ImageUtils.computeScaledSize(bitmapThumbSmall.getWidth(), bitmapThumbSmall.getHeight(), this.activity.columnWidth).x,
										ImageUtils.computeScaledSize(bitmapThumbSmall.getWidth(), bitmapThumbSmall.getHeight(), this.activity.columnWidth).y, fileListRaw.get(i), 0, null);
								photoItem.orientation = ExifHelper.getOrientation(ExifHelper.parseMetadata(file));
								photoItem.selected = false;
								photoItem.checkboxVisible = false;
								photoItem.imagePath = file.getAbsolutePath();
								synchronized (this.activity.batchItems)
								{
									this.activity.photoList.add(thumb);
									this.activity.batchItems.put(this.activity.pageIndex++, photoItem);
								}
							}
						}
						lastProgress++;
						this.publishProgress(new String[] { String.valueOf(Math.round(lastProgress / progressCount * 100.0)) });
					}
				}
			}
		}
		// This is published even when the folder is empty or missing, so the bar is hidden again.
		this.publishProgress(new String[] { "101" });
		// Success means batchItems holds at least one item of this page.
		return (this.activity.batchItems.size() > 0) ? true : false;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return scanDirectory();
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
		this.activity.reloadHandler.sendMessage(msg);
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
		this.activity.reloadHandler.sendMessage(msg);
	}
}
