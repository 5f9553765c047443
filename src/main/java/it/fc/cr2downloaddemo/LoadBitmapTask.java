/*
 * Builds the on-screen preview for the opened image in a background task and reports progress and
 * outcome as bundle strings. loadImage first looks for a cached preview under a key built from
 * imageName, and only on a miss decodes one: through LibRaw for names passing hasExtension with 2,
 * or through a sampled file decode for names passing with 3. It then stores the result back in
 * imageCache. Progress "-1" is posted before the work and "101" after it, and onPostExecute then
 * sends "step" 1 or 2.
 */
package it.fc.cr2downloaddemo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import it.fc.cr2downloaddemo.libraw.LibRaw;
import it.fc.cr2downloaddemo.util.ImageUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Loads a preview bounded by screen width into activity.previewBitmap off the UI thread. It
 * reports to activity.photoLoadHandler.
 */
final class LoadBitmapTask extends AsyncTask {

    final Cr2PhotoActivity activity;

    LoadBitmapTask(final Cr2PhotoActivity imageActivity) {
        super();
        activity = imageActivity;
    }

    private Boolean loadImage(final String... imagePaths) {
        // ok turns false only when one of the catches below runs; a name passing neither extension
        // check leaves previewBitmap untouched and still returns TRUE.
        boolean ok = true;
        // histogramData is cleared at the start of every run, even if the load later fails.
        activity.histogramData = null;
        try {
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // The screen width in pixels is the size bound handed to both decoders below.
            final int maxWidth = metrics.widthPixels;
            final int maxHeight = metrics.heightPixels;
            if (ImageUtils.hasExtension(activity.imageName, 2)) {
                // The cache key is the sanitized image name with "p" appended; the same key is
                // used for the lookup and for the store.
                activity.previewBitmap = activity.imageCache.getBitmap(ImageUtils.sanitizeFileName(activity.imageName).concat("p"));
                if (activity.previewBitmap == null) {
                    activity.previewBitmap = LibRaw.getThumbnail(imagePaths[0], maxWidth);
                    activity.imageCache.putBitmap(ImageUtils.sanitizeFileName(activity.imageName).concat("p"), activity.previewBitmap);
                }
            }
            // Not an else: if a name passed both checks, this block would overwrite the preview
            // set by the first one.
            if (ImageUtils.hasExtension(activity.imageName, 3)) {
                activity.previewBitmap = activity.imageCache.getBitmap(ImageUtils.sanitizeFileName(activity.imageName).concat("p"));
                if (activity.previewBitmap == null) {
                    activity.previewBitmap = ImageUtils.decodeSampledFile(activity.imageFile, maxWidth);
                    activity.imageCache.putBitmap(ImageUtils.sanitizeFileName(activity.imageName).concat("p"), activity.previewBitmap);
                }
            }
        } catch (final OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so the Exception catch below would
            // miss it; both catches log the same way and mark the load as failed.
            e.printStackTrace();
            Log.e("Cr2Photo", "OutOfMemoryError: " + e.getMessage());
            ok = false;
            // A fresh StringWriter per failure, so activity.stackWriter holds only the latest
            // stack trace, which is also passed to logError.
            activity.stackWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(activity.stackWriter));
            ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e("Cr2Photo", "Exception: " + e.getMessage());
            ok = false;
            activity.stackWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(activity.stackWriter));
            ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());
        }
        // Sent on success and failure alike, and posted before the result, so the "101" progress
        // message reaches the handler ahead of the "step" message.
        publishProgress(new String[]{"101"});
        if (ok) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        // Only the first argument is used, and it must be a String path or the cast throws.
        return loadImage((String) params[0]);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Runs on the UI thread: TRUE becomes step "1" and FALSE step "2" for photoLoadHandler.
        final Boolean ret = (Boolean) result;
        final Message msgDone = new Message();
        final Bundle data = new Bundle();
        if (ret.booleanValue()) data.putString("step", "1");
        else data.putString("step", "2");
        msgDone.setData(data);
        activity.photoLoadHandler.sendMessage(msgDone);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread before doInBackground starts, so "-1" is the first
        // progress value sent.
        publishProgress(new String[]{"-1"});
    }

    @Override
    protected final void onProgressUpdate(final Object... values) {
        // Every publishProgress call here passes a String[], and varargs hands that array over as
        // values itself, so the cast holds; only the first element is sent.
        final String[] params = (String[]) values;
        final Message msgProg = new Message();
        final Bundle data = new Bundle();
        data.putString("progress", params[0]);
        msgProg.setData(data);
        activity.photoLoadHandler.sendMessage(msgProg);
    }

}
