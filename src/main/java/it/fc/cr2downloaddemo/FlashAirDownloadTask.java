/*
 * Downloads the selected card photos in the background. It first adds up the selected sizes and
 * gives up if they reach 99% of free storage. It then walks the items in map order. For each
 * selected item it builds a date folder and a name that does not collide, fetches the file from
 * the card over HTTP, and reads its EXIF thumbnail and orientation into new PhotoItem entries in
 * batchItems and photoList. Progress and result are sent as Bundle messages to
 * activity.downloadHandler: "-1" at start, the count of downloaded files after each file, "101" at
 * the end, then step "1" or "2" from the result. The loop stops at the first file that fails.
 */
package it.fc.cr2downloaddemo;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.drew.metadata.Metadata;

import it.fc.cr2downloaddemo.net.FlashAirClient;
import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoItem;
import it.fc.cr2downloaddemo.util.Prefs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Downloads the selected photos from the FlashAir card into local storage
 * 
 * @see AsyncTask
 */
final class FlashAirDownloadTask extends AsyncTask<Object, String, Object> {

    final Cr2MainActivity activity;

    FlashAirDownloadTask(Cr2MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground (Object... params) {
        // success starts false, so the task reports step "2" when there are no items or the
        // adapter is null.
        boolean success = false;
        File file;

        if (activity.selectableItems != null && activity.selectableItems.size() > 0 && activity.photoAdapter != null) {
            activity.fileListReady = true;
            long totalSize = 0;
            int numFiles = 0;
            for (PhotoItem item : activity.selectableItems.values()) {
                if (item.selected) {
                    numFiles = numFiles + 1;
                    totalSize = totalSize + item.fileSize;
                }
            }

            // With 1,000 MB free the limit is 990 MB, so a selection of 990 MB or more ends the
            // task here.
            if (totalSize >= ((0.99) * ImageUtils.getAvailableStorageBytes())) {
                activity.fileListReady = false;
                // "101" closes the progress dialog before onPostExecute sends step "2";
                // fileListReady is false, so the handler shows the space message.
                publishProgress("101");
                success = false;
                // Not enough free storage: stop here
                return success;
            }

            // The maximum is the number of selected files, which matches the count j published
            // after each download.
            activity.progressDialog.setMax(numFiles);
            Collection<PhotoItem> items = activity.selectableItems.values();
            if (items != null && items.size() > 0) {
                // Fresh batchItems and photoList replace those of any earlier run; the handler
                // copies them into the adapter only on step "1".
                activity.batchItems = new TreeMap<Integer, PhotoItem>();
                Iterator<PhotoItem> iterator = items.iterator();
                int j = 0;
                int total = items.size();
                activity.photoList = new ArrayList<Drawable>();
                PhotoItem item;
                int n = 0;
                String prefix = Prefs.getPrefixLabel(activity);
                File destFile;
                while (iterator.hasNext()) {
                    item = iterator.next();
                    // The prefix is written into item.fileName of the shared PhotoItem itself, and
                    // this happens for unselected items too.
                    if (prefix.equals(activity.getResources().getString(R.string.prefixDate))) {
                        item.fileName = new SimpleDateFormat(activity.getResources().getString(R.string.format_date)).format(item.date) + item.fileName;
                    }

                    // keep only selected snaps, each in its date folder
                    if (item.selected) {
                        file = ImageUtils.createDateDir(activity, activity.rootFolder, item.date);
                        destFile = new File(file, item.fileName);
                        // Picks the first free name by inserting a counter before the first dot:
                        // if IMG_1.JPG exists it tries IMG_1(2).JPG, then IMG_1(3).JPG, and so on.
                        int i = 2;
                        while (destFile.exists()) {
                            destFile = new File(file, item.fileName.substring(0, item.fileName.indexOf(".")).concat("(" + i + ")" + item.fileName.substring(item.fileName.indexOf("."))));
                            i++;
                        }

                        // Canonical paths resolve ".." parts, so a name that would land outside
                        // the date folder ends the whole download with failure.
                        if (!isInsideFolder(file, destFile)) {
                            success = false;
                            break; // stop downloading
                        }

                        if (!destFile.exists()) {
                            success = FlashAirClient.saveStream(FlashAirClient.openStream("http://flashair" + item.cameraPath), destFile);
                        }
                        else {
                            success = true;
                        }

                        // Only a non-empty file that was saved successfully gets a thumbnail
                        // entry. Extension class 2 uses the metadata loaded once, and class 3
                        // parses the file again for each value it needs.
                        if (destFile.exists() && destFile.length() > 0 && success) {
                            Metadata exif = ExifHelper.loadMetadata(destFile);
                            Drawable draw = null;
                            PhotoItem tagged = null;
                            if (ImageUtils.hasExtension(item.fileName, 2)) {
                                draw = ImageUtils.bytesToDrawable(ExifHelper.getThumbnail(exif), activity);
                                tagged = new PhotoItem(ImageUtils.computeThumbnailSize(exif, activity.columnWidth).x, ImageUtils.computeThumbnailSize(exif, activity.columnWidth).y, item.fileName, 0, item.date);
                            }
                            if (ImageUtils.hasExtension(item.fileName, 3)) {
                                draw = ImageUtils.bytesToDrawable(ExifHelper.getThumbnail(ExifHelper.parseMetadata(destFile)), activity);
                                tagged = new PhotoItem(ImageUtils.computeThumbnailSize(ExifHelper.parseMetadata(destFile), activity.columnWidth).x, ImageUtils.computeThumbnailSize(ExifHelper.parseMetadata(destFile), activity.columnWidth).y, item.fileName, 0, item.date);
                            }
                            // Downloaded entries start unselected with the checkbox hidden.
                            tagged.selected = false;
                            tagged.checkboxVisible = false;
                            if (ImageUtils.hasExtension(item.fileName, 2)) {
                                tagged.orientation = ExifHelper.getOrientation(exif);
                            }
                            if (ImageUtils.hasExtension(item.fileName, 3)) {
                                tagged.orientation = ExifHelper.getOrientation(ExifHelper.parseMetadata(destFile));
                            }
                            tagged.imagePath = destFile.getAbsolutePath();
                            // photoList and batchItems grow together, so drawable index n matches
                            // batchItems key n.
                            activity.photoList.add(draw);
                            activity.batchItems.put(n, tagged);
                            n++;
                        }
                        if (success) {
                            // j counts saved files, so the third success publishes "3"; rounding a
                            // whole number leaves it unchanged.
                            j++;
                            // progress is the count of downloaded files
                            publishProgress(String.valueOf(Math.round((double) j)));
                            // the date folder of the last photo downloaded
                            activity.selectedFolder = file.getAbsolutePath();
                        }
                        else {
                            if (destFile.exists()) {
                                // A failed file is deleted so no partial copy is left, and the
                                // loop ends with success false.
                                destFile.delete();
                            }
                            break; // stop downloading
                        }
                    }
                    else {
                        // If file not selected succeed...
                        success = true;
                    }
                }
                // Sent after a normal end and after either break, so the progress dialog always
                // closes once the loop is reached.
                publishProgress("101");
            }
        }

        return success;
    }

    /**
     * True only when the candidate's canonical path starts with the folder's path plus a
     * separator. The separator stops "/a/b" from matching "/a/bc/x", and an IOException counts as
     * outside.
     */
    private static boolean isInsideFolder (File folder, File candidate) {
        try {
            String base = folder.getCanonicalPath();
            String path = candidate.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        }
        catch (IOException e) {
            return false;
        }
    }

    @Override
    protected final void onPostExecute (Object isNotEmpty) {
        // Every return path of doInBackground gives a Boolean, so this cast and unboxing do not
        // fail.
        Boolean result = (Boolean) isNotEmpty;
        Message msg = new Message();
        Bundle b = new Bundle();
        if (result) {
            b.putString("step", "1");
        }
        else {
            b.putString("step", "2");
        }
        msg.setData(b);
        // This reports to downloadHandler, while the list task reports to mainHandler.
        activity.downloadHandler.sendMessage(msg);
    }

    @Override
    protected final void onPreExecute () {
        super.onPreExecute();
        // "-1" tells the handler to show the progress dialog and lock the screen orientation.
        publishProgress(String.valueOf(-1));
    }

    @Override
    protected final void onProgressUpdate (String... params) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("progress", params[0]);
        msg.setData(b);
        activity.downloadHandler.sendMessage(msg);
    }
}
