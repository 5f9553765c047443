/*
 * Save button handler for the format-choice dialog. It takes the index last recorded by the
 * ChoiceIndexListener, which is 0 if nothing was clicked, and acts on the label at that index in
 * formats.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

final class SaveFormatListener implements DialogInterface.OnClickListener {

    final Cr2PhotoActivity activity;
    private final ChoiceIndexListener choice;
    private final String[] formats;

    SaveFormatListener(final Cr2PhotoActivity imageActivity,
                              final ChoiceIndexListener choiceListener, final String[] fmts) {
        super();
        activity = imageActivity;
        choice = choiceListener;
        formats = fmts;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Save current image
        final int pos = choice.selected;
        // Labels are compared exactly: "JPG" saves a JPEG from imageFile's path and the two TIFF
        // labels export at 8 or 16 bits. Any other label saves nothing, but the dialog still
        // closes.
        if (formats[pos].equals("JPG")) {
            activity.saveJpeg(activity.imageFile.getAbsolutePath());
        } else if (formats[pos].equals("TIFF (8 bit)")) {
            activity.saveTiff(8);
        } else if (formats[pos].equals("TIFF (16 bit)")) {
            activity.saveTiff(16);
        }
        dialog.dismiss();
    }

}
