/*
 * Builds an AlertDialog listing Wi-Fi network names, with a scan button and a cancel button, plus
 * helpers that the listener classes in this package call. The constructor starts a scan and fills
 * ssids from the scan results the manager already holds, or with a single "no wifi" placeholder
 * when there are none, then attaches the adapter and the item listener. The listener classes read
 * and change its package-private fields directly. setDialog must receive the AlertDialog built
 * from this builder before hideKeyboard runs, since hideKeyboard dereferences dialog without a
 * null check.
 */
package it.fc.cr2downloaddemo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.fc.cr2downloaddemo.R;
import it.fc.cr2downloaddemo.db.SqliteSettingsStore;

import java.util.ArrayList;
import java.util.List;

public abstract class WifiListDialog extends AlertDialog.Builder
{
	final Context context;
	/**
	 * Null until setDialog; refreshAndDismiss checks for that, hideKeyboard does not.
	 */
	AlertDialog dialog;
	/**
	 * Display names with quotes removed, or the single no_wifi placeholder; passed to the adapter.
	 */
	List ssids = null;
	List lastScanResults = null;
	WifiListAdapter adapter = null;
	WifiManager wifiManager = null;
	List scanResults = null;
	public String selectedSsid = null;
	/**
	 * Set by connectToPosition to the list index also saved in the settings store.
	 */
	public Integer selectedPosition = null;
	private SupplicantState supplicantState = null;
	public Integer pendingIndex = null;

	View.OnFocusChangeListener focusListener = new SoftInputFocusListener(this);

	static String tag;

	/**
	 * Called by WifiItemClickListener when the tapped network is already configured on the device;
	 * subclasses decide what a rescan does.
	 */
	public abstract void onRescan();

	public WifiListDialog(Context context)
	{
		super(context, AlertDialog.THEME_HOLO_DARK);
		this.context = context;

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setGravity(Gravity.RIGHT);

		LinearLayout listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);

		// Title
		final TextView titleView = new TextView(context);
		titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		titleView
				.setTextAppearance(context, android.R.style.TextAppearance_Large);
		titleView.setTextColor(context.getResources().getColor(
				android.R.color.white));
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		titleView.setText(context.getResources().getString(
				R.string.networks_wifi));
		titleView.setTextSize(14);
		titleView.setPadding(0, 10, 0, 10);
		titleLayout.addView(titleView);

		// List of wifi networks
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// startScan only requests a scan, so getScanResults returns the results the manager
		// already holds, not those of this scan.
		wifiManager.startScan();
		scanResults = wifiManager.getScanResults();
		if (scanResults != null && scanResults.size() > 0)
		{
			ssids = new ArrayList<String>();
			lastScanResults = scanResults;
			for (ScanResult scanResult : (List<ScanResult>) lastScanResults)
			{
				ssids.add(scanResult.SSID.replace("\"", ""));
			}
		}
		else
		{
			ssids = new ArrayList<String>();
			// WifiItemClickListener recognizes this placeholder by the same no_wifi string and
			// dismisses instead of selecting.
			ssids.add(context.getResources().getString(R.string.no_wifi));
		}

		adapter = new WifiListAdapter(this, context, ssids);
		ListView listview = new ListView(context);
		if (adapter != null)
		{
			listview.setAdapter(adapter);
		}
		listview.setOnItemClickListener(new WifiItemClickListener(this));
		listLayout.addView(listview);

		setCustomTitle(titleLayout);

		setView(listLayout);

		setPositiveButton(context.getResources()
				.getString(R.string.scan_wifi), new IgnoreClickListener(this));
		setNegativeButton(context.getResources()
				.getString(R.string.cancel), new RefreshClickListener(this));
		this.setCancelable(true);
	}

	/**
	 * Checks EAP, then PSK, then WEP, so the first of those found in capabilities wins. For
	 * example, "[WPA2-PSK-CCMP][ESS]" gives "PSK", and capabilities with none of the three give
	 * "OPEN".
	 */
	public static String getSecurity(ScanResult result)
	{
		String capabilities = result.capabilities;
		final String[] securityModes =
		{ "WEP", "PSK", "EAP" };
		for (int i = securityModes.length - 1; i >= 0; i--)
		{
			if (capabilities.contains(securityModes[i]))
			{
				return securityModes[i];
			}
		}
		return "OPEN";
	}

	/**
	 * netsid must carry the same surrounding quotes as WifiConfiguration.SSID; the match is exact
	 * and case-sensitive. It returns the first match, or null when nothing matches or the manager
	 * reports no configured networks.
	 */
	public final WifiConfiguration findConfiguredNetwork(final String netsid)
	{

		final WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		final List<WifiConfiguration> configurations = wifiManager
				.getConfiguredNetworks();

		if (configurations != null && configurations.size() > 0)
		{
			configurations.size();
			for (final WifiConfiguration config : configurations)
			{
				if (config.SSID.equals(netsid))
				{
					return config;
				}
			}
		}

		return null;
	}

	/**
	 * Stores the list index and persists it through SqliteSettingsStore.setIdNet.
	 */
	public final void connectToPosition(final int position)
	{
		selectedPosition = position;
		new SqliteSettingsStore().setIdNet(context, position);
	}

	/**
	 * Registers the show and key listeners on the given dialog.
	 */
	public final void setDialog(AlertDialog dialog)
	{
		this.dialog = dialog;
		this.dialog.setOnShowListener(new WifiDialogShowListener(this));
		this.dialog.setOnKeyListener(new WifiDialogKeyListener(this));
	}

	/**
	 * Shows a toast, hides the keyboard, clears the selection and starts a new scan; the list
	 * contents are not refilled here.
	 */
	public final void onWifiEnabled()
	{
		Toast.makeText(context,
				context.getResources().getString(R.string.scan_enabled),
				Toast.LENGTH_SHORT).show();
		hideKeyboard();
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		wifiManager.startScan();
	}

	public final void refreshAndDismiss()
	{
		if (adapter != null)
		{
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
		}
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	/**
	 * Hides the soft keyboard only when the dialog currently has a focused view.
	 */
	public final void hideKeyboard()
	{
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && dialog.getCurrentFocus() != null)
		{
			imm.hideSoftInputFromWindow(dialog.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

}
