package it.fc.cr2downloaddemo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process-wide disk cache of bitmaps. The cache is opened on a background thread, and reads block
 * until opening has finished.
 */
public class BitmapDiskCache {
  public static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(BitmapDiskCache.class);

  private static BitmapDiskCache instance;

  /** Disk cache. */
  public com.jakewharton.disklrucache.DiskLruCache diskCache;

  /** A File object pointing to the cache directory. */
  File directory;

  /**
   * Static, so CacheOpener can read it; each new instance overwrites it with its own version.
   */
  static int appVersion;

  /** Lock used for disk cache access. */
  final Object lock = new Object();

  /** True while the disk cache is being opened. */
  boolean initializing = true;

  /** Compression settings when writing images to disk cache. */
  private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

  /** Compression quality when writing images to disk cache. */
  private int quality = 70;

  /**
   * Created with the instance and started by the constructor, so opening begins as soon as the
   * object exists.
   */
  private Thread initThread = new Thread(new CacheOpener(this));

  /** Constructor by initializing all the variables. */
  private BitmapDiskCache(File directory, int appVersion) {
    super();
    this.directory = directory;
    BitmapDiskCache.appVersion = appVersion;
    initThread.start();
  }

  public static BitmapDiskCache getInstance(File directory, int appVersion) {
    // A new instance and opener thread are made only on the first call, or when a different
    // version is asked for after a nonzero one was stored. Otherwise the directory argument is
    // ignored.
    if (instance == null || ((BitmapDiskCache.appVersion != 0) && (appVersion != BitmapDiskCache.appVersion))) {
      instance = new BitmapDiskCache(directory, appVersion);
    }

    return instance;
  }

  /** Compress and write the provided Bitmap to the specified cache editor. */
  private boolean writeBitmap(Bitmap bitmap, com.jakewharton.disklrucache.DiskLruCache.Editor editor) throws IOException {
    OutputStream out = null;
    try {
      out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
      return bitmap.compress(compressFormat, quality, out);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /** Retrieve an image from the disk cache. */
  public final Bitmap getBitmap(String key) {
    synchronized (lock) {
      // The loop also covers spurious wakeups; an interrupt is only logged and waiting resumes.
      while (initializing) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          StringWriter exception = new StringWriter();
          PrintWriter printWriter = new PrintWriter(exception);
          e.printStackTrace(printWriter);
          ImageUtils.logError(logger, BitmapDiskCache.class.getName(), null, exception.toString());
        }
      }
      if (diskCache != null) {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
        try {
          snapshot = diskCache.get(key);
        } catch (IOException e) {
          StringWriter exception = new StringWriter();
          PrintWriter printWriter = new PrintWriter(exception);
          e.printStackTrace(printWriter);
          ImageUtils.logError(logger, BitmapDiskCache.class.getName(), null, exception.toString());
        }
        if (snapshot != null) {
          // Decodes the snapshot's first stream; the snapshot is closed before the bitmap is
          // returned.
          InputStream in = snapshot.getInputStream(0);
          Bitmap bitmap = null;
          if (in != null) {
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in, 8192));
          }
          if (snapshot != null) {
            snapshot.close();
          }
          return bitmap;
        }
      }
    }
    return null;
  }

  /** Store an image in the disk cache. */
  public final void putBitmap(String key, Bitmap bitmap) {
    synchronized (lock) {
      try {
        // An existing entry is left untouched, so the first bitmap stored under a key stays; the
        // snapshot that found it is closed.
        com.jakewharton.disklrucache.DiskLruCache.Snapshot existing = diskCache != null ? diskCache.get(key) : null;
        if (existing != null) {
          existing.close();
        } else if (diskCache != null) {
          com.jakewharton.disklrucache.DiskLruCache.Editor editor = null;
          try {
            editor = diskCache.edit(key);
            if (editor == null) {
              return;
            }

            if (writeBitmap(bitmap, editor)) {
              diskCache.flush();
              // complete the edit; on write errors the entry is removed (public Editor.commit()
              // in place of its inlined private body)
              editor.commit();
            } else {
              // A false result from compression calls editor.abort(), as the IOException path below
              // does.
              editor.abort();
            }
          } catch (IOException e) {
            StringWriter exception = new StringWriter();
            PrintWriter printWriter = new PrintWriter(exception);
            e.printStackTrace(printWriter);
            ImageUtils.logError(logger, BitmapDiskCache.class.getName(), null, exception.toString());
            // A failure during this cleanup is logged separately, so the first error is still
            // reported.
            if (editor != null) {
              try {
                editor.abort();
              } catch (IOException e2) {
                StringWriter exception2 = new StringWriter();
                PrintWriter printWriter2 = new PrintWriter(exception2);
                e2.printStackTrace(printWriter2);
                ImageUtils.logError(logger, BitmapDiskCache.class.getName(), null, exception2.toString());
              }
            }
          }
        }
      } catch (IOException e) {
        StringWriter exception = new StringWriter();
        PrintWriter printWriter = new PrintWriter(exception);
        e.printStackTrace(printWriter);
        ImageUtils.logError(logger, BitmapDiskCache.class.getName(), null, exception.toString());
      }
    }
  }
}
