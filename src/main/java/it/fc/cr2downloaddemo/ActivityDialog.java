package it.fc.cr2downloaddemo;

import android.content.Context;

import it.fc.cr2downloaddemo.util.PopupDialog;

/**
 * Popup dialog that holds the ShowAboutListener passed when it is built.
 */
final class ActivityDialog extends PopupDialog {
    final ShowAboutListener owner;

    ActivityDialog(ShowAboutListener popup, Context context) {
            super(context);
            this.owner = popup;
    }

}
