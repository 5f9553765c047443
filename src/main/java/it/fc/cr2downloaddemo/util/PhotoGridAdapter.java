/*
 * Backs the photo grid. items holds one Drawable per cell, and photos holds the PhotoItem metadata
 * looked up by the same position, so both must stay aligned. getView binds a new or recycled cell
 * through a GridViewHolder, sizing, rotating and colouring it from its PhotoItem and attaching one
 * shared click and one shared touch listener. The selection setters change PhotoItem.selected
 * across the whole map and toggle batch menu items on Cr2MainActivity. The listeners read
 * selectionMode, loading, selectedCount and the touch coordinates kept here. No setter calls
 * notifyDataSetChanged, so visible cells change only when the grid redraws.
 */
package it.fc.cr2downloaddemo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import it.fc.cr2downloaddemo.Cr2MainActivity;
import it.fc.cr2downloaddemo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public final class PhotoGridAdapter extends BaseAdapter {
  /** Context in which this view is shown. */
  Context context;
  /** All bitmap fetched to be displayed in grid. */
  public ArrayList items;
  /** All metadata of all fetched photos. */
  public TreeMap photos;
  /** Current number of selected photos. */
  int selectedCount = 0;
  /** If in selection mode. */
  boolean selectionMode = false;
  /** If process of select all is completed. */
  private boolean selectAll = false;
  /** If process of deselect all is completed. */
  private boolean deselectAll = false;
  /** If true some procedure in activity is running in background. */
  public boolean loading = false;
  /** x coordinate on the left of the screen before touch release. */
  float downX;
  /** x coordinate on the left of the screen after touch release. */
  float upX;
  /** y coordinate on the top of the screen before touch release. */
  float downY;
  /** y coordinate on the top of the screen after touch release. */
  float upY;
  /** Click listener. */
  private View.OnClickListener clickListener = new PhotoClickListener(this);
  /** Touch listener. */
  private View.OnTouchListener touchListener = new PhotoTouchListener(this);

  /** Constructor by initializing all the variables. */
  public PhotoGridAdapter(Context context, ArrayList items, TreeMap photos) {
    super();
    this.context = context;
    this.items = items;
    this.photos = photos;
  }

  /** ********************************************* GENERIC GETTER AND SETTER METHODS. */
  public final void setSelectionMode(boolean selectionMode) {
    // Leaving selection mode clears every photo's selected flag; entering it leaves the flags as
    // they are.
    this.selectionMode = selectionMode;
    if (!selectionMode) {
      Collection collection = photos.values();
      int size = collection.size();
      Iterator iterator;
      if (collection != null && size > 0) {
        // The loop body is empty: each element is fetched and its flag set in the update clause,
        // which runs once after each hasNext() that returned true.
        for (iterator = collection.iterator(); iterator.hasNext(); (((PhotoItem) iterator.next())).selected = false) {
          continue;
        }
      }
    }
  }

  /**
   * Passing false only records the flag; true also selects all photos and shows the discard, save
   * and send batch items.
   */
  public final void setSelectAll(boolean selectAll) {
    this.selectAll = selectAll;

    if (selectAll) {
      Collection collection = photos.values();
      int size = collection.size();
      Iterator iterator;
      if (collection != null && size > 0) {
        for (iterator = collection.iterator(); iterator.hasNext(); (((PhotoItem) iterator.next())).selected = true) {
          continue;
        }
      }
      if (context instanceof Cr2MainActivity) {
        Menu optionsMenu = ((Cr2MainActivity) context).optionsMenu;
        optionsMenu.findItem(R.id.action_discard_batch).setVisible(true);
        optionsMenu.findItem(R.id.action_save_batch).setVisible(true);
        optionsMenu.findItem(R.id.action_sendBatch).setVisible(true);
      }
    }
  }

  /**
   * Mirror of setSelectAll: true clears every selection and hides the three batch items, while
   * false only records the flag.
   */
  public final void setDeselectAll(boolean deselectAll) {
    this.deselectAll = deselectAll;

    if (deselectAll) {
      Collection collection = photos.values();
      int size = collection.size();
      Iterator iterator;
      if (collection != null && size > 0) {
        for (iterator = collection.iterator(); iterator.hasNext(); (((PhotoItem) iterator.next())).selected = false) {
        }
      }
      if (context instanceof Cr2MainActivity) {
        Menu optionsMenu = ((Cr2MainActivity) context).optionsMenu;
        optionsMenu.findItem(R.id.action_discard_batch).setVisible(false);
        optionsMenu.findItem(R.id.action_save_batch).setVisible(false);
        optionsMenu.findItem(R.id.action_sendBatch).setVisible(false);
      }
    }
  }

  public final int getCount() {
    if (items != null) return items.size();
    else return 0;
  }

  public final Object getItem(int position) {
    if (items != null) return items.get(position);
    else return null;
  }

  public final long getItemId(int position) {
    // The id is the Drawable's hash code, or 0 for a null cell, so an id is stable only while the
    // same Drawable object stays at that position.
    return ((items != null) && (items.get(position) != null) ? ((Drawable) (items.get(position))).hashCode() : 0);
  }

  /** Create view for each photo to be displayed in grid. */
  public final View getView(int position, View convertView, ViewGroup parent) {
    View rowView;
    GridViewHolder holder;

    // New cells are inflated once and get a holder stored as the tag of the cell, its layout and
    // its check box. Recycled cells reuse that holder, so every field below is rebound on each
    // call.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.grid_single, null);
      ImageView thumbnail = (ImageView) rowView.findViewById(R.id.grid_image);
      TextView nameView = (TextView) rowView.findViewById(R.id.namePhoto);
      CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkItem);
      TableLayout itemLayout = (TableLayout) rowView.findViewById(R.id.item);
      PhotoItem photo = ((PhotoItem) photos.get(position));

      holder = new GridViewHolder();
      holder.thumbnail = thumbnail;
      holder.nameView = nameView;
      holder.checkBox = checkBox;
      holder.photo = photo;
      holder.itemLayout = itemLayout;
      holder.position = position;
      holder.checkBox.setTag(holder);
      holder.itemLayout.setTag(holder);

      rowView.setTag(holder);
    } else {
      rowView = convertView;
      holder = (GridViewHolder) convertView.getTag();
    }

    // photos is a TreeMap looked up with the boxed position, so its keys must be Integer indices
    // matching items. A missing key leaves a recycled cell's old content in place.
    holder.photo = ((PhotoItem) photos.get(position));
    if (holder.photo != null) {
      holder.thumbnail.setImageDrawable(((Drawable) items.get(position)));
      // The thumbnail becomes a square with the larger side: a 160x120 photo gets a 160x160 view,
      // and a 90x120 one gets 120x120.
      if (holder.photo.width > holder.photo.height) {
        holder.thumbnail.getLayoutParams().width = holder.photo.width;
        holder.thumbnail.getLayoutParams().height = holder.photo.width;
      } else {
        holder.thumbnail.getLayoutParams().width = holder.photo.height;
        holder.thumbnail.getLayoutParams().height = holder.photo.height;
      }

      holder.position = position;

      // The three EXIF rotate constants map to view rotations; any other orientation, including
      // flips, shows unrotated.
      if (holder.photo.orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        holder.thumbnail.setRotation(270);
      } else if (holder.photo.orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        holder.thumbnail.setRotation(180);
      } else if (holder.photo.orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        holder.thumbnail.setRotation(90);
      } else{
        holder.thumbnail.setRotation(0);
      }

      holder.nameView.setText(holder.photo.fileName);

      if (holder.photo.selected) {
        holder.checkBox.setChecked(true);
      } else {
        holder.checkBox.setChecked(false);
      }

      if (holder.photo.checkboxVisible) {
        holder.checkBox.setVisibility(View.VISIBLE);
      } else {
        holder.checkBox.setVisibility(View.GONE);
      }

      // The same listener instances serve all cells; they find their cell through the holder tag.
      holder.itemLayout.setOnClickListener(clickListener);
      holder.checkBox.setOnClickListener(clickListener);

      holder.itemLayout.setOnTouchListener(touchListener);

      // Later checks override earlier ones. Because the last two cover both values of selected, in
      // selection mode the colour ends grey for selected photos and black for the rest; outside
      // that mode it stays black.
      if (!selectionMode) {
        holder.itemLayout.setBackgroundColor(Color.BLACK);
      }

      if (selectionMode && selectAll) {
        holder.itemLayout.setBackgroundColor(Color.rgb(70, 70, 70));
      }

      if (selectionMode && deselectAll) {
        holder.itemLayout.setBackgroundColor(Color.BLACK);
      }

      if (selectionMode && holder.photo.selected) {
        holder.itemLayout.setBackgroundColor(Color.rgb(70, 70, 70));
      }

      if (selectionMode && !holder.photo.selected) {
        holder.itemLayout.setBackgroundColor(Color.BLACK);
      }
    }
    return rowView;
  }
}
