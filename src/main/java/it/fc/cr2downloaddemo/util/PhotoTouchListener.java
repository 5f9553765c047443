package it.fc.cr2downloaddemo.util;

import android.graphics.Color;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;

import it.fc.cr2downloaddemo.Cr2MainActivity;
import it.fc.cr2downloaddemo.R;

import java.util.Collection;

/**
 * Always consumes the event. Outside selection mode it gives press feedback and turns ACTION_UP
 * into a click. In selection mode a short tap toggles photo.selected.
 */
final class PhotoTouchListener implements View.OnTouchListener {
  final PhotoGridAdapter adapter;

  PhotoTouchListener(PhotoGridAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  public final boolean onTouch(View view, MotionEvent motionEvent) {
    GridViewHolder holder = (GridViewHolder) view.getTag();
    PhotoItem photo = holder.photo;
    int event = motionEvent.getAction();

    // Press colours are shown only for non-selectable photos; selectable ones get no feedback
    // here.
    if (!adapter.selectionMode) {
      // not in selection mode and photo not selectable
      if ((!photo.selectable)) {
        // if photo is not selectable use the same color for touch selection than for select/deselect all

        TableLayout itemLayout = holder.itemLayout;

        if (event == MotionEvent.ACTION_DOWN) {
          itemLayout.setBackgroundColor(Color.rgb(70, 70, 70));
        }

        if (event == MotionEvent.ACTION_UP) {
          itemLayout.setBackgroundColor(Color.BLACK);
        }

        if (event == MotionEvent.ACTION_CANCEL) {
          itemLayout.setBackgroundColor(Color.BLACK);
        }
      }

      if (event == MotionEvent.ACTION_UP) {
        // Because onTouch returns true, the view never handles the click itself; this call is what
        // reaches PhotoClickListener.
        view.performClick();
      }
      return true;
    } else {
      // if not selected
      if (!photo.selected) {
        // take layout
        TableLayout itemLayout = holder.itemLayout;

        // on touch down get x and y coordinates
        if (event == MotionEvent.ACTION_DOWN) {
          adapter.downX = motionEvent.getX();
          adapter.downY = motionEvent.getY();
        }

        // on touch up
        if (event == MotionEvent.ACTION_UP) {
          adapter.upX = motionEvent.getX();
          adapter.upY = motionEvent.getY();

          // if touch event is a touch and not a scroll or a multitouch
          if ((Math.abs(adapter.upX - adapter.downX) < 30) && (Math.abs(adapter.upY - adapter.downY) < 30)) {
            // change color of selection
            itemLayout.setBackgroundColor(Color.rgb(70, 70, 70));
            photo.selected = true;
            boolean anySelected = false;
            Collection collection = adapter.photos.values();
            for (Object aCollection : collection) {
              PhotoItem iPhoto = (PhotoItem) aCollection;
              if (iPhoto.selected) {
                anySelected = true;
              }
            }
            // Shows the discard and save batch items once any photo is selected; the send item is
            // not touched here.
            if (anySelected) {
              if (adapter.context instanceof Cr2MainActivity) {
                Menu optionsMenu = ((Cr2MainActivity) adapter.context).optionsMenu;

                optionsMenu.findItem(R.id.action_discard_batch).setVisible(true);
                optionsMenu.findItem(R.id.action_save_batch).setVisible(true);
              }
            }
          }
        }
        // else if already selected
      } else {
        TableLayout itemLayout = holder.itemLayout;

        // on touch down get x and y coordinates
        if (event == MotionEvent.ACTION_DOWN) {
          adapter.downX = motionEvent.getX();
          adapter.downY = motionEvent.getY();
        }

        // on touch up
        if (event == MotionEvent.ACTION_UP) {
          adapter.upX = motionEvent.getX();
          adapter.upY = motionEvent.getY();

          // if touch event is a touch and not a scroll or a multitouch
          if ((Math.abs(adapter.upX - adapter.downX) < 30) && (Math.abs(adapter.upY - adapter.downY) < 30)) {
            // change color of selection
            itemLayout.setBackgroundColor(Color.BLACK);
            photo.selected = false;
            boolean anySelected = false;
            Collection collection = adapter.photos.values();
            for (Object aCollection : collection) {
              PhotoItem iPhoto = (PhotoItem) aCollection;
              if (iPhoto.selected) {
                anySelected = true;
              }
            }
            // Hides the batch items only when this deselection leaves no photo selected.
            if (!anySelected) {
              if (adapter.context instanceof Cr2MainActivity) {
                Menu optionsMenu = ((Cr2MainActivity) adapter.context).optionsMenu;

                optionsMenu.findItem(R.id.action_discard_batch).setVisible(false);
                optionsMenu.findItem(R.id.action_save_batch).setVisible(false);
              }
            }
          }
        }
      }
    }

    return true;
  }
}
