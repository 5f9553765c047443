/*
 * Handles the confirm button of the download dialog. In the first priority mode it adds up the
 * sizes of the selected items and stops with a toast if they would fill the free storage.
 * Otherwise it starts DownloadBackgroundFlashAirService with a copy of the item map and the naming
 * settings, hides three menu actions, then resets and reloads the activity. Any other mode goes
 * through Cr2MainActivity.startBatchProcess. Both paths set downloadMode back to the first
 * priority, so each new download starts from that default unless the user picks again.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import it.fc.cr2downloaddemo.util.DownloadBackgroundFlashAirService;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.Options;
import it.fc.cr2downloaddemo.util.PhotoItem;
import it.fc.cr2downloaddemo.util.Prefs;

import java.util.Collection;
import java.util.HashMap;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final Cr2MainActivity activity;

    DownloadConfirmListener(Cr2MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick (DialogInterface dialog, int id) {
        Log.d("******** DOWNLOAD FLASHAIR TYPE ", activity.downloadMode);
        // priorities[0] hands the transfer to a background service. Any other mode runs
        // startBatchProcess instead.
        if (activity.downloadMode.equals(Options.priorities[0])){
            
            // Check available space
            
            if (activity.selectableItems != null && activity.selectableItems.size() > 0) {
                // Set true as soon as a list exists and put back to false only when space is
                // short; ProgressMessageHandler reads this flag to pick its failure text.
                activity.fileListReady = true;
                long totalSize = 0;
                // Only selected items count. For example, selected items of 20 MB and 30 MB plus
                // an unselected 10 MB item give a total of 50 MB.
                for (PhotoItem item : activity.selectableItems.values()) {
                    if (item.selected) {
                        totalSize = totalSize + item.fileSize;
                    }
                }

                // This is the same 99% rule as the download task: a toast tells, and the service is
                // not started.
                if (totalSize >= ((0.99) * ImageUtils.getAvailableStorageBytes())) {
                    activity.fileListReady = false;
                    Toast.makeText(activity, activity.getResources().getString(R.string.message_ko_download_space), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // Returning here skips the shared dismiss at the end, which is why the dialog
                    // is dismissed just above.
                    return;
                }
                
                Collection<PhotoItem> items = activity.selectableItems.values();
                if (items != null && items.size() > 0) {
                    
                    // try to download in background
                    Intent downloadService = new Intent(activity, DownloadBackgroundFlashAirService.class);
                    // The intent gets a new HashMap built from the current entries, so later puts
                    // or removes on selectableItems do not change the map handed to the service.
                    downloadService.putExtra("IMAGEDATA", new HashMap(activity.selectableItems));
                    downloadService.putExtra("PREFIXFILE", Prefs.getPrefixLabel(activity));
                    downloadService.putExtra("CHOSENDIR", activity.rootFolder);
                    // The date-prefix label and date format are the same pair FlashAirDownloadTask
                    // uses to put a formatted date in front of file names.
                    downloadService.putExtra("PREFIXDATE", activity.getResources().getString(R.string.prefixDate));
                    downloadService.putExtra("FORMATEDATE", activity.getResources().getString(R.string.format_date));
                    
                    // Reset
                    activity.downloadMode = Options.priorities[0];                    
                    // The service is started before the menu is changed; optionsMenu must be
                    // non-null here, since findItem is called on it directly.
                    activity.startService(downloadService);
                    activity.optionsMenu.findItem(R.id.action_download).setVisible(false);
                    activity.optionsMenu.findItem(R.id.action_select_all).setVisible(false);
                    activity.optionsMenu.findItem(R.id.action_shot).setVisible(false);
                    // resetState runs before startReload, so the reload begins from a cleared
                    // state.
                    activity.resetState();
                    activity.startReload();
                }
            }
        }
        else {
            // Static entry point that takes the activity as its argument.
            Cr2MainActivity.startBatchProcess(activity);
            // Reset
            activity.downloadMode = Options.priorities[0];
        }
        // Also reached when selectableItems is null or empty, in which case nothing is started and
        // the dialog simply closes.
        dialog.dismiss();
    }
}
