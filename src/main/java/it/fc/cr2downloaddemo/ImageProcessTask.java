/*
 * Background task that finishes a saved photo. On a worker thread it writes the activity's EXIF
 * data and the orientation chosen for the current position into activity.cacheFile, then starts a
 * media scan of that file. Progress "101" and a final step "1" or "2" are sent as Bundle messages
 * to the activity's progressHandler, which reads the "progress" and "step" keys on the UI thread.
 * Step "2" means the file was missing or memory ran out.
 */
package it.fc.cr2downloaddemo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.util.SingleMediaScanner;

import java.io.File;

final class ImageProcessTask extends AsyncTask
{
    final Cr2PhotoActivity activity;

    ImageProcessTask (final Cr2PhotoActivity activity)
    {
        this.activity = activity;
    }

    /** Process and load image in background */
    private Boolean processImage()
    {
        boolean result = true;

        try
        {
            // Integer.parseInt on activity.orientation throws NumberFormatException if it is not
            // integer text, and only OutOfMemoryError is caught below.
            Log.d ("**************** INFO CR2PHOTO", "Image orientation: " + Integer.parseInt (activity.orientation));

            // The file SavePhotoTask has just written.
            final File file = activity.cacheFile;

            if (file.exists())
            {
                /** Write EXIF tags */
                ExifHelper.writeExifInfo (file, activity.exifData);
                // The orientation written to the file comes from the orientations array at
                // position, not from the orientation field logged above.
                ExifHelper.setOrientation (file, Integer.parseInt (activity.orientations[activity.position]));
                new SingleMediaScanner (activity, file);
            }
            else
            {
                result = false;
            }

            publishProgress ("101");
        }
        catch (final OutOfMemoryError e)
        {
            // Running out of memory skips the "101" progress message, and the task ends with step
            // "2".
            result = false;
        }

        return result;
    }

    @Override
    protected final Object doInBackground (final Object... args)
    {
        return processImage();
    }

    @Override
    protected final void onPostExecute (final Object param)
    {
        final boolean result = (Boolean) param;

        final Message msg = new Message();
        final Bundle bundle = new Bundle();

        if (result)
        {
            bundle.putString ("step", "1");
        }
        else
        {
            bundle.putString ("step", "2");
        }

        msg.setData (bundle);

        /** Send message with passed result */
        activity.progressHandler.sendMessage (msg);
    }

    @Override
    protected final void onProgressUpdate (final Object... args)
    {
        final String data = (String) args[0];
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        bundle.putString ("progress", data);
        msg.setData (bundle);

        /** Send message with value passed */
        activity.progressHandler.sendMessage (msg);
    }
}
