/*
 * Handles taps on grid cells and check boxes of a PhotoGridAdapter. While the adapter is loading
 * it only shows a toast, and in selection mode it does nothing. Otherwise a selectable photo has
 * its selection toggled and the download menu item updated. Any other photo opens Cr2PhotoActivity
 * with the tapped item plus arrays describing all photos.
 */
package it.fc.cr2downloaddemo.util;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import it.fc.cr2downloaddemo.Cr2MainActivity;
import it.fc.cr2downloaddemo.Cr2PhotoActivity;
import it.fc.cr2downloaddemo.R;

import java.util.Collection;

final class PhotoClickListener implements View.OnClickListener {
  final PhotoGridAdapter adapter;

  PhotoClickListener(PhotoGridAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  public final void onClick(View view) {
    if (!(adapter.loading)) {
      if (!adapter.selectionMode) {
        // The tag is the GridViewHolder that getView set on both the cell layout and the check
        // box, so either view yields the same photo.
        GridViewHolder holder = (GridViewHolder) view.getTag();
        PhotoItem photo = holder.photo;
        Integer position = holder.position;

        if (photo.selectable) {
          Collection collection = adapter.photos.values();
          int size = collection.size();

          int count = 0;

          if (collection != null && size > 0) {
            for (Object aCollection : collection) {
              PhotoItem iPhoto = (PhotoItem) aCollection;
              if (iPhoto.selected) {
                count++;
              }
            }
          }
          // selectedCount is recomputed from the map rather than trusted, then raised by one if
          // this tap will select. For example, with six already selected a new tap gives 7 and
          // shows the maxSelected toast, though the selection still goes ahead.
          adapter.selectedCount = count;
          if (!photo.selected) {
            adapter.selectedCount++;
            if (adapter.selectedCount > 6) {
              Toast.makeText((Cr2MainActivity) adapter.context, ((Cr2MainActivity) adapter.context).getResources().getString(R.string.maxSelected), Toast.LENGTH_LONG).show();
            }
          }

          photo.selected = !photo.selected;
          holder.checkBox.setChecked(photo.selected);

          collection = adapter.photos.values();
          size = collection.size();
          if ((collection != null) && (size > 0)) {
            count = 0;
            for (Object aCollection : collection) {
              PhotoItem iPhoto = (PhotoItem) aCollection;
              if (!iPhoto.selected) {
                count++;
              }
            }

            if (adapter.context instanceof Cr2MainActivity) {
              MenuItem download = ((Cr2MainActivity) adapter.context).optionsMenu.findItem(R.id.action_download);
              // The download item is hidden only when every photo is unselected, that is, when the
              // count of unselected photos equals the map size.
              if ((count) == size) {
                download.setVisible(false);
              } else {
                download.setVisible(true);
              }
            }
          }
        } else if (adapter.context instanceof Cr2MainActivity) {
          Intent displayFullImageIntent = new Intent(adapter.context, Cr2PhotoActivity.class);
          String imagePath = photo.imagePath;
          String imageName = photo.fileName;
          displayFullImageIntent.putExtra("imagePath", imagePath);
          displayFullImageIntent.putExtra("imageName", imageName);
          displayFullImageIntent.putExtra("orientation", String.valueOf(photo.orientation));
          displayFullImageIntent.putExtra("position", String.valueOf(position.intValue()));
          Collection collection = adapter.photos.values();
          int size = collection.size();
          if (collection != null && size > 0) {
            // The three arrays follow the map's value order, which for a TreeMap is ascending key
            // order, so index i in each array describes the same photo.
            String[] imagePaths = new String[size];
            String[] imageNames = new String[size];
            String[] orientations = new String[size];
            int count = 0;
            for (Object aCollection : collection) {
              PhotoItem iPhoto = (PhotoItem) aCollection;
              imagePaths[count] = iPhoto.imagePath;
              imageNames[count] = iPhoto.fileName;
              orientations[count] = String.valueOf(iPhoto.orientation);
              count++;
            }
            displayFullImageIntent.putExtra("imagePaths", imagePaths);
            displayFullImageIntent.putExtra("imageNames", imageNames);
            displayFullImageIntent.putExtra("orientations", orientations);
          }
          ((Cr2MainActivity) adapter.context).startActivityForResult(displayFullImageIntent, 1);
        }
      }
    } else {
      Toast.makeText((Cr2MainActivity) adapter.context, R.string.loading, Toast.LENGTH_SHORT).show();
    }
  }
}
