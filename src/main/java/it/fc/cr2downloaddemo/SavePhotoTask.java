/*
 * Builds JPEG bytes for the current image at the size chosen in activity.dimensionChoice and
 * writes them to a file name in lastFolder that does not yet exist. saveImage picks the source by
 * file kind: embedded data through LibRaw for names passing hasExtension with 2, the file's own
 * bytes for names passing with 3, and the in-memory previewBitmap for .TIFF or .tiff paths. Choice
 * 2 writes the source bytes as they come, while choices 1 and 0 decode them subsampled and
 * re-encode them. The chosen name and file are left in activity.orientationText and
 * activity.cacheFile.
 */
package it.fc.cr2downloaddemo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import it.fc.cr2downloaddemo.libraw.LibRaw;
import it.fc.cr2downloaddemo.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Saves the current image as a JPEG in activity.lastFolder on a background thread. Progress and
 * the outcome go to activity.saveHandler as bundle strings.
 */
final class SavePhotoTask extends AsyncTask {

    final Cr2PhotoActivity activity;

    SavePhotoTask(final Cr2PhotoActivity imageActivity) {
        super();
        activity = imageActivity;
    }

    /**
     * Returns FALSE when imageName is null or has no dot. Otherwise returns TRUE unless writing
     * the file throws. Only imagePaths[0] is read. A null dataImage writes nothing and returns
     * FALSE.
     */
    private Boolean saveImage(final String... imagePaths) {
        int errorCount = 0;
        byte[] dataImage = null;
        // clearSharing runs on every call, even when imageName turns out to have no dot.
        activity.clearSharing();
        // Posted from the background thread; onProgressUpdate forwards it to saveHandler as
        // progress "-1".
        publishProgress(new String[]{"-1"});
        if (activity.imageName != null && activity.imageName.contains(".")) {
            // The base name ends at the first dot, so "IMG_1.CR2" gives "IMG_1.JPG" and "a.b.CR2"
            // gives "a.JPG".
            activity.orientationText = activity.imageName.substring(0, activity.imageName.indexOf("."))
                    .concat(".JPG");
            activity.cacheFile = new File(activity.lastFolder, activity.orientationText);
            int count = 2;
            // Counts up from 2 until a free name is found: if "IMG_1.JPG" and "IMG_1(2).JPG"
            // exist, the file becomes "IMG_1(3).JPG"; an existing name is skipped rather than
            // reused.
            while (activity.cacheFile.exists()) {
                activity.orientationText = activity.imageName.substring(0, activity.imageName.indexOf("."))
                        .concat("(".concat(String.valueOf(count)).concat(")")).concat(".JPG");
                activity.cacheFile = new File(activity.lastFolder, activity.orientationText);
                count++;
            }
            // Choice 2 does no decoding or resampling; the bytes found are written as they are.
            if (activity.dimensionChoice == 2) {
                if (ImageUtils.hasExtension(imagePaths[0], 2)) {
                    try {
                        dataImage = LibRaw.getThumbnailBytes(imagePaths[0]);
                        // Arrays of length 0 or 1 count as no data, the same bound that choices 1
                        // and 0 test with length > 1.
                        if (dataImage != null && (dataImage.length == 0 || dataImage.length == 1)) {
                            dataImage = null;
                        }
                    } catch (final OutOfMemoryError e) {
                        // An out-of-memory failure is logged and leaves dataImage null, which ends
                        // in FALSE unless a later branch fills it.
                        Log.e("**************** ERROR ", " OUTOFMEMORY: " + e.getMessage());
                        activity.stackWriter = new StringWriter();
                        e.printStackTrace(new PrintWriter(activity.stackWriter));
                        ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());
                    }
                }
                if (ImageUtils.hasExtension(imagePaths[0], 3)) {
                    dataImage = ImageUtils.readFileBytes(activity.imageFile);
                }
                // The suffix must be all upper or all lower case: ".TIFF".toLowerCase() is
                // ".tiff", so "x.Tiff" matches neither.
                if (imagePaths[0].endsWith(".TIFF") || imagePaths[0].endsWith(".TIFF".toLowerCase())) {
                    if (activity.previewBitmap != null) {
                        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        // For TIFF only previewBitmap is used, so the output has the preview's
                        // size, compressed at quality 100; with no preview, dataImage keeps
                        // whatever was set above.
                        activity.previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                        dataImage = byteStream.toByteArray();
                    }
                }
            } else if (activity.dimensionChoice == 1) {
                Bitmap bm = null;
                final BitmapFactory.Options opt = new BitmapFactory.Options();
                // inSampleSize 2 halves each side: a 4000x3000 source decodes to 2000x1500, a
                // quarter of the pixels.
                opt.inSampleSize = 2;
                if (ImageUtils.hasExtension(imagePaths[0], 2)) {
                    try {
                        final byte[] bytes = LibRaw.getThumbnailBytes(imagePaths[0]);
                        if (bytes != null && bytes.length > 1) {
                            // The sample size is applied while decoding the byte array, so the
                            // full-size bitmap is never built.
                            bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
                        }
                    } catch (final OutOfMemoryError e) {
                        Log.e("**************** ERROR ", " OUTOFMEMORY: " + e.getMessage());
                        activity.stackWriter = new StringWriter();
                        e.printStackTrace(new PrintWriter(activity.stackWriter));
                        ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());
                    }
                }
                if (ImageUtils.hasExtension(imagePaths[0], 3)) {
                    final byte[] bytes = ImageUtils.readFileBytes(activity.imageFile);
                    if (bytes != null) {
                        bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
                    }
                }
                // The preview is first compressed to JPEG at quality 100, then decoded again with
                // the sample size, giving half the preview's size on each side.
                if ((imagePaths[0].endsWith(".TIFF") || imagePaths[0].endsWith(".TIFF".toLowerCase())) && activity.previewBitmap != null) {
                    final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    activity.previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                    final byte[] bytes = byteStream.toByteArray();
                    bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
                }
                if (bm != null) {
                    final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    // Re-encoded at quality 95; recycle frees the bitmap's pixel memory right
                    // away, since bm is not used after this.
                    bm.compress(Bitmap.CompressFormat.JPEG, 95, byteStream);
                    dataImage = byteStream.toByteArray();
                    bm.recycle();
                    System.gc();
                }
            } else if (activity.dimensionChoice == 0) {
                Bitmap bm = null;
                final BitmapFactory.Options opt = new BitmapFactory.Options();
                // inSampleSize 4 quarters each side: 4000x3000 decodes to 1000x750, one sixteenth
                // of the pixels.
                opt.inSampleSize = 4;
                if (ImageUtils.hasExtension(imagePaths[0], 2)) {
                    try {
                        final byte[] bytes = LibRaw.getThumbnailBytes(imagePaths[0]);
                        if (bytes != null && bytes.length > 1) {
                            bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
                        }
                    } catch (final OutOfMemoryError e) {
                        Log.e("**************** ERROR ", " OUTOFMEMORY: " + e.getMessage());
                        activity.stackWriter = new StringWriter();
                        e.printStackTrace(new PrintWriter(activity.stackWriter));
                        ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());
                    }
                }
                if (ImageUtils.hasExtension(imagePaths[0], 3)) {
                    final byte[] bytes = ImageUtils.readFileBytes(activity.imageFile);
                    if (bytes != null) {
                        bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
                    }
                }
                // Same TIFF path as choice 1, but at a quarter of the preview's size on each side.
                if ((imagePaths[0].endsWith(".TIFF") || imagePaths[0].endsWith(".TIFF".toLowerCase())) && activity.previewBitmap != null) {
                    final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    activity.previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                    final byte[] bytes = byteStream.toByteArray();
                    bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
                }
                if (bm != null) {
                    final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 95, byteStream);
                    dataImage = byteStream.toByteArray();
                    bm.recycle();
                    System.gc();
                }
            }
            // When no branch produced data, no FileOutputStream is opened, so no empty file is
            // created.
            if (dataImage != null) {
                try {
                    final FileOutputStream out = new FileOutputStream(activity.cacheFile);
                    // The inner finally closes the stream even when write or flush throws; a
                    // failure in close itself is caught by the IOException handler.
                    try {
                        out.write(dataImage);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (final FileNotFoundException e) {
                    // FileNotFoundException is a subclass of IOException, so its catch must come
                    // first or the code will not compile; each failure adds one to errorCount.
                    Log.e("Cr2Photo", "FileNotFoundException: " + e.getMessage());
                    e.printStackTrace();
                    ++errorCount;
                    activity.stackWriter = new StringWriter();
                    e.printStackTrace(new PrintWriter(activity.stackWriter));
                    ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());
                } catch (final IOException e) {
                    e.printStackTrace();
                    ++errorCount;
                    activity.stackWriter = new StringWriter();
                    e.printStackTrace(new PrintWriter(activity.stackWriter));
                    ImageUtils.logError(activity.logger, activity.getLocalClassName(), null, activity.stackWriter.toString());
                }
            }
            // errorCount counts failures to write the file; no image data is a failure too.
            return (errorCount == 0 && dataImage != null) ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return Boolean.FALSE;
        }
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        // execute(path) hands a plain Object[], so the path is taken out of it.
        return saveImage((String) params[0]);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Runs on the UI thread after saveImage returns: TRUE maps to step "1" and FALSE to step
        // "2".
        final Boolean ret = (Boolean) result;
        final Message msgDone = new Message();
        final Bundle data = new Bundle();
        if (ret.booleanValue()) data.putString("step", "1");
        else data.putString("step", "2");
        msgDone.setData(data);
        activity.saveHandler.sendMessage(msgDone);
    }

    @Override
    protected final void onProgressUpdate(final Object... values) {
        // publishProgress is always given a String[], which varargs passes through as values, so
        // the cast holds; only element 0 is forwarded.
        final String[] params = (String[]) values;
        final Message msgProg = new Message();
        final Bundle data = new Bundle();
        data.putString("progress", params[0]);
        msgProg.setData(data);
        activity.saveHandler.sendMessage(msgProg);
    }

}
