/*
 * Asks the system media scanner to index one file: the constructor connects, the connected
 * callback scans the file, and the completion callback disconnects.
 */
package it.fc.cr2downloaddemo.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public final class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
  /** Connection to media scanner. */
  private MediaScannerConnection connection;
  /** File to be shown in gallery. */
  private File file;

  /** Constructor for scanner triggered by receiver. */
  public SingleMediaScanner(Context context, File file) {
    super();
    this.file = file;
    connection = new MediaScannerConnection(context, this);
    connection.connect();
  }

  public final void onMediaScannerConnected() {
    Log.d("**************** INFO SINGLEMEDIASCANNER", "SCANNER START: " + file.getAbsolutePath());
    // A null MIME type leaves the type for the scanner to work out.
    connection.scanFile(file.getAbsolutePath(), null);
  }

  public final void onScanCompleted(String path, Uri uri) {
    // Disconnecting here ends the connection after its single scan, so each instance handles one
    // file.
    connection.disconnect();
    Log.d("**************** INFO SINGLEMEDIASCANNER", "SCANNER FINISHED: " + file.getAbsolutePath());
  }
}
