/*
 * Opens Cr2ShootViewActivity with the CHOISE_SAVE extra set to Options.modes[1], then dismisses
 * the dialog. When shootMode equals modes[0], it also shows the noShootSaved toast first.
 */
package it.fc.cr2downloaddemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import it.fc.cr2downloaddemo.util.Options;

final class ShootStartListener implements DialogInterface.OnClickListener {
    
    final Cr2MainActivity activity;

    ShootStartListener(Cr2MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick (DialogInterface dialog, int id) {
        Log.d("******** SHOT TYPE ", activity.shootMode);
        Intent myIntent = new Intent(activity, Cr2ShootViewActivity.class);

        // shootMode is the value stored by ShotTypeListener from the chosen list position.
        if (activity.shootMode.equals(Options.modes[0])) {
            myIntent.putExtra("CHOISE_SAVE", Options.modes[1]);
            Toast.makeText(activity, activity.getResources().getString(R.string.noShootSaved), Toast.LENGTH_SHORT).show();
        }
        else {
            myIntent.putExtra("CHOISE_SAVE", Options.modes[1]);
        }
        // The activity is started after the toast, and the dialog is closed last.
        activity.startActivity(myIntent);
        dialog.dismiss();

    }
}
