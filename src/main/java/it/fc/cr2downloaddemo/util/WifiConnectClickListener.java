/*
 * Connects to the network on the row whose connect button was tapped. It finds the row through the
 * WifiItemHolder tag and reads the typed password and the SSID at that position. When Wi-Fi is on,
 * it builds a WifiConfiguration for each scan result with that SSID according to its security
 * type, then adds, enables and saves it and asks the manager to reconnect. A successful reconnect
 * refreshes the photos in the hosting Cr2MainActivity. In every case the dialog is refreshed and
 * dismissed at the end.
 */
package it.fc.cr2downloaddemo.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import it.fc.cr2downloaddemo.Cr2MainActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Click listener for Wifi connection button
 */
final class WifiConnectClickListener implements View.OnClickListener {
	final WifiListAdapter adapter;

	WifiConnectClickListener(WifiListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		WifiManager wifiManager = (WifiManager) adapter.context
				.getSystemService(Context.WIFI_SERVICE);
		WifiItemHolder holder = (WifiItemHolder) v.getTag();
		EditText passView = holder.passwordField;
		String pass = passView.getText().toString();
		String ssid = (String) adapter.items.get(holder.position);
		// In any state other than enabled, no connection is attempted and the dialog simply closes.
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			// With nothing selected yet, the network currently connected is passed to
			// connectToPosition before the disconnect below drops it.
			if (adapter.owner.selectedPosition == null) {
				adapter.owner.connectToPosition(wifiManager.getConnectionInfo()
						.getNetworkId());
			}

			wifiManager.disconnect();
			WifiListDialog owner = adapter.owner;
			List scanResults = adapter.owner.lastScanResults;
			WifiManager wifi = (WifiManager) owner.context
					.getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration config = new WifiConfiguration();
			boolean connect = true;
			Iterator res = scanResults.iterator();

			while (res.hasNext()) {
				ScanResult result = (ScanResult) res.next();
				// Only scan results whose SSID equals the row text are configured; if none match,
				// no network is added and only the reconnect runs.
				if (result.SSID.equals(ssid)) {
					String security = WifiListDialog.getSecurity(result);
					if (security.equalsIgnoreCase("OPEN")) {
						// The SSID and keys are wrapped in double quotes, as WifiConfiguration
						// expects for text values, so MyNet is stored with a quote on each side.
						config.SSID = "\"" + ssid + "\"";
						config.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.NONE);
					} else if (security.equalsIgnoreCase("WEP")) {
						config.SSID = "\"" + ssid + "\"";
						config.wepKeys[0] = "\"" + pass + "\"";
						config.wepTxKeyIndex = 0;
						config.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.NONE);
						config.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.WEP40);
					} else {
						// Any other network (PSK, EAP) takes the WPA settings.
						config.SSID = "\"" + ssid + "\"";
						config.preSharedKey = "\"" + pass + "\"";
						config.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.TKIP);
						config.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.CCMP);
						config.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						config.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.TKIP);
						config.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.CCMP);
						config.allowedProtocols
								.set(WifiConfiguration.Protocol.RSN);
						config.allowedProtocols
								.set(WifiConfiguration.Protocol.WPA);
					}
					config.hiddenSSID = true;
					config.status = WifiConfiguration.Status.ENABLED;
					int networkId = wifi.addNetwork(config);
					wifi.enableNetwork(networkId, true);
					connect = wifi.saveConfiguration();
					// addNetwork returns -1 on failure; the shared tag is set to the SSID only
					// when the network was added and the configuration saved.
					owner.pendingIndex = networkId;
					if (networkId != -1 && connect) {
						WifiListDialog.tag = ssid;
					}

					wifi.setWifiEnabled(true);
				}
			}

			connect = wifiManager.reconnect();
			if (connect) {
				// The context is cast to Cr2MainActivity, so a successful reconnect from any other
				// host would throw ClassCastException here.
				Cr2MainActivity act = (Cr2MainActivity) adapter.context;
				act.refreshPhotos();
			}
		}

		passView.clearFocus();
		adapter.owner.refreshAndDismiss();
	}
}
