/*
 * UI-thread handler that turns progress and step messages from a folder load into grid, progress
 * bar and menu updates on the main activity. Progress "-1" shows the bar and locks orientation,
 * and "101" hides it. Values 1 to 99 move the bar and also refresh the grid from snapshots of
 * batchItems and photoList, so photos appear while loading. Step "1" does the final refresh, sets
 * the menu for batch or single mode and the page arrows, stores the page's items in foldersMap
 * under pageStart, and unlocks orientation. Step "2" rebuilds the adapter and resets the menu.
 */
package it.fc.cr2downloaddemo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoGridAdapter;
import it.fc.cr2downloaddemo.util.PhotoItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

final class MainProgressHandler extends Handler
{
    final Cr2MainActivity activity;

    MainProgressHandler (final Cr2MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage (final Message msg)
    {
        // Stays 0 for step-only messages, so those fail the in-progress test below and are handled
        // by their step value alone.
        int progress = 0;
        final Bundle bundle = msg.getData();
        final String result = bundle.getString ("step");
        final String value  = bundle.getString ("progress");
        
        if (value != null)
        {
            // Integer.valueOf runs before the "-1" and "101" checks, so every progress string must
            // be integer text or NumberFormatException is thrown; "-1" gives progress -1, which
            // fails every later progress > 0 test.
            progress = Integer.valueOf (value);

            if (value.equals ("-1"))
            {
                activity.progressBar.setVisibility (View.VISIBLE);

                /** Lock screen while reloading photo */
                ImageUtils.lockOrientation (activity);
            }
            else if (value.equals ("101"))
            {
                activity.progressBar.setVisibility (View.GONE);

                // Once the load ends, the no-folder text is hidden when items were found and shown
                // when the batch is empty; if batchItems or noFolderText is null, nothing changes.
                if (activity.batchItems != null && activity.batchItems.size() > 0 && activity.noFolderText != null)
                {
                    activity.noFolderText.setVisibility (View.GONE);
                }
                else if (activity.batchItems != null && activity.batchItems.size() == 0 && activity.noFolderText != null)
                {
                    activity.noFolderText.setVisibility (View.VISIBLE);
                }
            }
            else if (progress > 0)
            {
                // Positive values other than 101, such as 40, move the bar and hide the no-folder
                // text once at least one item exists.
                activity.progressBar.setProgress (progress);
                if (activity.batchItems != null && activity.batchItems.size() > 0 && activity.noFolderText != null)
                {
                    activity.noFolderText.setVisibility (View.GONE);
                }
            }
            else
            {
                // Reached only for zero or negative values other than -1; the value is parsed
                // again here.
                activity.progressBar.setProgress (Integer.parseInt (value));
            }
        }

        /** Reload finished or still in progress */
        if ((result != null && result.equals ("1")) || (progress > 0 && progress < 100))
        {
            // Reached on step "1" or on any progress from 1 to 99. Progress 100 alone does nothing
            // in this block, and an empty batch leaves the adapter and menu untouched.
            if (activity.batchItems != null && activity.batchItems.size() > 0)
            {
                activity.photoGrid = (GridView) activity.findViewById (R.id.griglia);
    
                /** Copy photos list and batch for the adapter */
                final TreeMap<String, PhotoItem> aux_batchItems;
                final ArrayList<String> aux_photoList;
                // ThumbnailTask adds to both on its own thread while the load is in progress
                synchronized (activity.batchItems)
                {
                    // The clones give the adapter its own maps, so later additions to the live
                    // collections do not change what the grid shows until the next message.
                    aux_batchItems = (TreeMap<String, PhotoItem>) activity.batchItems.clone();
                    aux_photoList = (ArrayList<String>) activity.photoList.clone();
                }
    
                if (activity.photoAdapter == null)
                {
                    // The first refresh creates and attaches the adapter; later ones swap in fresh
                    // snapshots and call notifyDataSetChanged instead of setting the adapter
                    // again.
                    activity.photoAdapter = new PhotoGridAdapter (activity, aux_photoList, aux_batchItems);
                    
                    // With step "1", progress is 0, so loading is first set true and then cleared
                    // just below; the net result is loading false.
                    if (progress < 100)
                    {
                        activity.photoAdapter.loading = true;
                    }
                    
                    if (result != null && result.equals ("1"))
                    {
                        activity.photoAdapter.loading = false;
                    }
                    
                    activity.photoGrid.setAdapter (activity.photoAdapter);
                }
                else
                {
                    // Step "1" takes priority and takes the adapter out of loading mode; otherwise
                    // an in-progress message keeps it in loading mode.
                    if (result != null && result.equals ("1"))
                    {
                        activity.photoAdapter.loading = false;
                    }
                    else if (progress < 100)
                    {
                        activity.photoAdapter.loading = true;
                    }
    
                    activity.photoAdapter.photos = aux_batchItems;
                    activity.photoAdapter.items = aux_photoList;
                    activity.photoAdapter.notifyDataSetChanged();
                }
                
                /** Hide batch buttons if load is incomplete */
                if (activity.optionsMenu != null && progress < 100)
                {
                    // While loading, only the USB and Wi-Fi actions stay visible. A step "1"
                    // message has progress 0, so it also passes this test and hides these items
                    // before the mode-specific blocks below set them again.
                    activity.optionsMenu.findItem (R.id.action_batch).setVisible (false);
                    activity.optionsMenu.findItem (R.id.action_single).setVisible (false);
                    activity.optionsMenu.findItem (R.id.action_select_batch).setVisible (false);
                    activity.optionsMenu.findItem (R.id.action_discard_batch).setVisible (false);
                    activity.optionsMenu.findItem (R.id.action_save_batch).setVisible (false);
                    activity.optionsMenu.findItem (R.id.action_search).setVisible (false);
                    activity.optionsMenu.findItem (R.id.action_usb).setVisible (true);
                    activity.optionsMenu.findItem (R.id.action_network_wifi).setVisible (true);
                    activity.optionsMenu.findItem (R.id.action_sendBatch).setVisible (false);
                }
    
                // The batch-mode and single-mode menu layouts are applied only on step "1", after
                // the load completes.
                if (activity.batchMode)
                {
                    if (activity.optionsMenu != null && result != null && result.equals ("1"))
                    {
                        activity.optionsMenu.findItem (R.id.action_batch).setVisible (false);
                        activity.optionsMenu.findItem (R.id.action_single).setVisible (true);
                        activity.optionsMenu.findItem (R.id.action_select_batch).setVisible (true);

                        // In batch mode, discard, save and send are offered only when noneSelected
                        // reports that at least one photo is selected.
                        if (Cr2MainActivity.noneSelected (activity))
                        {
                            activity.optionsMenu.findItem (R.id.action_discard_batch).setVisible (false);
                            activity.optionsMenu.findItem (R.id.action_save_batch).setVisible (false);
                            activity.optionsMenu.findItem (R.id.action_sendBatch).setVisible (false);
                        }
                        else
                        {
                            activity.optionsMenu.findItem (R.id.action_discard_batch).setVisible (true);
                            activity.optionsMenu.findItem (R.id.action_save_batch).setVisible (true);
                            activity.optionsMenu.findItem (R.id.action_sendBatch).setVisible (true);
                        }

                        activity.optionsMenu.findItem (R.id.action_search).setVisible (false);
                        activity.optionsMenu.findItem (R.id.action_usb).setVisible (false);
                        activity.optionsMenu.findItem (R.id.action_network_wifi).setVisible (false);
                    }
                }
                else
                {
                    if (activity.optionsMenu != null && result != null && result.equals ("1"))
                    {
                        activity.optionsMenu.findItem (R.id.action_batch).setVisible (true);
                        activity.optionsMenu.findItem (R.id.action_single).setVisible (false);
                        activity.optionsMenu.findItem (R.id.action_select_batch).setVisible (false);
                        activity.optionsMenu.findItem (R.id.action_discard_batch).setVisible (false);
                        activity.optionsMenu.findItem (R.id.action_save_batch).setVisible (false);
                        activity.optionsMenu.findItem (R.id.action_search).setVisible (true);
                        activity.optionsMenu.findItem (R.id.action_usb).setVisible (true);
                        activity.optionsMenu.findItem (R.id.action_network_wifi).setVisible (true);
                        activity.optionsMenu.findItem (R.id.action_sendBatch).setVisible (false);
                    }
                }
            }
            
            if (result != null && result.equals ("1"))
            {
                // Releases the orientation lock taken when progress "-1" arrived.
                activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                if (activity.batchMode)
                {
                    activity.photoAdapter.setSelectionMode (true);
                }

                /** Store alreadySelected photos list in foldersMap object */
                final TreeMap<String, PhotoItem> aux_batchItems = (TreeMap<String, PhotoItem>) activity.batchItems.clone();
    
                // The stored page entry is a clone of batchItems, so later additions to or
                // removals from the live map do not alter what is kept for this page.
                if (activity.foldersMap != null && activity.foldersMap.size() > 0)
                {
                    final Set<Integer> folderPage                    = activity.foldersMap.keySet();
                    final Collection<PhotoItem> alreadySelectedPhoto = aux_batchItems.values();
    
                    /** Check for already selected items on this page */
                    if (folderPage.contains (activity.pageStart))
                    {
                        for (final PhotoItem photoAlreadySelected : alreadySelectedPhoto)
                        {
                            // The same old page map is fetched once for each current photo. For
                            // every match by fileName, the current item's selected flag is copied
                            // from the stored item.
                            final TreeMap<String, PhotoItem> oldPageItems = (TreeMap<String, PhotoItem>) activity.foldersMap.get (new Integer (activity.pageStart));

                            if (oldPageItems != null && oldPageItems.size() > 0)
                            {
                                final Collection<PhotoItem> oldPage = oldPageItems.values();
    
                                for (final PhotoItem oldPhoto : oldPage)
                                {
                                    /** If is already present in memory
                                        with same key and were previously selected */
                                    if (oldPhoto.fileName.equals (photoAlreadySelected.fileName))
                                    {
                                        // Example: a photo stored as selected on this page and
                                        // reloaded with the same fileName comes back selected,
                                        // while a stored unselected one is cleared.
                                        if (oldPhoto.selected)
                                        {
                                            photoAlreadySelected.selected = true;
                                        }
                                        else
                                        {
                                            photoAlreadySelected.selected = false;
                                        }
                                    }
                                }
                            }
                        }
    
                        /** Reinsert object keeping trace of previous selected items */
                        activity.foldersMap.remove (activity.pageStart);
                        // The page's entry is replaced by the new snapshot, whose items now carry
                        // the restored selection flags.
                        activity.foldersMap.put (activity.pageStart, aux_batchItems);
                    }
                    else
                    {
                        // First visit to this page: the snapshot is stored as it is.
                        activity.foldersMap.put (activity.pageStart, aux_batchItems);
                    }
                }
                else
                {
                    if (activity.foldersMap != null)
                    {
                        // An empty foldersMap gets its first page here; a null foldersMap stores
                        // nothing.
                        activity.foldersMap.put (activity.pageStart, aux_batchItems);
                    }
                }
            }
    
            /** More pages ahead */
            if (activity.pageEnd < activity.totalCount)
            {
                // The forward arrow shows only on step "1" when pageEnd is below totalCount, for
                // example pageEnd 20 with totalCount 45.
                if (activity.optionsMenu != null && result != null && result.equals ("1"))
                {
                    activity.optionsMenu.findItem (R.id.action_forward).setVisible (true);
                }
            }
            /** Last page */
            else
            {
                if (activity.optionsMenu != null && result != null && result.equals ("1"))
                {
                    activity.optionsMenu.findItem (R.id.action_forward).setVisible (false);
                }
            }
    
            /** Not on the first page */
            if (activity.pageStart > 0)
            {
                // The back arrow appears on step "1" for any page whose pageStart is above 0.
                if (activity.optionsMenu != null && result != null && result.equals ("1"))
                {
                    activity.optionsMenu.findItem (R.id.action_back).setVisible (true);
                }
            }
            /** First page */
            else
            {
                if (activity.optionsMenu != null && result != null && result.equals ("1"))
                {
                    activity.optionsMenu.findItem (R.id.action_back).setVisible (false);
                }
            }
    
            /** These button are always hidden */
            if (activity.optionsMenu != null)
            {
                // Runs for every step "1" and in-progress message, after the mode blocks above may
                // have shown this item.
                activity.optionsMenu.findItem (R.id.action_sendBatch).setVisible (false);
            }

            // Called for each in-progress message as well as on step "1".
            Cr2MainActivity.stopLoading (activity);
        }
        else if (result != null && result.equals ("2"))
        {
            /** Load failed: reset grid and menu, unlock screen */
            activity.photoGrid = (GridView) activity.findViewById (R.id.griglia);

            // On failure, a fresh adapter is built over the live photoList, not a clone, together
            // with a clone of batchItems.
            final TreeMap<String, PhotoItem> aux_batchItems = (TreeMap<String, PhotoItem>) activity.batchItems.clone();
            activity.photoAdapter = new PhotoGridAdapter (activity, activity.photoList, aux_batchItems);
            activity.photoGrid.setAdapter (activity.photoAdapter);
            // The orientation lock is released here as well, because the completion branch that
            // normally releases it is skipped.
            activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            if (activity.optionsMenu != null)
            {
                // After a failure only search, USB and Wi-Fi stay available; the paging and batch
                // actions are hidden.
                activity.optionsMenu.findItem (R.id.action_forward).setVisible (false);
                activity.optionsMenu.findItem (R.id.action_back).setVisible (false);
                activity.optionsMenu.findItem (R.id.action_batch).setVisible (false);
                activity.optionsMenu.findItem (R.id.action_single).setVisible (false);
                activity.optionsMenu.findItem (R.id.action_select_batch).setVisible (false);
                activity.optionsMenu.findItem (R.id.action_discard_batch).setVisible (false);
                activity.optionsMenu.findItem (R.id.action_save_batch).setVisible (false);
                activity.optionsMenu.findItem (R.id.action_search).setVisible (true);
                activity.optionsMenu.findItem (R.id.action_usb).setVisible (true);
                activity.optionsMenu.findItem (R.id.action_network_wifi).setVisible (true);
                activity.optionsMenu.findItem (R.id.action_sendBatch).setVisible (false);
            }
        }
    }
}
