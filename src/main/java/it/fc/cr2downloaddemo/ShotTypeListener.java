/*
 * Stores the shoot mode picked in a single-choice list on the activity, where ShootStartListener
 * reads it later; the dialog stays open.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;

import it.fc.cr2downloaddemo.util.Options;

/**
 * Click listener setting the shoot mode
 */
final class ShotTypeListener implements DialogInterface.OnClickListener {
    
    final Cr2MainActivity activity;

    ShotTypeListener(Cr2MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick (DialogInterface dialog, int id) {
        // id is the clicked position and indexes Options.modes directly, so the list entries must
        // follow that array's order.
        activity.shootMode = Options.modes[id];
    }
}
