package it.fc.cr2downloaddemo.util;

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
				.getSystemService("wifi");
		// The button's tag is the row holder set in getView.
		WifiItemHolder holder = (WifiItemHolder) v.getTag();
		EditText passView = holder.passwordField;
		String pass = passView.getText().toString();
		String ssid = (String) adapter.items.get(holder.position);
		// State 3 is WIFI_STATE_ENABLED. When Wi-Fi is in any other state, no connection is
		// attempted and the dialog simply closes.
		if (wifiManager.getWifiState() == 3) {
			if (adapter.owner.selectedPosition == null) {
				adapter.owner.connectToPosition(wifiManager.getConnectionInfo()
						.getNetworkId());
			}

			wifiManager.disconnect();
			WifiListDialog owner = adapter.owner;
			List scanResults = adapter.owner.lastScanResults;
			WifiManager wifi = (WifiManager) owner.context
					.getSystemService("wifi");
			WifiConfiguration config = new WifiConfiguration();
			boolean connect = true;
			Iterator res = scanResults.iterator();

			// Every scan result whose SSID matches gets its own configuration added.
			while (res.hasNext()) {
				ScanResult dBm = (ScanResult) res.next();
				if (dBm.SSID.equals(ssid)) {
					String newNetworkId = WifiListDialog.getSecurity(dBm);
					if (newNetworkId.equalsIgnoreCase("OPEN")) {
						// WifiConfiguration expects text SSIDs and keys wrapped in double quotes.
						config.SSID = "\"" + ssid + "\"";
						config.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.NONE);
					} else if (newNetworkId.equalsIgnoreCase("WEP")) {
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
					int newNetworkId1 = wifi.addNetwork(config);
					wifi.enableNetwork(newNetworkId1, true);
					connect = wifi.saveConfiguration();
					// addNetwork returns -1 on failure. tag is set only when both the add and the
					// save succeed.
					owner.pendingIndex = newNetworkId1;
					if (newNetworkId1 != -1 && connect) {
						WifiListDialog.tag = ssid;
					}

					wifi.setWifiEnabled(true);
				}
			}

			// reconnect runs even when no result matched. Photos refresh only when it reports
			// success.
			connect = wifiManager.reconnect();
			if (connect) {
				// The adapter's context must be a Cr2MainActivity, otherwise this cast throws
				// ClassCastException.
				Cr2MainActivity act = (Cr2MainActivity) adapter.context;
				act.refreshPhotos();
			}
		}

		passView.clearFocus();
		adapter.owner.refreshAndDismiss();
	}
}
