/*
 * Stores the download mode picked in a single-choice list on the activity, where
 * DownloadConfirmListener reads it later; the dialog stays open.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

import it.fc.cr2downloaddemo.util.Options;

/**
 * Click listener setting the download mode
 */
final class DownloadTypeListener implements DialogInterface.OnClickListener {

    final Cr2MainActivity activity;

    DownloadTypeListener(Cr2MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick (DialogInterface dialog, int id) {
        // id is the clicked position and indexes Options.priorities directly, so the list entries
        // must be in the same order as that array.
        activity.downloadMode = Options.priorities[id];
    }
}
