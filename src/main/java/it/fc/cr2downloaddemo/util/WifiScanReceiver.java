/*
 * Rebuilds the Wi-Fi dialog's SSID list when scan results arrive, one row per result in scan
 * order, with any double quotes removed from each SSID. With no manager or an empty scan the list
 * holds a single no_wifi entry, and lastScanResults keeps its previous value.
 */
package it.fc.cr2downloaddemo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import it.fc.cr2downloaddemo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast receiver for Wifi network scan results
 */
public final class WifiScanReceiver extends BroadcastReceiver {

	final WifiListDialog owner;

	public WifiScanReceiver(WifiListDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (this.owner.wifiManager != null) {
			this.owner.scanResults = this.owner.wifiManager
					.getScanResults();
			if (this.owner.scanResults != null
					&& this.owner.scanResults.size() > 0) {
				this.owner.lastScanResults = this.owner.scanResults;
				this.owner.ssids = new ArrayList();
				for (ScanResult result : (List<ScanResult>) this.owner.scanResults) {
					this.owner.ssids.add(result.SSID.replace("\"", ""));
				}
			} else {
				this.owner.ssids = new ArrayList();
				this.owner.ssids.add(context.getResources().getString(
						R.string.no_wifi));
			}
		} else {
			this.owner.ssids = new ArrayList();
			this.owner.ssids.add(context.getResources().getString(
					R.string.no_wifi));
		}

		if (this.owner.adapter != null) {
			WifiListAdapter adapter = this.owner.adapter;
			List strings = this.owner.ssids;
			if (strings != null && strings.size() > 0) {
				// Replacing items also replaces checked with a fresh all-false array of the same
				// length, so any open row closes after a scan.
				adapter.items = strings;
				adapter.checked = new boolean[strings.size()];
			} else {
				adapter.items = new ArrayList();
				adapter.checked = null;
			}

			this.owner.adapter.notifyDataSetChanged();
		}

	}
}
