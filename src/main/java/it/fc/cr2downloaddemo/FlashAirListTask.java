/*
 * Lists the image files on the card without downloading them. scanAlbum waits briefly for wifi to
 * connect and, if it still is not connected, removes the activity's pending network. It then lists
 * /DCIM recursively through command.cgi, and keeps files of extension class 1 as selectable items,
 * each shown with the folder drawable. The files map and nextIndex are shared across the recursive
 * parseDirectory calls, so each file found gets its own rising key. Progress percentages and the
 * final step go to activity.mainHandler.
 */
package it.fc.cr2downloaddemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import it.fc.cr2downloaddemo.net.FlashAirClient;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Scans the FlashAir card for image files without downloading them
 * 
 * @see AsyncTask
 */
final class FlashAirListTask extends AsyncTask<Object, String, Object> {

    final Cr2MainActivity activity;
    /**
     * The map and counter are never reset, so this task object holds the listing of a single scan.
     */
    TreeMap<Integer, PhotoItem> files = new TreeMap<Integer, PhotoItem>();
    int nextIndex = 0;
    
    FlashAirListTask(Cr2MainActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Scan for FlashAir remote image directory
     * 
     * @return boolean True if selectable files were found, False if not
     */
    private Boolean scanAlbum () {
        // No progress to start with
       publishProgress("0");

        int i = 1; // check for long network delays

        /*
         * Wait while the wifi is available but not yet connected, for at most
         * about 5 seconds
         */

        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Polled once a second: i starts at 1 and the loop breaks when i reaches 5, which is after
        // four sleeps.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        while (!mWifi.isConnected() && mWifi.isAvailable()) {
            try {
                Thread.sleep(1000);
                mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                i++;
            }
            catch (InterruptedException e) {
                // An interrupt neither bumps i nor refreshes mWifi, so the wait continues.
                e.printStackTrace();
            }
            if (i >= 5) {
                break;
            }
        }

        /* close FlashAir wifi if necessary */
        if (!mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            // A null pendingIndex means there is no network to remove.
            Integer pendingId = activity.wifiConnector.pendingIndex;
            if (pendingId != null) {
                // Only reached when wifi is still not connected after the wait.
                wifiManager.removeNetwork(pendingId);
            }
        }

        // Ask server for available remote files
        files = parseDirectory("/DCIM");

        // Manage selectable items
        activity.selectedList = new ArrayList<Drawable>();
        activity.selectableItems = new TreeMap<Integer, PhotoItem>();
        boolean isSelectable = false;
        if (files != null && files.size() > 0) {
            Collection<PhotoItem> items = files.values();
            Iterator<PhotoItem> iterator = items.iterator();
            int total = files.size();
            int n = 0;
            int k = 0;
            while (iterator.hasNext()) {
                PhotoItem item = iterator.next();

                // Only extension class 1 is selectable; key k stays dense from 0 and matches the
                // index in selectedList.
                if (ImageUtils.hasExtension(item.fileName, 1)) {
                    item.selectable = true;
                    // The bitmap is decoded only to copy its width and height onto the item.
                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_folder);
                    item.width = bitmap.getWidth();
                    item.height = bitmap.getHeight();
                    activity.selectedList.add(activity.getResources().getDrawable(R.drawable.image_folder));
                    activity.selectableItems.put(k, item);
                    k++;
                    isSelectable = true;
                }
                // Percent of items examined before this one. With 4 files it sends 0, 25, 50 and
                // 75, and "101" then marks the end.
                publishProgress(String.valueOf(Math.round(((double) n / (double) total) * 100d)));
                n++;
            }
        }
        else {
            isSelectable = false;
        }

        publishProgress("101");
        return isSelectable;
    }
    
    /**
     * Lists the files of a remote directory and of its subdirectories
     * 
     * @param directory String
     * @return TreeMap of files
     */
    private TreeMap<Integer, PhotoItem> parseDirectory (String directory) {

        String fileslist = null;

        // Get a list of available files on the SD-card
        // See FlashAir SD-card API doc
        try {
            // Any failure while fetching leaves fileslist null, so this directory adds no entries.
            fileslist = FlashAirClient.fetchText("http://flashair/command.cgi?op=100&DIR=" + directory);
        }
        catch (Exception e) {
            fileslist = null;
        }

        String[] fileslistArray = null;
        if (fileslist != null && !fileslist.equals("")) {
            // fields are separated by commas and new lines
            fileslistArray = fileslist.split("([,\n])");
        }
        if (fileslistArray != null && fileslistArray.length > 0) {
            for (int i = 2; i < fileslistArray.length; i += 6) {
                // A name with a dot is taken as a file; one without is taken as a subfolder and
                // listed recursively, e.g. /DCIM plus X gives /DCIM/X.
                if (fileslistArray[i].contains(".")) {
                    PhotoItem item = new PhotoItem(0, 0, fileslistArray[i], 0, Cr2MainActivity.parseFatDate(fileslistArray[i + 3]));
                    item.cameraPath = directory + "/" + fileslistArray[i];

                    Log.d("FLASHAIR filenames file:", directory + "/" + fileslistArray[i]);
                    // A size field that is not numeric throws NumberFormatException, and this
                    // method does not catch it.
                    item.fileSize = Long.parseLong(fileslistArray[i + 1]);
                    Log.d("FLASHAIR sizes :", fileslistArray[i + 1]);

                    Log.d("FLASHAIR dates :", fileslistArray[i + 3]);
                    // Keys come from the shared counter, so files get keys in depth-first listing
                    // order.
                    files.put(nextIndex, item);
                    nextIndex++;
                }
                else {
                    // The returned map is the same files field, so its result needs no merge.
                    parseDirectory(directory + "/" + fileslistArray[i]);
                }
            }
        }
        return files;
    }
    
    @Override
    protected final Object doInBackground (Object... params) {
        return scanAlbum();
    }

    @Override
    protected final void onPostExecute (Object isNotEmpty) {
        Boolean result = (Boolean) isNotEmpty;
        Message msg = new Message();
        Bundle b = new Bundle();
        // Step "1" when at least one selectable file was found, "2" otherwise.
        if (result) {
            b.putString("step", "1");
        }
        else {
            b.putString("step", "2");
        }
        msg.setData(b);
        activity.mainHandler.sendMessage(msg);
    }

    @Override
    protected final void onPreExecute () {
        super.onPreExecute();
        // "-1" makes the handler show the progress dialog before the first percentage arrives.
        publishProgress(String.valueOf(-1));
    }

    @Override
    protected final void onProgressUpdate (String... params) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("progress", params[0]);
        msg.setData(b);
        activity.mainHandler.sendMessage(msg);
    }
}
