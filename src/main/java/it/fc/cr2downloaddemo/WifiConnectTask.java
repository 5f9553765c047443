/*
 * Wi-Fi list dialog that, on rescan, tries to switch to the network chosen in the activity's
 * wifiConnector and then reloads photos. If that network is configured and Wi-Fi is enabled, it
 * reconnects when the current SSID differs from selectedSsid, and otherwise reloads at once. In
 * every case the dialog refreshes and closes at the end.
 */
package it.fc.cr2downloaddemo;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import it.fc.cr2downloaddemo.util.WifiListDialog;

final class WifiConnectTask extends WifiListDialog
{
    final Cr2MainActivity activity;

    WifiConnectTask (final Cr2MainActivity activity, Context context)
    {
        super (context);
        this.activity = activity;
    }

    @Override
    public final void onRescan()
    {
        final WifiConfiguration wifiConfig = findConfiguredNetwork (activity.wifiConnector.selectedSsid);
        final WifiManager       wifiManager = (WifiManager) activity.getSystemService (Context.WIFI_SERVICE);

        // Nothing is attempted when no saved configuration matches the chosen SSID or Wi-Fi is not
        // enabled, but the dialog still closes.
        if (wifiConfig != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
        {
            if (activity.wifiConnector.selectedPosition == null)
            {
                activity.wifiConnector.connectToPosition (wifiManager.getConnectionInfo().getNetworkId());
            }

            /** Test if current SSID is equal to selected SSID */
            if (!wifiManager.getConnectionInfo().getSSID().equals (selectedSsid))
            {
                wifiManager.disconnect();
                wifiManager.setWifiEnabled (true);
                // Photos reload only when both enableNetwork and reconnect return true.
                final boolean success1 = wifiManager.enableNetwork (wifiConfig.networkId, true);
                final boolean success2 = wifiManager.reconnect();

                if (success1 && success2)
                {
                    activity.refreshPhotos();
                }
            }
            else
            {
                /** Attempt to load photo with new connection */
                activity.refreshPhotos();
            }
        }

        refreshAndDismiss();
    }
}
