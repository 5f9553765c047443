package it.fc.cr2downloaddemo.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Runs once on the cache's init thread and holds the lock while opening, so getBitmap and
 * putBitmap cannot reach diskCache meanwhile.
 */
final class CacheOpener implements Runnable {
  /** Reference to a BitmapDiskCache object. */
  final BitmapDiskCache cache;

  /** Constructor by initializing the cache variable. */
  CacheOpener(BitmapDiskCache cache) {
    super();
    this.cache = cache;
  }

  public final void run() {
    synchronized (cache.lock) {
      try {
        // appVersion holds the cache size in bytes the callers pass; one value per entry
        cache.diskCache = com.jakewharton.disklrucache.DiskLruCache.open(cache.directory, 1, 1, BitmapDiskCache.appVersion);
      } catch (IOException e) {
        StringWriter exception = new StringWriter();
        PrintWriter printWriter = new PrintWriter(exception);
        e.printStackTrace(printWriter);
        ImageUtils.logError(BitmapDiskCache.logger, BitmapDiskCache.class.getName(), null, exception.toString());
      }
      // Cleared even when opening throws, so waiting readers wake and see a null diskCache instead
      // of blocking forever.
      cache.initializing = false;
      cache.lock.notifyAll();
    }
  }
}
