package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class ItemSelectListener implements DialogInterface.OnClickListener {

    final Cr2PhotoActivity activity;
    private final String[] items;

    ItemSelectListener(final Cr2PhotoActivity parent, final String[] menuItems) {
        super();
        activity = parent;
        items = menuItems;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int pos) {
        // pos must fall within items; the picked label sets the activity's save size.
        activity.updateDimensionChoice(items[pos]);
    }

}
