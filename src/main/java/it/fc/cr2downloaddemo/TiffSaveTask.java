/*
 * Writes the current image as a TIFF under a name in lastFolder that does not yet exist. Names
 * passing hasExtension with 2 are converted by LibRaw.convertToTiff at the task's bitDepth, and
 * the count it returns is added to errorCount. A .TIFF or .tiff source is copied byte for byte
 * instead. The result is true only when conversion reported no errors and the copy threw nothing,
 * and it reaches tiffSaveHandler as step "1" or "2" after progress "101".
 */
package it.fc.cr2downloaddemo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import it.fc.cr2downloaddemo.libraw.LibRaw;
import it.fc.cr2downloaddemo.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exports the current image as a TIFF in activity.lastFolder at bitDepth (8 or 16 from the format
 * dialogs). It reports to tiffSaveHandler.
 */
final class TiffSaveTask extends AsyncTask {

    final Cr2PhotoActivity activity;
    private final int bitDepth;

    TiffSaveTask(final Cr2PhotoActivity imageActivity, final int bits) {
        super();
        activity = imageActivity;
        bitDepth = bits;
    }

    private Boolean saveTiff() {
        boolean ok = true;
        int errorCount = 0;
        // Progress "-1" goes out before any work and "101" after it, on every path through the
        // method.
        publishProgress(new String[]{"-1"});
        if (activity.imageName != null && activity.imageName.contains(".")) {
            // Same naming as the JPEG save with a ".TIFF" suffix: "IMG_1.CR2" becomes
            // "IMG_1.TIFF", then "IMG_1(2).TIFF" and so on while a file with that name exists.
            activity.orientationText = activity.imageName.substring(0, activity.imageName.indexOf("."))
                    .concat(".TIFF");
            activity.cacheFile = new File(activity.lastFolder, activity.orientationText);
            int count = 2;
            while (activity.cacheFile.exists()) {
                activity.orientationText = activity.imageName.substring(0, activity.imageName.indexOf("."))
                        .concat("(".concat(String.valueOf(count)).concat(")")).concat(".TIFF");
                activity.cacheFile = new File(activity.lastFolder, activity.orientationText);
                count++;
            }
            // The value returned by convertToTiff is summed into errorCount; any non-zero total
            // turns the result into failure.
            if (ImageUtils.hasExtension(activity.imageFile.getAbsolutePath(), 2)) {
                errorCount += LibRaw.convertToTiff(activity.imageFile.getAbsolutePath(),
                        activity.cacheFile.getAbsolutePath(), bitDepth);
            }
            // Only exact ".TIFF" or ".tiff" suffixes match, and bitDepth plays no part in this
            // copy.
            if (activity.imageFile.getAbsolutePath().endsWith(".TIFF") ||
                    activity.imageFile.getAbsolutePath().endsWith(".TIFF".toLowerCase())) {
                final byte[] dataImage = ImageUtils.readFileBytes(activity.imageFile);
                try {
                    final FileOutputStream out = new FileOutputStream(activity.cacheFile);
                    // The stream is closed in finally even if write throws; a failure there lands
                    // in the IOException catch.
                    try {
                        out.write(dataImage);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (final FileNotFoundException e) {
                    // FileNotFoundException is caught ahead of IOException, its superclass, as
                    // Java requires; either one sets ok to false and logs the stack trace.
                    Log.e("Cr2Photo", "FileNotFoundException: " + e.getMessage());
                    e.printStackTrace();
                    ok = false;
                    activity.stackWriter = new StringWriter();
                    e.printStackTrace(new PrintWriter(activity.stackWriter));
                    ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());
                } catch (final IOException e) {
                    Log.e("Cr2Photo", "IOException: " + e.getMessage());
                    e.printStackTrace();
                    ok = false;
                    activity.stackWriter = new StringWriter();
                    e.printStackTrace(new PrintWriter(activity.stackWriter));
                    ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());
                }
            }
        }
        // Combines the two failure sources: ok true with errorCount 1 gives false, while
        // errorCount 0 leaves ok as it is.
        ok = (errorCount != 0) ? Boolean.FALSE : ok;
        publishProgress(new String[]{"101"});
        // The boolean is autoboxed to Boolean, which onPostExecute casts back.
        return ok;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        // params are ignored; everything the task needs comes from the activity and bitDepth.
        return saveTiff();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Runs on the UI thread: TRUE is sent as step "1" and FALSE as step "2".
        final Boolean ret = (Boolean) result;
        final Message msgDone = new Message();
        final Bundle data = new Bundle();
        if (ret.booleanValue()) data.putString("step", "1");
        else data.putString("step", "2");
        msgDone.setData(data);
        activity.tiffSaveHandler.sendMessage(msgDone);
    }

    @Override
    protected final void onProgressUpdate(final Object... values) {
        // Values always arrive as the String[] given to publishProgress, so the cast holds; only
        // the first element is sent.
        final String[] params = (String[]) values;
        final Message msgProg = new Message();
        final Bundle data = new Bundle();
        data.putString("progress", params[0]);
        msgProg.setData(data);
        activity.tiffSaveHandler.sendMessage(msgProg);
    }

}
