package it.fc.cr2downloaddemo.util;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Per-cell view cache, tagged on the row, its checkbox and its item layout. photo and position are
 * reassigned on every bind.
 */
final class GridViewHolder {
  /** ImageView to be displayed in grid. */
  ImageView thumbnail;

  /** TextView to show the name of the photo. */
  TextView nameView;

  /** CheckBox to notify selected and available photos. */
  CheckBox checkBox;

  /** All infos about the photo. */
  PhotoItem photo;

  /** Wrapper layout to detect click/touch event. */
  TableLayout itemLayout;

  /** Position of photo in grid. */
  Integer position;
}
