/*
 * Starts a FlashAir download in the background. onStartCommand copies the photo map and file
 * naming options from the starting intent into fields and prepares a notification that reopens the
 * main activity. It then hands itself, the builder and the manager to a FlashAirDownloadTask on a
 * new thread. A static flag records that a run is under way; it is raised at start and lowered
 * only through stopRunning. The service offers no binding, so it can only be started.
 */
package it.fc.cr2downloaddemo.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import it.fc.cr2downloaddemo.Cr2MainActivity;
import it.fc.cr2downloaddemo.R;
import it.fc.cr2downloaddemo.db.SqliteSettingsStore;

import java.util.HashMap;

public class DownloadBackgroundFlashAirService extends Service {

    static boolean running = false;

    HashMap imageData = null;
    
    /**
     * Package visible and filled before the download thread starts, so every read made after that
     * start sees the values from this intent.
     */
    String       prefixFile = null;
    String       chosenDir = null; 
    String       prefixDate = null; 
    String       formatDate = null;
    
    public static boolean isRunning() {
        return running;
    }

    static void stopRunning() {
        running = false;
    }

    // reconnect to the saved network if the current connection is a different one
    static void reconnectToSavedNetwork(DownloadBackgroundFlashAirService service) {
        WifiManager wifiManager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            int networkId = connectionInfo.getNetworkId();
            Integer savedNetworkId = new SqliteSettingsStore().getIdNet(service);
            // Nothing changes when no network ID is saved or the saved one is already current.
            if (savedNetworkId != null && savedNetworkId.intValue() != networkId) {
                wifiManager.disconnect();
                wifiManager.setWifiEnabled(true);
                // Passing true disables every other configured network, so reconnect can only pick
                // the saved one.
                wifiManager.enableNetwork(savedNetworkId, true);
                wifiManager.reconnect();
            }
        }
    }

    @Override 
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system after it killed the service brings no intent, and no photos.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Set before the thread starts, so isRunning already reports true when the task begins.
        running = true;
        imageData = (HashMap) intent.getSerializableExtra("IMAGEDATA");
        
        prefixFile = intent.getStringExtra("PREFIXFILE");
        chosenDir = intent.getStringExtra("CHOSENDIR");
        prefixDate = intent.getStringExtra("PREFIXDATE");
        formatDate = intent.getStringExtra("FORMATEDATE");
        
        //set notification and progress bar
        final NotificationManager myNotificationManager = 
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder myNotificationBuilder =
            new NotificationCompat.Builder(this);

        Intent notificationIntent = new Intent(this, Cr2MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings an existing main activity
        // forward instead of stacking a new copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //set progress shown in notifications for flashair WiFi download 
        myNotificationBuilder.setContentTitle(this.getResources().getString(R.string.titleProcessDownloadFlashair));
        myNotificationBuilder.setContentText(this.getResources().getString(R.string.textProcessDownloadFlashair));
        myNotificationBuilder.setContentIntent(pendingIntent);
        
        myNotificationBuilder.setSmallIcon(R.drawable.icon_cr2);
        
        myNotificationBuilder.setWhen(System.currentTimeMillis());

        // Nothing here calls notify; the configured builder and the manager are handed to the task
        // below.
        myNotificationBuilder.setAutoCancel(true);
        myNotificationBuilder.setOngoing(false);
        
        new Thread(
            new FlashAirDownloadTask(this, myNotificationBuilder, myNotificationManager)).start();
        
        // The default return lets the system restart the service after killing it, with a null
        // intent, which the check at the top turns into an immediate stop.
        return super.onStartCommand(intent, flags, startId);
    }

}
