/*
 * Subclass of the util about dialog that keeps the ShowAboutListener passed in as owner and adds
 * no behavior of its own.
 */
package it.fc.cr2downloaddemo;

import android.content.Context;

import it.fc.cr2downloaddemo.util.AboutDialog;

final class ActivityDialog extends AboutDialog {
    final ShowAboutListener owner;

    ActivityDialog(ShowAboutListener popup, Context context) {
            super(context);
            this.owner = popup;
    }

}
