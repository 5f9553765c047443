/*
 * Records in selected the index of the last item clicked in a choice dialog; SaveFormatListener
 * reads it when saving.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class ChoiceIndexListener implements DialogInterface.OnClickListener {

    final Cr2PhotoActivity activity;
    int selected;

    ChoiceIndexListener(final Cr2PhotoActivity activity) {
        super();
        this.activity = activity;
        // Starts at 0, so the first item counts as chosen if the user confirms without clicking
        // any item.
        selected = 0;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        selected = which;
    }

}
