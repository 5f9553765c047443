/*
 * Deletes, on a background thread, the files of every selected PhotoItem in all folders of the
 * activity's foldersMap, and reports to the activity's deleteHandler as Bundle messages.
 * doInBackground publishes "-1" first, then the running count of items visited, then "101".
 * onPostExecute sends step "1" when every selected file was deleted and "2" otherwise.
 */
package it.fc.cr2downloaddemo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.PhotoItem;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

final class DeleteTask extends AsyncTask 
{
	final Cr2MainActivity	activity;

	DeleteTask(Cr2MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		Boolean result = true;
		try
		{
			this.publishProgress(new String[] { "-1" });
			if (activity.foldersMap != null && activity.foldersMap.size() > 0)
			{
				// Each visited item adds one to progress, selected or not, so the maximum is the
				// count of all items: folders of 3 and 5 items give 8.
				double total = 0;
				final Collection<TreeMap<Integer, PhotoItem>> c = activity.foldersMap.values();
				for (TreeMap tm : c)
				{
					total = total + tm.size();
				}
				int i = 0;
				final Iterator<TreeMap<Integer, PhotoItem>> iter = c.iterator();
				activity.progressDialog.setMax((int) total);
				while (iter.hasNext())
				{
					final TreeMap<Integer, PhotoItem> tm = iter.next();
					if (tm != null && tm.size() > 0)
					{
						final Collection<PhotoItem> values = tm.values();
						for (PhotoItem item : values)
						{
							// One failed delete turns the result false, but the loop still goes
							// through the remaining items.
							if (item.selected && !new File(item.imagePath).delete())
							{
								result = false;
							}
							i++;
							this.publishProgress(new String[] { String.valueOf(Math.round(i)) });
						}
					}
				}
			}
			this.publishProgress(new String[] { "101" });
		}
		catch (OutOfMemoryError e)
		{
			// Running out of memory is logged with its stack trace and reported as failure, and
			// the "101" message is then not published.
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, sw.toString());
			result = false;
		}
		return result;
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
		this.activity.deleteHandler.sendMessage(msg);
	}

	@Override
	protected final void onProgressUpdate(Object... values)
	{
		// The cast holds because each publishProgress call passes a String[] as the whole varargs
		// array.
		String[] value = (String[]) values;
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("progress", value[0]);
		msg.setData(bundle);
		this.activity.deleteHandler.sendMessage(msg);
	}
}
