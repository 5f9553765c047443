package it.fc.cr2downloaddemo.util;

import android.media.ExifInterface;

import java.io.Serializable;
import java.util.Date;

/**
 * POJO storing all metadata for photos.
 */
public final class PhotoItem implements Serializable {

  /**
   * All fields are public and mutable and are written directly by the adapter and listeners.
   */
  public int width;
  public int height;
  public String fileName;
  public boolean selected;
  public int sequence;
  /** If checkbox is visible. */
  public boolean checkboxVisible;
  /** Gotta be 1, 3, 6 or 8. */
  public int orientation;
  /** If this photo is selectable. */
  public boolean selectable;
  /** Date of creation. */
  public Date date;
  /** Path to the image from FlashAir. */
  public String cameraPath;
  /** Path to the image. */
  public String imagePath;
  /** Size of the image file. */
  public long fileSize;

  /** Constructor by initializing all the variables. */
  public PhotoItem(int width, int height, String fileName, int sequence, Date date) {
    super();
    this.width = width;
    this.height = height;
    this.fileName = fileName;
    // New items start unselected, not selectable and with a visible checkbox. selectable decides
    // whether a tap selects the photo or opens it.
    this.selected = false;
    this.sequence = sequence;
    this.checkboxVisible = true;
    // ORIENTATION_NORMAL (1) is shown unrotated. The grid rotates only for 3 (180), 6 (90) and 8
    // (270).
    this.orientation = ExifInterface.ORIENTATION_NORMAL;
    this.selectable = false;
    this.date = date;
  }
}
