/*
 * Java front end to a native raw-image library: it loads two shared libraries once, then forwards
 * each public call to a private native method. getThumbnail adds the only Java-side logic,
 * decoding the native thumbnail bytes into a Bitmap scaled toward a requested edge size.
 */
package it.fc.cr2downloaddemo.libraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.fc.cr2downloaddemo.util.ImageUtils;

public class LibRaw {
  static {
    // Both libraries load when the class is first initialised; if either is missing,
    // initialisation fails and no method here can run.
    System.loadLibrary("raw_r");
    System.loadLibrary("fclr");
  }
  
  public static int convertToTiff(final String sourceFileName, final String destinationFileName, int length) {
    return unpackBytesToTiff(sourceFileName, destinationFileName, length);
  }
  
  public static Bitmap getThumbnail(final String fileName, int maxEdgeSize) {
    Bitmap thumbnail = null;
    byte[] thumbnailBytes = unpackThumbnailBytesToFit(fileName);
    // A null or single-byte result skips decoding and yields a null Bitmap through the final
    // return.
    if (thumbnailBytes != null && thumbnailBytes.length > 1) {
        // get dimensions only
        final BitmapFactory.Options lOptions = new BitmapFactory.Options();
        lOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length, lOptions);

        // The bounds-only pass fills outWidth and outHeight, which the helper reads together with
        // maxEdgeSize.
        final int sampleSize = ImageUtils.calculateInSampleSize(lOptions, maxEdgeSize);

        lOptions.inSampleSize = sampleSize;
        lOptions.inJustDecodeBounds = false;  
        boolean decodeSuccess = false;
        int decodeAttempt = 0;
        // retry with a larger sample size while decoding runs out of memory
        while (!decodeSuccess){
            try {
                thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length, lOptions);
                decodeSuccess = true; 
            } catch (OutOfMemoryError OOME){
                decodeAttempt++;
                // Each failed attempt raises the factor by one over the first value: a start of 2
                // tries 3, then 4, and so on.
                lOptions.inSampleSize = sampleSize + decodeAttempt;
            }
        }
        System.gc();
        return thumbnail;
    }
        
    return thumbnail;
  }
  
  public static byte[] getThumbnailBytes(final String fileName) {
      return unpackThumbnailBytesToFit(fileName);
  }
  
  public static short getOrientation(final String fileName) {
      return orientation(fileName);
    
  }
  
  private static native byte[] unpackThumbnailBytesToFit(final String sourceFileName);
  private static native int unpackBytesToTiff(final String sourceFileName, final String destinationFileName, int length);
  private static native short orientation(final String fileName);  
}
