package it.fc.cr2downloaddemo;

import android.support.v7.widget.dd;

final class PhotoMenuItemListener implements dd
{
    final Cr2PhotoActivity activity;

    PhotoMenuItemListener (final Cr2PhotoActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Stores the exported file in tempFile and always returns true.
     */
    @Override
    public final boolean a()
    {
        activity.tempFile = activity.exportToFile();
        return true;
    }
}
