/*
 * Share-target listener: when a target is picked, it has the photo activity export the current
 * photo and stores the returned value in the activity's tempFile field.
 */
package it.fc.cr2downloaddemo;

import android.content.Intent;
import android.support.v7.widget.ShareActionProvider;

final class PhotoMenuItemListener implements ShareActionProvider.OnShareTargetSelectedListener
{
    final Cr2PhotoActivity activity;

    PhotoMenuItemListener (final Cr2PhotoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onShareTargetSelected(final ShareActionProvider source, final Intent intent)
    {
        activity.tempFile = activity.exportToFile();
        return true;
    }
}
