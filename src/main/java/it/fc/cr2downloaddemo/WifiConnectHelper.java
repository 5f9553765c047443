/*
 * Wifi list dialog whose rescan looks up the saved configuration for the connector's selected
 * SSID. When wifi is enabled, it switches to that network if the current SSID differs, or
 * refreshes photos if the device is already on it. refreshAndDismiss then runs in every case.
 */
package it.fc.cr2downloaddemo;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import it.fc.cr2downloaddemo.util.WifiListDialog;

final class WifiConnectHelper extends WifiListDialog {
    final Cr2MainActivity activity;

    WifiConnectHelper(Cr2MainActivity activity, Context context) {
            super(context);
            this.activity = activity;
    }

    @Override
    public void onRescan() {
        WifiConfiguration selectedConfiguration = findConfiguredNetwork(activity.wifiConnector.selectedSsid);
        WifiManager wifiManager = (WifiManager) activity.
                getSystemService(Context.WIFI_SERVICE);

        if(selectedConfiguration != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // With no selected position, the connector is pointed at the network id the device is
            // connected to now.
            if(activity.wifiConnector.selectedPosition == null) {
                activity.wifiConnector.connectToPosition(wifiManager.getConnectionInfo().getNetworkId());
            }

            //then we connect to the network
            if(!wifiManager.getConnectionInfo().getSSID().equals(selectedSsid)) {
                // Disconnecting, enabling wifi, enabling the chosen network with others disabled,
                // and then reconnecting moves the device to that network. Photos refresh only when
                // both enableNetwork and reconnect return true.
                wifiManager.disconnect();
                wifiManager.setWifiEnabled(true);
                boolean enabled = wifiManager.enableNetwork(
                        selectedConfiguration.networkId, true);
                boolean connected = wifiManager.reconnect();

                if(enabled && connected) {
                    activity.refreshPhotos();
                }
            } else {
                activity.refreshPhotos();
            }
        }

        // Runs whether or not a configuration was found or wifi was enabled.
        refreshAndDismiss();
    }
}
