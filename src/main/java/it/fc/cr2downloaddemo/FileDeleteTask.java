package it.fc.cr2downloaddemo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import it.fc.cr2downloaddemo.util.BitmapDiskCache;
import it.fc.cr2downloaddemo.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * In the background, deletes a file and its disk-cache entry. It reports "-1", then "101", then
 * step "1" or "2" through deleteHandler.
 */
final class FileDeleteTask extends AsyncTask
{
    final Cr2PhotoActivity activity;
    private final String filePath;

    FileDeleteTask (final Cr2PhotoActivity activity, final String filePath)
    {
        this.activity = activity;
        this.filePath = filePath;
    }

    /** Delete file in background */
    private Boolean deleteFile()
    {
        boolean result = true;

        try
        {
            // Sent first so the progress dialog is up before any disk work.
            publishProgress ("-1");

            final File file = new File (filePath);

            if (file.exists())
            {
                // A file that is already gone is not an error; one that stays is.
                result = file.delete();
            }

            /** Remove cached copy */
            if (activity.imageCache != null)
            {
                final BitmapDiskCache imageCache = activity.imageCache;
                // The key is the sanitized imageName with "p" appended, as LoadBitmapTask stores
                // it. It follows the activity's imageName, not the filePath passed in.
                final String cacheKey = ImageUtils.sanitizeFileName (activity.imageName).concat("p");

                try
                {
                    if (imageCache.diskCache != null)
                    {
                        imageCache.diskCache.remove (cacheKey);
                    }
                }
                catch (final IOException e)
                {
                    final StringWriter writer = new StringWriter();
                    e.printStackTrace (new PrintWriter (writer));
                    ImageUtils.logError (BitmapDiskCache.logger, BitmapDiskCache.class.getName(), null, writer.toString());
                }
            }

            publishProgress ("101");
        }
        catch (final OutOfMemoryError e)
        {
            /** Log stack trace */
            activity.stackWriter = new StringWriter();
            e.printStackTrace (new PrintWriter (activity.stackWriter));
            ImageUtils.logError (activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());

            result = false;
        }

        return result;
    }

    @Override
    protected final Object doInBackground (final Object... args)
    {
        return deleteFile();
    }

    @Override
    protected final void onPostExecute (final Object param)
    {
        // deleteFile never returns null, so unboxing cannot fail.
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
        activity.deleteHandler.sendMessage (msg);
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
        activity.deleteHandler.sendMessage (msg);
    }
}
