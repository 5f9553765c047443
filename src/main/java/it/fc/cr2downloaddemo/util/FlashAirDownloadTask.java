/*
 * Downloads the selected photos into per-date folders while updating a progress notification, then
 * finishes the service. It walks service.imageData once and builds each target name, with an
 * optional date prefix and a de-duplicating counter. It checks that the file stays inside its
 * folder, saves it through FlashAirClient and stops at the first failed save. Afterwards it posts
 * a finished or interrupted message, reconnects the saved network and stops the service.
 */
package it.fc.cr2downloaddemo.util;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

import it.fc.cr2downloaddemo.R;
import it.fc.cr2downloaddemo.net.FlashAirClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;

final class FlashAirDownloadTask implements Runnable {
  final DownloadBackgroundFlashAirService service;

  /** Builder of notification. */
  private final NotificationCompat.Builder notificationBuilder;
  /** NotificationManager for service notifications. */
  private final NotificationManager notificationManager;

  FlashAirDownloadTask(DownloadBackgroundFlashAirService service, NotificationCompat.Builder notificationBuilder, NotificationManager notificationManager) {
    super();
    this.service = service;
    this.notificationBuilder = notificationBuilder;
    this.notificationManager = notificationManager;
  }

  public final void run() {
    Collection collection = service.imageData.values();
    Iterator iterator = collection.iterator();
    // number of photos to be downloaded (maximum number that can reach
    // counter)
    double maxProgress = 0;
    // Only selected photos count toward the total, so the bar reaches 100 only when every selected
    // one is saved; a double keeps the later division fractional.
    for (Object item : collection) {
      if (((PhotoItem) item).selected) maxProgress++;
    }
    // counter for notification progress
    int progress = 0;

    String prefix = service.prefixFile;

    boolean success = true;
    while (iterator.hasNext()) {
      PhotoItem photo = (PhotoItem) iterator.next();
      File dirFile = ImageUtils.createDateDir(service, service.chosenDir, photo.date);
      Prefs.saveDownloadDirs(service, dirFile.getAbsolutePath(), "");
      // The date prefix is applied to every photo in the map, selected or not, using the service's
      // date pattern.
      if (prefix.equals(service.prefixDate)) {
        photo.fileName = new SimpleDateFormat(service.formatDate).format(photo.date) + photo.fileName;
      }
      File file = new File(dirFile, photo.fileName);
      if (photo.selected) {
        int dup = 2;
        // Inserts a counter before the first dot until the name is free: IMG.CR2 becomes
        // IMG(2).CR2, then IMG(3).CR2.
        while (file.exists()) {
          file = new File(dirFile, photo.fileName.substring(0, photo.fileName.indexOf(".")).concat("(" + dup + ")" + photo.fileName.substring(photo.fileName.indexOf("."))));
          dup++;
        }
        if (!isInsideDir(dirFile, file)) {
          continue;
        }
        if (file.exists() || FlashAirClient.saveToFile(FlashAirClient.request("http://flashair" + photo.cameraPath), file)) {
          progress++;
          // Example: the second of four selected photos gives 2 / 4.0 * 100 = 50.
          notificationBuilder.setProgress(100, (int) (progress / maxProgress * 100), false);
          notificationManager.notify(1, notificationBuilder.build());
        } else {
          // A failed save removes any partial file and ends the whole loop, so later photos are
          // not tried.
          if (file.exists()) file.delete();
          success = false;
          break;
        }
      }
    }

    if (success) {
      notificationBuilder.setContentText(service.getResources().getString(R.string.titleProcessDownloadFlashairFinished)).setProgress(0, 0, false);
    } else {
      notificationBuilder.setContentText(service.getResources().getString(R.string.titleProcessDownloadFlashairInterrupted)).setProgress(0, 0, false);
    }
    notificationManager.notify(1, notificationBuilder.build());
    DownloadBackgroundFlashAirService.reconnectToSavedNetwork(service);
    service.stopSelf();
    DownloadBackgroundFlashAirService.stopRunning();
  }

  /**
   * Compares canonical paths, so links and ".." segments are resolved first; the separator is
   * appended so a base of /a/b does not match /a/bc/x. Any IOException counts as outside.
   */
  private static boolean isInsideDir(File dir, File file) {
    try {
      String base = dir.getCanonicalPath();
      String path = file.getCanonicalPath();
      return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }
}
