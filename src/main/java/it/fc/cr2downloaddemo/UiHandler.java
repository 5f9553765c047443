/*
 * Updates the photo grid, progress bar and options menu on the UI thread from Bundle messages that
 * carry a "progress" value, a "step" value, or both. Progress "-1" shows the bar and locks
 * orientation, "101" hides the bar, and any other value is parsed as the bar's position. Step "1"
 * shows selectableItems with selectedList, and step "2" resets the activity and shows batchItems
 * with photoList. Any step releases the orientation lock and shows the USB and Wi-Fi actions.
 */
package it.fc.cr2downloaddemo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoGridAdapter;
import it.fc.cr2downloaddemo.util.PhotoItem;

import java.util.TreeMap;

final class UiHandler extends Handler
{
	final Cr2MainActivity	activity;

	UiHandler(Cr2MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		Bundle bundle = msg.getData();

		final String step = bundle.getString("step");
		final String progress = bundle.getString("progress");

		if (progress != null)
		{
			// Orientation stays locked from here until a step message sets it back to unspecified.
			if (progress.equals("-1"))
			{
				activity.progressBar.setVisibility(View.VISIBLE);
				ImageUtils.lockOrientation(activity);
				activity.noFolderText.setVisibility(View.VISIBLE);
			}
			else if (progress.equals("101"))
			{
				activity.progressBar.setVisibility(View.GONE);
				// noFolderText is hidden when selectableItems has entries and shown when it is
				// empty; with a null map it is left as it was.
				if (activity.selectableItems != null && activity.selectableItems.size() > 0 && activity.noFolderText != null)
				{
					activity.noFolderText.setVisibility(View.GONE);
				}
				else if (activity.selectableItems != null && activity.selectableItems.size() == 0 && activity.noFolderText != null)
				{
					activity.noFolderText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// Any other value must be an integer, or parseInt throws. The tasks send counts or
				// percentages here.
				activity.progressBar.setProgress(Integer.parseInt(progress));
				activity.noFolderText.setVisibility(View.GONE);
			}
		}
		if (step != null && step.equals("1"))
		{
			activity.photoGrid = (GridView) activity.findViewById(R.id.griglia);
			// The adapter gets a shallow clone, so later puts and removes on selectableItems do
			// not change the grid's map.
			TreeMap<Integer, PhotoItem> items = (TreeMap<Integer, PhotoItem>) activity.selectableItems.clone();
			// Set up the adapter
			activity.photoAdapter = new PhotoGridAdapter(activity, activity.selectedList, items);
			activity.photoGrid.setAdapter(activity.photoAdapter);
			if (activity.optionsMenu != null)
			{
				final MenuItem selectAll = activity.optionsMenu.findItem(R.id.action_select_all);
				final MenuItem search = activity.optionsMenu.findItem(R.id.action_search);
				final MenuItem next = activity.optionsMenu.findItem(R.id.action_forward);
				final MenuItem back = activity.optionsMenu.findItem(R.id.action_back);
				final MenuItem shot = activity.optionsMenu.findItem(R.id.action_shot);
				// After step "1" only Select all stays visible, plus the shot action while a Wi-Fi
				// scan is active.
				MenuItem revertBatch = activity.optionsMenu.findItem(R.id.action_batch);
				revertBatch.setVisible(false);
				selectAll.setVisible(true);
				search.setVisible(false);
				next.setVisible(false);
				back.setVisible(false);
				shot.setVisible(false);
				if (activity.wifiScanActive)
				{
					activity.optionsMenu.findItem(R.id.action_shot).setVisible(true);
				}
			}
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			activity.photoAdapter.notifyDataSetChanged();
		}
		// This block runs for both steps, after the step "1" block and before the step "2" block.
		if (step != null)
		{
			if (activity.optionsMenu != null)
			{
				activity.optionsMenu.findItem(R.id.action_usb).setVisible(true);
				activity.optionsMenu.findItem(R.id.action_network_wifi).setVisible(true);
			}
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		if (step != null && step.equals("2"))
		{
			// resetState runs before batchItems and photoList are read, so the grid shows those
			// fields as resetState leaves them.
			activity.resetState();
			activity.photoGrid = (GridView) activity.findViewById(R.id.griglia);
			TreeMap<Integer, PhotoItem> items = (TreeMap<Integer, PhotoItem>) activity.batchItems.clone();
			// Set up the adapter
			activity.photoAdapter = new PhotoGridAdapter(activity, activity.photoList, items);
			activity.photoGrid.setAdapter(activity.photoAdapter);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			// After step "2" the paging and batch actions are hidden, and search, USB and Wi-Fi
			// are shown.
			if (activity.optionsMenu != null)
			{
				MenuItem menuItem = activity.optionsMenu.findItem(R.id.action_forward);
				menuItem.setVisible(false);
				menuItem = activity.optionsMenu.findItem(R.id.action_back);
				menuItem.setVisible(false);
				menuItem = activity.optionsMenu.findItem(R.id.action_batch);
				menuItem.setVisible(false);
				menuItem = activity.optionsMenu.findItem(R.id.action_single);
				menuItem.setVisible(false);
				menuItem = activity.optionsMenu.findItem(R.id.action_select_batch);
				menuItem.setVisible(false);
				menuItem = activity.optionsMenu.findItem(R.id.action_discard_batch);
				menuItem.setVisible(false);
				menuItem = activity.optionsMenu.findItem(R.id.action_save_batch);
				menuItem.setVisible(false);
				menuItem = activity.optionsMenu.findItem(R.id.action_search);
				menuItem.setVisible(true);
				menuItem = activity.optionsMenu.findItem(R.id.action_usb);
				menuItem.setVisible(true);
				menuItem = activity.optionsMenu.findItem(R.id.action_network_wifi);
				menuItem.setVisible(true);
				MenuItem wifiShot = activity.optionsMenu.findItem(R.id.action_shot);
				wifiShot.setVisible(false);
			}
			if (activity.wifiScanActive)
			{
				Toast.makeText(activity, R.string.wifi_no_connect, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
