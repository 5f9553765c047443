/*
 * Handles a tap on a row of the Wi-Fi list. The "no wifi" placeholder clears the selection and
 * dismisses the dialog. A network already configured on the device clears the selection and calls
 * the dialog's onRescan. Any other network becomes the adapter's highlighted row.
 */
package it.fc.cr2downloaddemo.util;

import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import it.fc.cr2downloaddemo.R;

final class WifiItemClickListener implements OnItemClickListener
{
	final WifiListDialog dialog;

	WifiItemClickListener(WifiListDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(final AdapterView<?> a, final View v,
			final int position, final long id)
	{
		dialog.hideKeyboard();
		final WifiListAdapter adapter = (WifiListAdapter) a.getAdapter();
		// The name is wrapped in double quotes to match WifiConfiguration.SSID, which stores names
		// quoted; findConfiguredNetwork compares it exactly.
		dialog.selectedSsid = "\"" + adapter.getItem(position).toString()
				+ "\"";
		if (!dialog.selectedSsid.replace("\"", "").equals(
				dialog.context.getResources().getString(
						R.string.no_wifi)))
		{

			final WifiConfiguration config = dialog
					.findConfiguredNetwork(dialog.selectedSsid);
			adapter.clearSelection();
			if (config != null)
			{
				adapter.notifyDataSetChanged();
				dialog.onRescan();
			}
			else
			{
				adapter.selectItem(position);
				adapter.notifyDataSetChanged();
			}
		}
		else
		{ // no wifi
			dialog.refreshAndDismiss();
		}

	}
}
