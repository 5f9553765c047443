/*
 * Handles messages that carry a "progress" key, a "step" key, or both, with progress handled
 * first. "-1" shows the progress dialog and locks the orientation, "101" dismisses it and resets
 * the menu actions, and any other value becomes the dialog's progress. Step "1" copies the
 * downloaded entries into the photo adapter, shows the success dialog, switches the current folder
 * and reconnects wifi. Step "2" shows a failure dialog whose text depends on fileListReady. Both
 * steps release the orientation lock.
 */
package it.fc.cr2downloaddemo;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoItem;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Handler for the progress and result messages of the download task
 * 
 * @see Handler
 */
final class ProgressMessageHandler extends Handler {

    final Cr2MainActivity activity;

    ProgressMessageHandler(Cr2MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage (Message msg) {
        Bundle b = msg.getData();
        String ended = b.getString("step");
        String progress = b.getString("progress");
        // The download task puts only one of the two keys in each message.
        if (progress != null) {
            if (progress.equals("-1")) {
                activity.progressDialog.show();
                ImageUtils.lockOrientation(activity);
            }
            else if (progress.equals("101")) {
                activity.progressDialog.dismiss();
                if (activity.optionsMenu != null) {
                    activity.optionsMenu.findItem(R.id.action_download).setVisible(false);
                    activity.optionsMenu.findItem(R.id.action_search).setVisible(true);
                    activity.optionsMenu.findItem(R.id.action_select_all).setVisible(false);
                    activity.optionsMenu.findItem(R.id.action_shot).setVisible(false);
                }
            }
            else {
                // Any other value is parsed as an integer; text that is not numeric throws
                // NumberFormatException.
                activity.progressDialog.setProgress(Integer.parseInt(progress));
            }
        }

        // Manage result messages
        if (ended != null && ended.equals("1")) {
            activity.sendPending = true;
            if (activity.batchItems != null) {
                // The adapter is changed only when at least one file got an entry; otherwise the
                // grid keeps its earlier content.
                if (activity.batchItems.size() > 0) {
                    TreeMap<Integer, PhotoItem> items = activity.photoAdapter.photos;
                    // The adapter's own map and list are cleared and refilled in place, so its
                    // references stay the same objects.
                    items.clear();
                    items.putAll(activity.batchItems);
                    ArrayList<Drawable> list = activity.photoAdapter.items;
                    list.clear();
                    list.addAll(activity.photoList);
                    activity.photoAdapter.notifyDataSetChanged();
                }
            }
            activity.okDialogBuilder.setTitle(activity.getResources().getString(R.string.title_ok_download));
            activity.okDialogBuilder.setMessage(activity.getResources().getString(R.string.message_ok_download));
            activity.okDialogBuilder.show();
            // Releases the orientation lock taken when "-1" arrived.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // selectedFolder holds the date folder of the last downloaded photo and replaces
            // currentFolder only when it is set and not empty.
            if (activity.selectedFolder != null && !activity.selectedFolder.equals("")) {
                activity.currentFolder = activity.selectedFolder;
            }
            activity.reconnectWifi();
        }
        if (ended != null && ended.equals("2")) {
            activity.sendPending = false;
            activity.okDialogBuilder.setTitle(activity.getResources().getString(R.string.title_ko_download));

            // false after the download task's free-space check failed, so that case gets the space
            // message instead of the general one.
            if (activity.fileListReady == false) {
                activity.okDialogBuilder.setMessage(activity.getResources().getString(R.string.message_ko_download_space));
            }
            else {
                activity.okDialogBuilder.setMessage(activity.getResources().getString(R.string.message_ko_download));
            }

            activity.okDialogBuilder.show();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            activity.reconnectWifi();
        }
    }
}
