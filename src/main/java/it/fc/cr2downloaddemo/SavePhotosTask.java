/*
 * Converts the photos marked selected into JPG files in activity.rootFolder on a background
 * thread. The task is started with one Collection of TreeMaps whose values are PhotoItems.
 * savePhotos walks that collection twice: first it counts the selected photos to set the progress
 * maximum. Then, for each selected photo, it builds a JPG at full, half or quarter size from the
 * raw thumbnail or the file bytes, writes it under a free name, copies EXIF data and orientation,
 * and starts a media scan. Progress strings and the final outcome reach activity.saveHandler as
 * Bundle messages under the keys "progress" and "step".
 */
package it.fc.cr2downloaddemo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.libraw.LibRaw;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoItem;
import it.fc.cr2downloaddemo.util.SingleMediaScanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Background task that writes each selected photo as a JPG into activity.rootFolder and reports
 * progress and the outcome to activity.saveHandler as Bundle messages.
 */
final class SavePhotosTask extends AsyncTask {
	
	/**
	 * The task reads rootFolder, saveDimension, progressDialog, logger and saveHandler from this
	 * activity while it handles every photo.
	 */
	final Cr2MainActivity activity;

	SavePhotosTask(Cr2MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns false only when writing a JPG fails, which stops the run at that photo; a null or
	 * empty collection, skipped photos and decode failures all still return true. Progress goes
	 * out as "-1" once the maximum is set, then the running count of selected photos, then "101"
	 * at the end or on a write failure.
	 */
	private Boolean savePhotos(Collection... params) {
		if (params[0] != null && params[0].size()>0) {
			Iterator dirTreeIt = params[0].iterator();
			// per ogni dir
			double selectedTotal = 0;
			while(dirTreeIt.hasNext()) {
				TreeMap photos = (TreeMap) dirTreeIt.next();
				// per ogni foto
				for(Iterator<PhotoItem> iter = photos.values().iterator(); iter.hasNext(); ) {
					PhotoItem photo = iter.next();
					if (photo.selected) selectedTotal++;
				}
			}
			// The counting pass used up the first iterator, so the work pass needs a fresh one.
			dirTreeIt = params[0].iterator();
			int count = 0;
			// The maximum is the number of selected photos, e.g. 3 selected out of 10 gives 3,
			// which matches the count published after each selected photo below.
			activity.progressDialog.setMax((int) (selectedTotal));
			publishProgress(new String[]{"-1"});
			// per ogni dir
			while(dirTreeIt.hasNext()) {
				TreeMap photos = (TreeMap) dirTreeIt.next();
				// per ogni foto
				for(Iterator<PhotoItem> iter = photos.values().iterator(); iter.hasNext(); ) {
					PhotoItem photo = iter.next();
					String savePhotoPath = photo.imagePath;
					// A selected photo with a null or empty path is skipped but still advances the
					// progress count.
					if (photo.selected && savePhotoPath != null && savePhotoPath.equals("") == false) {
						// estraggo dal percorso completo solo il nome del file  
						int lastSeparatorIndex = savePhotoPath.lastIndexOf(File.separator);
						if (lastSeparatorIndex != -1) {
							// substring keeps the separator itself, so /a/IMG_1.CR2 gives
							// /IMG_1.CR2; a path without a separator, or a name without a dot,
							// produces no file.
							String name = savePhotoPath.substring(lastSeparatorIndex);
							if (name != null && name.contains(".")) {
								// The name is cut at its first dot, so IMG.01.CR2 becomes IMG.JPG.
								String fileName = name.substring(0, name.indexOf(".")).concat(".JPG");
								// salvo il file nella dir di save
								File fotoOut = new File(activity.rootFolder, fileName);
								// Suffixes start at 2: if IMG_1.JPG exists, the next tries are
								// IMG_1(2).JPG, IMG_1(3).JPG and so on until a name is unused.
								int i = 2;
								while (fotoOut.exists()) {
									fileName = name.substring(0, name.indexOf(".")).concat("(" + String.valueOf(i) + ")").concat(".JPG");
									fotoOut = new File(activity.rootFolder, fileName);
									i++;
								}
								FileOutputStream out = null;
								byte[] buf = null;
								// FULL
								if (activity.saveDimension == 2) {
									if (ImageUtils.hasExtension(savePhotoPath, 2)) {
										try {
											buf = LibRaw.getThumbnailBytes(savePhotoPath);
											// A result of zero or one byte is treated as no
											// thumbnail, which leaves nothing to write.
											if (buf != null && (buf.length == 0 || buf.length == 1)) { 
												buf = null;
											}
										} catch (OutOfMemoryError e) {
											// Running out of memory while extracting is logged and
											// only this photo is skipped; the loop goes on to the
											// next one.
											Log.e("**************** ERROR ", " OUTOFMEMORY: "+e.getMessage());
											StringWriter sw = new StringWriter();
											PrintWriter pw = new PrintWriter(sw);
											e.printStackTrace(pw);
											ImageUtils.logError(this.activity.logger, this.activity.getLocalClassName(), null, sw.toString());
											buf = null;
										}
									}
									if (ImageUtils.hasExtension(savePhotoPath, 3)) {
										// For files matching extension code 3, the file bytes are
										// written unchanged, without decoding.
										buf = ImageUtils.readFileBytes(new File(savePhotoPath));
									}
								}
								// HALF
								else if (activity.saveDimension == 1) {
									Bitmap photoToSaveBitmap = null;
					        		BitmapFactory.Options toDecodeOptions = new BitmapFactory.Options();
					        		// inSampleSize 2 keeps every second pixel in each direction,
					        		// so a 4000x3000 source decodes to 2000x1500.
					        		toDecodeOptions.inSampleSize = 2;
									if (ImageUtils.hasExtension(savePhotoPath, 2)) {
										try {  
											byte[] data = LibRaw.getThumbnailBytes(savePhotoPath);
											// Unlike the full branch, the data is decoded only
											// when it is longer than one byte.
											if (data != null && data.length > 1) {
												photoToSaveBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, toDecodeOptions);
											}
										} catch (OutOfMemoryError e) {
											Log.e("**************** ERROR ", " OUTOFMEMORY: "+e.getMessage());
											StringWriter sw = new StringWriter();
											PrintWriter pw = new PrintWriter(sw);
											e.printStackTrace(pw);
											ImageUtils.logError(this.activity.logger, this.activity.getLocalClassName(), null, sw.toString());
										}
									}
									if (ImageUtils.hasExtension(savePhotoPath, 3)) {
										byte[] data = ImageUtils.readFileBytes( new File(savePhotoPath) );										
										if (data != null) {
											photoToSaveBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, toDecodeOptions);
										}
									}
									// salvo in formato jpeg
									if (photoToSaveBitmap != null) {
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										// The bitmap is re-encoded as JPEG at quality 95 into
										// memory, so buf holds the final file bytes.
										photoToSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
										buf = baos.toByteArray();
										// clear propriety instance
										photoToSaveBitmap.recycle();
										// The bitmap is recycled and a collection is requested, so
										// decoded pixels are released before the next photo is
										// decoded.
										System.gc();
									}
								}
								// THUMBAIL
								else if (activity.saveDimension == 0) {
									Bitmap photoToSaveBitmap = null;
					        		BitmapFactory.Options toDecodeOptions = new BitmapFactory.Options();
					        		// Quarter scale turns 4000x3000 into 1000x750, then follows
					        		// the same JPEG path as the half branch.
					        		toDecodeOptions.inSampleSize = 4;
									if (ImageUtils.hasExtension(savePhotoPath, 2)) {
										try {  
											byte[] data = LibRaw.getThumbnailBytes(savePhotoPath);
											if (data != null && data.length > 1) {
												photoToSaveBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, toDecodeOptions);
											}
										} catch (OutOfMemoryError e) {
											Log.e("**************** ERROR ", " OUTOFMEMORY: "+e.getMessage());
											StringWriter sw = new StringWriter();
											PrintWriter pw = new PrintWriter(sw);
											e.printStackTrace(pw);
											ImageUtils.logError(this.activity.logger, this.activity.getLocalClassName(), null, sw.toString());
										}
									}
									if (ImageUtils.hasExtension(savePhotoPath, 3)) {
										byte[] data = ImageUtils.readFileBytes( new File(savePhotoPath) );										
										if (data != null) {
											photoToSaveBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, toDecodeOptions);
										}
									}
									// salvo in formato jpeg
									if (photoToSaveBitmap != null) {
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										photoToSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
										buf = baos.toByteArray();
										// clear propriety instance
										photoToSaveBitmap.recycle();
										System.gc();
									}
								}
								// salva su memoria
								if (buf != null) {	
									try {
										out = new FileOutputStream(fotoOut);
										try {
											out.write(buf);
											out.flush();
										} finally {
											// close runs in finally, so the stream is released
											// even when write or flush throws; that exception then
											// reaches the catches below.
											out.close();
										}
									}
									catch (FileNotFoundException e) {
										Log.e("Cr2Photo", "FileNotFoundException: "+e.getMessage());
										e.printStackTrace();
										StringWriter sw = new StringWriter();
										PrintWriter pw = new PrintWriter(sw);
										e.printStackTrace(pw);
										ImageUtils.logError(this.activity.logger, this.activity.getLocalClassName(), null, sw.toString());
										// Publishes the end of progress before returning false;
										// the remaining photos are not processed and onPostExecute
										// reports step 2.
										publishProgress(new String[]{"101"});
										return false;
									}
									catch (IOException e) {
										Log.e("Cr2Photo", "IOException: "+e.getMessage());
										e.printStackTrace();
										StringWriter sw = new StringWriter();
										PrintWriter pw = new PrintWriter(sw);
										e.printStackTrace(pw);
										ImageUtils.logError(this.activity.logger, this.activity.getLocalClassName(), null, sw.toString());
										publishProgress(new String[]{"101"});
										return false;
									}
								}
								// The name was chosen to be unused, so the file exists here only
								// if the write above created it; otherwise EXIF copying and the
								// media scan are skipped.
								fotoOut = new File(activity.rootFolder, fileName);
								if (fotoOut.exists()) {	
									ExifHelper.writeExifInfo(fotoOut, ExifHelper.readExifInfo(new File(savePhotoPath)));
									ExifHelper.setOrientation(fotoOut, photo.orientation);
									new SingleMediaScanner(activity, fotoOut);
								}
							}
						} // fine if lastSeparatorIndex != -1
					}    					
					// Only selected photos count, as the maximum above does.
					if (photo.selected) publishProgress(new String[]{String.valueOf(Math.round(++count))});
				}
			}
			// Sent once after every photo has been visited, as the final progress value.
			publishProgress(new String[]{"101"});
		}
		return true;
	}
	 
 	 @Override
	protected final Object doInBackground(Object... params) {
		// execute(photos) hands the one Collection over as params[0].
		return savePhotos((Collection) params[0]);
	}
 	 
     @Override
     protected final void onPostExecute(Object result) {
    	 Message msg = new Message();
    	 Bundle data = new Bundle();    	 
    	 // true is sent as step 1 and false as step 2; both reach saveHandler from onPostExecute,
    	 // which AsyncTask runs on the UI thread.
    	 if ((Boolean) result) {
    		 data.putString("step", "1");
    		 msg.setData(data);
    		 activity.saveHandler.sendMessage(msg);
    	 }
    	 else {
    		 data.putString("step", "2");
    		 msg.setData(data);
    		 activity.saveHandler.sendMessage(msg);
    	 }
     }
     
     @Override
     protected final void onProgressUpdate(Object... values) {
    	 // Each publishProgress call passes one String[], so values is that array and its first
    	 // element is the progress text.
    	 String[] casted = (String[]) values;
    	 Message msg = new Message();
    	 Bundle data = new Bundle();  
		 data.putString("progress", casted[0]);
		 msg.setData(data);
		 activity.saveHandler.sendMessage(msg);
     }
     
}
