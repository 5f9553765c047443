/*
 * Click handler for a view: every click builds a new ActivityDialog from this listener and the
 * about activity, then shows it.
 */
package it.fc.cr2downloaddemo;

import android.view.View;

final class ShowAboutListener implements View.OnClickListener {

    final Cr2AboutActivity activity;

    ShowAboutListener(final Cr2AboutActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onClick(final View v) {
        final ActivityDialog ad = new ActivityDialog(this, activity);
        ad.show();
    }

}
