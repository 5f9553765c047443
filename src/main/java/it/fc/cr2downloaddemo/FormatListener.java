/*
 * Save button handler for a format dialog: it reads the index held by the selection listener and
 * matches the label at that index in formats exactly, "JPG" saving a JPEG from imageFile's path
 * and "TIFF" an 8-bit TIFF.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class FormatListener implements DialogInterface.OnClickListener {

    final Cr2PhotoActivity activity;
    private final SelectionListener choice;
    private final String[] formats;

    FormatListener(final Cr2PhotoActivity parent, final SelectionListener selectionListener,
                          final String[] fmts) {
        super();
        activity = parent;
        choice = selectionListener;
        formats = fmts;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Save current image
        final int pos = choice.selected;
        // An index outside formats throws here, before dismiss; a label matching neither string
        // saves nothing but the dialog still closes.
        if (formats[pos].equals("JPG")) {
            activity.saveJpeg(activity.imageFile.getAbsolutePath());
        } else if (formats[pos].equals("TIFF")) {
            activity.saveTiff(8);
        }
        dialog.dismiss();
    }

}
