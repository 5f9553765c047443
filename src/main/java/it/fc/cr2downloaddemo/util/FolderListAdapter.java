/*
 * Lists folder and file names in the item_folder layout, styling the text and showing either a
 * folder or a file icon on each row.
 */
package it.fc.cr2downloaddemo.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.fc.cr2downloaddemo.R;

import java.util.List;

public final class FolderListAdapter extends ArrayAdapter {
  private List folders;
  private int textViewId;
  private int layoutResId;
  private Context context;

  public FolderListAdapter(Context context, List folders) {
    super(context, R.layout.item_folder, R.id.itemFolderTextView, folders);
    this.context = context;
    this.layoutResId = R.layout.item_folder;
    this.textViewId = R.id.itemFolderTextView;
    this.folders = folders;
  }

  /**
   * Returns the entry from the list given to the constructor, cast to String, so that list must
   * hold strings.
   */
  public final Object getItem(int position) {
    return (String) folders.get(position);
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    TextView textView = (TextView) view.findViewById(textViewId);
    ImageView imageDir = (ImageView) view.findViewById(R.id.imageFolder);
    ImageView imageFile = (ImageView) view.findViewById(R.id.imageFile);

    if (textView instanceof TextView) {
      textView.setTextColor(Color.WHITE);
      textView.setTextSize(16);
      textView.setEllipsize(null);
    }

    // When ImageUtils.hasExtension accepts the name with argument 1, the row shows the file icon
    // and hides the folder icon; otherwise the reverse. Both are set each time because recycled
    // rows keep their earlier visibility.
    if (ImageUtils.hasExtension((String) folders.get(position), 1)) {
      imageDir.setVisibility(View.GONE);
      imageFile.setVisibility(View.VISIBLE);
    } else {
      imageDir.setVisibility(View.VISIBLE);
      imageFile.setVisibility(View.GONE);
    }

    return view;
  }
}
