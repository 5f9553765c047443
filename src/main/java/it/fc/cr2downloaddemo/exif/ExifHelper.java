package it.fc.cr2downloaddemo.exif;

import android.media.ExifInterface;
import android.util.Log;

import com.c.a.a.b;
import com.c.c.b.k;
import com.c.c.b.o;
import com.c.c.d_2;
import com.c.c.e_2;
import com.c.c.f.g;

import it.fc.cr2downloaddemo.data.ExifData;
import it.fc.cr2downloaddemo.util.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.a.a.l;
import org.a.b.a.a.c;
import org.a.b.b.a.b_2;
import org.a.b.b.b.a.i;
import org.a.b.b.b.c.h;
import org.a.b.b.b.c.j;
import org.a.b.b.b.c.m;
import org.a.b.d;
import org.a.b.e;
import org.a.b.f;

/**
 * Static helpers that read metadata with the bundled parser (d_2 containers) and with Android's
 * ExifInterface, and write it back with both. Failures are logged through ImageUtils.logError and
 * swallowed, so callers get null, 1 or an empty ExifData instead of an exception.
 */
public class ExifHelper {

    private static l log = l.a(ExifHelper.class);

    /**
     * Returns the field f of the o directory, and only when e() is true. A null exInfo, a missing
     * directory or e() being false all give null. A failure of b(259) is only logged, and f is
     * still returned after it.
     */
    public static byte[] getThumbnail(d_2 exInfo) {
        o exDirDatiFoto = null;
        byte[] t = null;
        if (exInfo != null) {
            exDirDatiFoto = (o) exInfo.b(o.class);
        }
        if (exDirDatiFoto != null) {

            if (exDirDatiFoto.e()) {
                try {
                    exDirDatiFoto.b(259);
                } catch (e_2 ex) {
                    StringWriter str1 = new StringWriter();
                    ex.printStackTrace(new PrintWriter(str1));
                    ImageUtils.logError(log, ExifHelper.class.getName(), null,
                            str1.toString());
                }
                t = exDirDatiFoto.f;
            }
        }
        return t;
    }

    /**
     * Only 1, 3, 6 and 8 come back unchanged. Any other stored value, a missing tag, a null exInfo
     * or a read failure all yield 1, so callers can switch on those four values alone.
     */
    public static int getOrientation(d_2 exInfo) {
        com.c.c.b.h exDirEXIF = null;
        if (exInfo != null) {
            exDirEXIF = (com.c.c.b.h) exInfo.b(com.c.c.b.h.class);
        }
        if (exDirEXIF != null) {
            if (exDirEXIF.a(274)) {
                try {
                    switch (exDirEXIF.b(274)) {
                        case 1:
                            return 1;
                        case 3:
                            return 3;
                        case 6:
                            return 6;
                        case 8:
                            return 8;
                        default:
                            return 1;
                    }

                } catch (e_2 ex) {
                    StringWriter str1 = new StringWriter();
                    ex.printStackTrace(new PrintWriter(str1));
                    ImageUtils.logError(log, ExifHelper.class.getName(), null,
                            str1.toString());
                }
            }
        }
        return 1;
    }

    /**
     * Null, not 0, means unknown. It is returned for a null exInfo, a missing o directory, e()
     * being false, an absent tag or a failed read. getImageHeight keeps the same rules.
     */
    public static Integer getImageWidth(d_2 exInfo) {
        o exDirDatiFoto = null;
        if (exInfo != null) {
            exDirDatiFoto = (o) exInfo.b(o.class);
        }
        if (exDirDatiFoto != null) {
            if (exDirDatiFoto.e()) {
                if (exDirDatiFoto.a(256)) {
                    try {
                        return exDirDatiFoto.b(256);
                    } catch (e_2 ex) {
                        StringWriter str1 = new StringWriter();
                        ex.printStackTrace(new PrintWriter(str1));
                        ImageUtils.logError(log, ExifHelper.class.getName(), null,
                                str1.toString());
                    }
                }
            }
        }
        return null;
    }

    public static Integer getImageHeight(d_2 exInfo) {
        o exDirDatiFoto = null;
        if (exInfo != null) {
            exDirDatiFoto = (o) exInfo.b(o.class);
        }
        if (exDirDatiFoto != null) {

            if (exDirDatiFoto.e()) {
                if (exDirDatiFoto.a(257)) {
                    try {
                        return exDirDatiFoto.b(257);
                    } catch (e_2 ex) {
                        StringWriter str1 = new StringWriter();
                        ex.printStackTrace(new PrintWriter(str1));
                        ImageUtils.logError(log, ExifHelper.class.getName(), null,
                                str1.toString());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rewrites the orientation in place in the file. An IOException is only logged, so the caller
     * cannot tell whether the value was saved.
     */
    public static void setOrientation(File file, int orientation) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException ex) {
            StringWriter str1 = new StringWriter();
            ex.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null,
                    str1.toString());
        }
    }

    /**
     * Always returns a new ExifData, whose fields keep their defaults when no parser applies or
     * parsing fails. The display strings carry a trailing space, and writeExifInfo trims it before
     * parsing numbers.
     */
    public static ExifData readExifInfo(File file) {
        ExifData exifData = new ExifData();
        d_2 exInfo = null;

        // ".TIFF".toLowerCase() is ".tiff", so only those two spellings match here; a mixed-case
        // ".Tiff" does not.
        if (ImageUtils.hasExtension(file.getName(), 2) || file.getName().endsWith(".TIFF") || file.getName().endsWith(".TIFF".toLowerCase())) {
            exInfo = loadMetadata(file);
        }

        // This runs after the check above, so if both match, parseMetadata's result replaces
        // loadMetadata's.
        if (ImageUtils.hasExtension(file.getName(), 3)) {
            exInfo = parseMetadata(file);
        }

        ExifInterface exif = null;
        Date shootingDate = null;
        String imageModel = "";
        String imageBrand = "";
        double exposureTime = 0.0;
        String exposureTimeString = "";
        double aperture = 0.0;
        String apertureString = "";
        String isoString = "";
        String focalLengthString = "";
        int imageWidth = 0;
        int imageHeight = 0;
        String whiteBalance = "";
        String colorSpace = "";
        String photographer = "";
        String colopyright = "";
        String dateTimeOriginal = null;
        String exposureMode = "";


        // ExifInterface is opened for every file but consulted only inside the exInfo != null
        // block below, as a fallback when the bundled parser lacks a value.
        try {
            exif = new ExifInterface(file.getAbsolutePath());
        } catch (IOException e) {
            Log.e("ERROR", "EXIF IOException: " + e.getMessage());
            e.printStackTrace();
        }

        if (exInfo != null) {

            com.c.c.b.h exDirEXIF = (com.c.c.b.h) exInfo.b(com.c.c.b.h.class);
            com.c.c.b.m exDirIFDEXIF = (com.c.c.b.m) exInfo.b(com.c.c.b.m.class);
            com.c.c.b.b exDirInterop = (com.c.c.b.b) exInfo.b(com.c.c.b.b.class);

            new com.c.c.b.l(exDirIFDEXIF);
            new com.c.c.b.a_2(exDirInterop);

            if (exDirEXIF != null && exDirEXIF.a(272)) {
                imageModel = exDirEXIF.l(272);
            }

            if (exDirInterop != null && exDirInterop.a(149)) {
                imageBrand = exDirInterop.o(149);
            }

            try {

                // The bundled parser's value wins; ExifInterface is tried only while exposureTime
                // is still 0.
                if (exDirIFDEXIF != null && exDirIFDEXIF.a(33434)) {
                    exposureTime = exDirIFDEXIF.g(33434);
                }
                try {
                    if (exposureTime == 0 && exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
                        exposureTime = Double.parseDouble(exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
                    }
                } catch (NumberFormatException ne) {
                    Log.d("**************** INFO ", "EXIF TIME: " + ne.getMessage());
                }
                if (exposureTime != 0) {
                    Log.d("**************** INFO ", "EXIF TIME: " + exposureTime);
                    // The raw decimal, e.g. "0.004", is kept apart from the label because
                    // writeExifInfo parses it back with Double.parseDouble.
                    exifData.exposureTime = String.valueOf(exposureTime);
                    // Worked examples: 0.004 gives "1/250 s", and 0.3 gives 1/3.33 rounded, "1/3
                    // s". 2.5 truncates to "2 s". 125 gives 2 minutes and 5 seconds, "2 m5 s",
                    // with no space after "m".
                    if (exposureTime < 1) {
                        exposureTimeString = "1/"
                                + String.valueOf((int) Math
                                .round((1 / exposureTime))) + " s";
                    } else if (exposureTime <= 60) {
                        exposureTimeString = String.valueOf((int) exposureTime)
                                + " s";
                    } else {
                        int minutes = (int) (exposureTime / 60);
                        int seconds = (int) (exposureTime - (minutes * 60));
                        exposureTimeString = String.valueOf(minutes) + " m"
                                + String.valueOf(seconds) + " s";
                    }

                }

                // Aperture, ISO, focal length, size, white balance, exposure mode and color space
                // are all skipped when this directory is absent, even if ExifInterface has them.
                if (exDirIFDEXIF != null) {
                    // This is a default-locale formatter, so 2.8 may show as "F 2,8" in the label
                    // while fNumber keeps "2.8" for parsing.
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    if (exDirIFDEXIF.a(33437)) {
                        aperture = exDirIFDEXIF.g(33437);
                        exifData.fNumber = String.valueOf(aperture);
                        apertureString = "F " + numberFormat.format(aperture);
                    } else {
                        try {
                            if (exif.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
                                aperture = Double.parseDouble(exif.getAttribute(ExifInterface.TAG_F_NUMBER));
                                exifData.fNumber = String.valueOf(aperture);
                                apertureString = "F " + numberFormat.format(aperture);
                            }
                        } catch (NumberFormatException ne) {
                            Log.d("**************** INFO ", "EXIF APERTURE: " + ne.getMessage());
                        }
                    }

                    if (exDirIFDEXIF.a(34855)) {
                        isoString = exDirIFDEXIF
                                .o(34855);
                    } else {
                        if (exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
                            isoString = String.valueOf(exif
                                    .getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
                        }
                    }

                    if (exDirIFDEXIF.a(37386)) {
                        exifData.focalLengthValue = String.valueOf(exDirIFDEXIF
                                .g(37386));
                        focalLengthString = exDirIFDEXIF
                                .o(37386);
                    } else {
                        // focalLengthValue is set only for a non-zero value. The label below is
                        // always set in this branch, giving "0.0 mm" when ExifInterface has no
                        // value.
                        if (exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH,
                                0) != 0) {
                            exifData.focalLengthValue = String
                                    .valueOf(exif.getAttributeDouble(
                                            ExifInterface.TAG_FOCAL_LENGTH, 0));
                        }
                        focalLengthString = String
                                .valueOf(exif.getAttributeDouble(
                                        ExifInterface.TAG_FOCAL_LENGTH, 0)
                                        + " mm");
                    }

                    if (exDirIFDEXIF.a(
                            40962)) {
                        imageWidth = exDirIFDEXIF
                                .b(40962);
                    }
                    if (exDirIFDEXIF.a(
                            40963)) {
                        imageHeight = exDirIFDEXIF
                                .b(40963);
                    }

                    // Fall back to the Android EXIF reader when the size is missing
                    if ((imageWidth == 0 || imageHeight == 0) && exif != null) {
                        // If either dimension is zero, both are replaced with ExifInterface's
                        // values, which default to 0.
                        imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH,
                                0);
                        imageHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH,
                                0);
                    }
                    if (exDirIFDEXIF.a(
                            41987)) {
                        whiteBalance = exDirIFDEXIF
                                .l(41987);
                    }
                    if (exDirIFDEXIF.a(41986)) {
                        exposureMode = exDirIFDEXIF
                                .l(41986);
                    }
                    if (exDirIFDEXIF.a(40961)) {
                        colorSpace = exDirIFDEXIF
                                .l(40961);
                    }
                }

                // The Date from d() is preferred. The raw string of tag 306 is kept only when d()
                // gives null, so the date can still be shown unparsed.
                if (exDirEXIF != null) {
                    if (exDirEXIF.a(306)) {
                        shootingDate = exDirEXIF.d();
                        if (shootingDate == null) {
                            dateTimeOriginal = exDirEXIF
                                    .l(306);
                        }
                    }
                    if (exDirEXIF.a(33432)) {
                        colopyright = exDirEXIF.l(33432);
                    }
                }

                // This is the raw-string fallback chain for the date, tried only while no Date was
                // parsed: tag 306 first, then tag 36867 here, then ExifInterface's TAG_DATETIME.
                if (shootingDate == null && exDirIFDEXIF != null) {
                    if (dateTimeOriginal == null || dateTimeOriginal.equals("")) {
                        if (exDirIFDEXIF.a(36867)) {
                            dateTimeOriginal = exDirIFDEXIF
                                    .l(36867);
                        }
                    }
                }

                if (shootingDate == null && exif != null) {
                    if (dateTimeOriginal == null || dateTimeOriginal.equals("")) {
                        dateTimeOriginal = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    }
                }

                if (exDirInterop != null) {
                    if (exDirInterop.a(9)) {
                        photographer = exDirInterop
                                .l(9);
                    }
                }

                // The value from exDirIFDEXIF is used only when exDirInterop gave none.
                if ((photographer == null || photographer.equals(""))
                        && exDirIFDEXIF != null) {
                    if (exDirIFDEXIF.a(
                            42032)) {
                        photographer = exDirIFDEXIF
                                .o(42032);
                    }
                }

            } catch (e_2 mde) {
                // One read failure skips every later field in the try, while values already read
                // are kept.
                StringWriter str1 = new StringWriter();
                mde.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            }

            // Each field is copied only when non-empty, so the ExifData defaults survive for
            // missing values.
            if (imageModel != null && !imageModel.equals("")) {
                exifData.model = imageModel + " ";
            }

            if (imageBrand != null && !imageBrand.equals("")) {
                exifData.make = imageBrand + " ";
            }

            if (exposureTimeString != null && !exposureTimeString.equals("")) {
                exifData.exposureTimeLabel = exposureTimeString + " ";
            }

            if (apertureString != null && !apertureString.equals("")) {
                exifData.fNumberLabel = apertureString + " ";
            }

            if (isoString != null && !isoString.equals("")) {
                exifData.isoSpeed = isoString + " ";
            }

            if (focalLengthString != null && !focalLengthString.equals("")) {
                exifData.focalLength = focalLengthString + " ";
            }

            // Set only when both dimensions are non-zero, e.g. "6000 x 4000".
            if (imageWidth != 0 && imageHeight != 0) {
                exifData.imageSize = String.valueOf(imageWidth) + " x "
                        + String.valueOf(imageHeight);
            }

            if (shootingDate != null) {
                // Both parts use the default time zone and short locale styles. The resulting
                // text, e.g. "3/12/21 2:05 PM", depends on the device locale and is display text,
                // not an EXIF date string.
                DateFormat df = SimpleDateFormat
                        .getDateInstance(
                                DateFormat.SHORT);
                df.setTimeZone(TimeZone.getDefault());
                exifData.dateTime = df.format(shootingDate) + " "
                        + SimpleDateFormat.getTimeInstance(
                        DateFormat.SHORT).format(shootingDate);
            } else if (dateTimeOriginal != null && !dateTimeOriginal.equals("")) {
                exifData.dateTime = dateTimeOriginal;
            }

            if (whiteBalance != null && !whiteBalance.equals("")) {
                exifData.whiteBalance = whiteBalance;
            }

            if (colorSpace != null && !colorSpace.equals("")) {
                exifData.colorSpace = colorSpace;
            }

            if (photographer != null && !photographer.equals("")) {
                exifData.cameraOwner = photographer;
            }

            if (colopyright != null && !colopyright.equals("")) {
                exifData.copyright = colopyright;
            }

            if (exposureMode != null && !exposureMode.equals("")) {
                exifData.exposureMode = exposureMode;
            }


        }
        return exifData;
    }

    /**
     * Null when the file is missing or reading throws IOException.
     */
    public static d_2 loadMetadata(File file) {
        d_2 exInfo = null;
        if (file.exists()) {
            try {
                exInfo = com.c.a.b.a_2
                        .a(file);
            } catch (IOException ex) {
                StringWriter str1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            }
        }
        return exInfo;
    }

    /**
     * Writing takes two passes. First ExifInterface rewrites the file in place. Then, for
     * ".JPG"/".jpg" names only, the bundled writer copies it with extra tags into "<path>.tmp" and
     * swaps that in. The second pass reads the file after the first save, so it sees those
     * changes.
     */
    public static void writeExifInfo(File file, ExifData exifData) {
        String imageFileName = file.getAbsolutePath();
        String tempFileName = imageFileName + ".tmp";
        ExifInterface exif = null;
        j exposureTimeTag = null;
        j fNumberTag = null;
        j imageModelTag = null;
        j dateTimeOriginalTag = null;
        j isoSpeedTag = null;
        j focalLengthTag = null;
        j imageBrandTag = null;
        j ownerNameTag = null;
        j copyrightTag = null;
        j colorSpaceTag = null;
        File tempFile = new File(tempFileName);
        try {
            exif = new ExifInterface(file.getAbsolutePath());

            if (exifData.dateTime == null || exifData.dateTime.equals("-")) {
            } else {
                exif.setAttribute(ExifInterface.TAG_DATETIME, exifData.dateTime);
            }

            if (exifData.model == null || exifData.model.equals("-")) {
            } else {
                exif.setAttribute(ExifInterface.TAG_MODEL, exifData.model);
            }

            if (exifData.focalLength == null || exifData.focalLength.equals("-")) {
            } else {
                exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, exifData.focalLength);
            }

            if (exifData.exposureTime == null || exifData.exposureTime.equals("")) {
            } else {
                exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exifData.exposureTime);
            }

            if (exifData.fNumber == null || exifData.fNumber.equals("")) {
            } else {
                exif.setAttribute(ExifInterface.TAG_F_NUMBER, exifData.fNumber);
            }

            if (exifData.isoSpeed == null || exifData.isoSpeed.equals("-")) {
            } else {
                exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, exifData.isoSpeed);
            }

            exif.saveAttributes();

        } catch (IOException e) {
            StringWriter str1 = new StringWriter();
            e.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        }

        m jpegMetadata = null;
        try {
            org.a.b.b.b.l metadataTiff = null;
            // Existing metadata is read only for JPG names; other files start from an empty m
            // below.
            if (file.getAbsolutePath().endsWith(".JPG") || file.getAbsolutePath().endsWith(".JPG".toLowerCase())) {
                c fileSource = new c(file);
                b_2 metadata = (b_2) f.a(fileSource).a(fileSource, null);
                if (metadata != null) {
                    metadataTiff = metadata.a;
                    if (metadataTiff != null)
                        jpegMetadata = metadataTiff.b();
                }
            }

            if (jpegMetadata == null){
                // 73 is 'I', the Intel (little-endian) byte order
                jpegMetadata = new m(metadataTiff == null ? 73 : metadataTiff.b.a.a);
            }

            // Any NumberFormatException here ends the block, so tags after the failing one are not
            // created; the order of these steps matters.
            if (exifData.exposureTime == null || exifData.exposureTime.equals("")) {
            } else {
                exposureTimeTag = j.a(i.bF, jpegMetadata.a, Double.parseDouble(exifData.exposureTime.trim()));
            }

            if (exifData.fNumber == null || exifData.fNumber.equals("")) {
            } else {
                fNumberTag = j.a(i.bG, jpegMetadata.a, Double.parseDouble(exifData.fNumber.trim()));
            }

            if (exifData.model == null || exifData.model.equals("-")) {
            } else {
                imageModelTag = j.a(i.D, jpegMetadata.a, exifData.model);
            }

            if (exifData.dateTime == null || exifData.dateTime.equals("-")) {
            } else {
                dateTimeOriginalTag = j.a(i.cJ, jpegMetadata.a, exifData.dateTime);
            }

            if (exifData.isoSpeed == null || exifData.isoSpeed.equals("-")) {
            } else {
                // trim() strips the trailing space readExifInfo appends to isoSpeed, e.g. "200 "
                // parses as 200.
                isoSpeedTag = j.a(i.cy, jpegMetadata.a, Integer.parseInt(exifData.isoSpeed.trim()));
            }

            // The numeric focalLengthValue is written, not the "50.0 mm " label; the label only
            // gates the write.
            if (exifData.focalLengthValue == null || exifData.focalLength == null || exifData.focalLength.equals("-")) {
            } else {
                focalLengthTag = j.a(i.cV, jpegMetadata.a, Double.parseDouble(exifData.focalLengthValue.trim()));
            }

            if (exifData.make == null || exifData.make.equals("-")) {
            } else {
                imageBrandTag = j.a(i.fD, jpegMetadata.a, exifData.make);
            }

            if (exifData.cameraOwner == null || exifData.cameraOwner.equals("")) {
            } else {
                ownerNameTag = j.a(i.fB, jpegMetadata.a, exifData.cameraOwner);
            }

            if (exifData.copyright == null || exifData.copyright.equals("")) {
            } else {
                copyrightTag = j.a(i.bE, jpegMetadata.a, exifData.copyright);
            }

            if (exifData.colorSpace == null || exifData.colorSpace.equals("")) {
            } else {
                // Parsed without trim, so colorSpace must hold a bare integer string.
                colorSpaceTag = j.a(i.dw, jpegMetadata.a, Integer.parseInt(exifData.colorSpace));
            }

        } catch (NumberFormatException e) {
            StringWriter str1 = new StringWriter();
            e.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        } catch (e ex) {
            StringWriter str1 = new StringWriter();
            ex.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        } catch (d imageEx) {
            StringWriter str1 = new StringWriter();
            imageEx.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        } catch (IOException ex) {
            StringWriter str1 = new StringWriter();
            ex.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        }

        h exifDirectory;
        try {
            // Make sure the root directory exists before looking up the EXIF one
            if (jpegMetadata.a(0) == null) {
                jpegMetadata.a(new h(0));
            }
            exifDirectory = jpegMetadata.a(-2);
            if (exifDirectory == null){
                exifDirectory = jpegMetadata.a();
            }
        } catch (e exif_e) {
            StringWriter str1 = new StringWriter();
            exif_e.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
            exifDirectory = null;
        }

        // Only tags built above are added; each null one is skipped.
        if (exposureTimeTag != null) {
            exifDirectory.a(exposureTimeTag);
        }
        if (fNumberTag != null) {
            exifDirectory.a(fNumberTag);
        }
        if (imageModelTag != null) {
            exifDirectory.a(imageModelTag);
        }
        if (dateTimeOriginalTag != null) {
            exifDirectory.a(dateTimeOriginalTag);
        }
        if (isoSpeedTag != null) {
            exifDirectory.a(isoSpeedTag);
        }
        if (focalLengthTag != null) {
            exifDirectory.a(focalLengthTag);
        }
        if (imageBrandTag != null) {
            exifDirectory.a(imageBrandTag);
        }
        if (ownerNameTag != null) {
            exifDirectory.a(ownerNameTag);
        }
        if (copyrightTag != null) {
            exifDirectory.a(copyrightTag);
        }
        if (colorSpaceTag != null) {
            exifDirectory.a(colorSpaceTag);
        }

        if (file.getAbsolutePath().endsWith(".JPG")
                || file.getAbsolutePath().endsWith(".JPG".toLowerCase())) {

            OutputStream os;
            try {
                // FileOutputStream truncates an existing ".tmp" file of the same name.
                os = new BufferedOutputStream(new FileOutputStream(tempFile));
            } catch (FileNotFoundException ex) {
                os = null;
                StringWriter str1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            }
            try {
                new org.a.b.b.a.a.a_2().a(
                        new c(file), os, jpegMetadata);
            } catch (d tie) {
                StringWriter str1 = new StringWriter();
                tie.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            } catch (e ime) {
                StringWriter str1 = new StringWriter();
                ime.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            } catch (IOException ex) {
                StringWriter str1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            }
            try {
                // Closing flushes the buffered output, which must happen before the rename below.
                os.close();
            } catch (IOException ex) {
                StringWriter str1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            }
            // Replace the original with the rewritten copy
            if (file.delete()) {
                tempFile.renameTo(file);
            }
        }
    }

    /**
     * Parses JPEG segments into a new d_2. Returns null when the file is missing or when reading
     * fails with IOException or com.c.a.a_2.
     */
    public static d_2 parseMetadata(File imageFile) {
        if (imageFile.exists()) {
            try {

                b dt = new com.c.a.a.c(imageFile).a;
                d_2 exInfo = new d_2();
                // Start-of-frame markers 0xC0..0xCF, except 0xC4 and 0xCC
                for (byte i = 0; i < 16; i++) {

                    if (i == 4 || i == 12) {
                        continue;
                    }
                    // (byte)(i - 64) maps i = 0 to -64, which is 0xC0, and i = 15 to -49, which is
                    // 0xCF.
                    byte[] segmentBytes = dt
                            .a((byte) (i - 64));
                    if (segmentBytes != null) {
                        com.c.c.f.f exDatiTecnici = ((com.c.c.f.f) exInfo
                                .a(com.c.c.f.f.class));
                        // Records which index matched, e.g. 2 for 0xC2. Because of the break
                        // below, only the first present marker is parsed.
                        exDatiTecnici.a(-3, i);
                        new g();
                        com.c.b.b fbr = new com.c.b.c(
                                segmentBytes);
                        com.c.c.f.f exDirDatiTecnici = ((com.c.c.f.f) exInfo
                                .a(com.c.c.f.f.class));
                        try {
                            // Offsets: one value read by a() at 0, then c() values at 1 and 3,
                            // each advancing by 2, then the component count at 5. After that come
                            // three a() reads per component, stored under keys 6 upward; three
                            // components span offsets 6 to 14.
                            int length = 0;
                            short precision = fbr.a(length);
                            exDirDatiTecnici.a(0, precision);
                            length++;
                            exDirDatiTecnici.a(1,
                                    fbr.c(length));
                            length += 2;
                            exDirDatiTecnici.a(3,
                                    fbr.c(length));
                            length += 2;
                            short componentsInFrame = fbr.a(length);
                            exDirDatiTecnici.a(5,
                                    componentsInFrame);
                            length += 1;
                            for (int byte_index = 0; byte_index < componentsInFrame; byte_index++) {
                                short componentId = fbr.a(length);
                                length++;
                                short samplingFactorByte = fbr.a(length);
                                length++;
                                short qTableNumber = fbr.a(length);
                                length++;
                                exDirDatiTecnici.a(byte_index + 6, new com.c.c.f.d(
                                        componentId, samplingFactorByte,
                                        qTableNumber));
                            }
                        } catch (com.c.b.a_2 ex1) {
                            exDirDatiTecnici.a(ex1.getMessage());
                        }
                        break;
                    }
                }
                // Comment segment (0xFE)
                byte[] iptcBytes = dt
                        .a((byte) -2);
                if (iptcBytes != null) {
                    new com.c.c.f.c();
                    com.c.b.b fbr = new com.c.b.c(
                            iptcBytes);
                    com.c.c.f.b exDirCommenti = (com.c.c.f.b) exInfo.a(com.c.c.f.b.class);
                    try {
                        exDirCommenti.a(0,
                                fbr.b(0, (int) fbr.a()));
                    } catch (com.c.b.a_2 ex1) {
                        exDirCommenti
                                .a("Exception reading JPEG comment string");
                    }
                }

                // (byte) -32 is 0xE0. Only segments whose first four bytes read "JFIF" are parsed,
                // and the length > 3 guard keeps that read in bounds.
                Iterable<byte[]> jfifMeta = (Iterable<byte[]>) dt
                        .b((byte) -32);
                for (byte[] jfifSegments : jfifMeta) {
                    if (jfifSegments.length <= 3
                            || !new String(jfifSegments, 0, 4).equals("JFIF")) {
                        continue;
                    }
                    new com.c.c.e.c();
                    com.c.b.b fbr = new com.c.b.c(
                            jfifSegments);
                    com.c.c.e.b exDirJFIF = (com.c.c.e.b) exInfo.a(com.c.c.e.b.class);

                    try {
                        exDirJFIF.a(5,
                                fbr.c(5));
                        exDirJFIF.a(7,
                                fbr.a(7));
                        exDirJFIF.a(8,
                                fbr.c(8));
                        exDirJFIF.a(10,
                                fbr.c(10));
                    } catch (com.c.b.a_2 ex1) {
                        exDirJFIF.a(ex1.getMessage());
                    }
                }

                // (byte) -31 is 0xE1. Each segment is checked both as EXIF and against the
                // 28-character namespace prefix, independently of each other.
                Iterable<byte[]> exifList = (Iterable<byte[]>) dt
                        .b((byte) -31);
                for (byte[] exifMeta : exifList) {
                    // A case-insensitive "EXIF" match lets a segment in, and the exact "Exif\0\0"
                    // check then decides. Parsing starts at offset 6, after those six bytes.
                    if (exifMeta.length > 3 && "EXIF".equalsIgnoreCase(new String(exifMeta, 0, 4))) {
                        k eer = new k();
                        com.c.b.b fbr = new com.c.b.c(exifMeta);
                        com.c.c.b.m exDirAppList = (com.c.c.b.m) exInfo.a(com.c.c.b.m.class);
                        // Segments of 14 bytes or fewer are recorded as errors on the directory
                        // instead of being parsed.
                        if (fbr.a() <= 14) {
                            exDirAppList.a("Exif data segment must contain at least 14 bytes");
                        } else {
                            try {
                                if (!fbr.b(0, 6).equals("Exif\0\0")) {
                                    exDirAppList.a("Exif data segment doesn't begin with 'Exif'");
                                } else {
                                    eer.a(exInfo,
                                            (com.c.c.b.h) exInfo
                                                    .a(com.c.c.b.h.class),
                                            6, fbr);
                                }
                            } catch (com.c.b.a_2 ex1) {
                                exDirAppList.a("Exif data segment ended prematurely");
                            }
                        }
                    }
                    if (exifMeta.length > 27 && "http://ns.adobe.com/xap/1.0/".equalsIgnoreCase(new String(exifMeta, 0, 28))) {
                        com.c.c.h.c reader = new com.c.c.h.c();
                        com.c.b.b fbr = new com.c.b.c(exifMeta);
                        reader.a(fbr, exInfo);
                    }
                }

                // (byte) -30 is 0xE2. Matched segments are parsed from offset 14 on, past the
                // 11-character "ICC_PROFILE" prefix and the bytes that follow it.
                Iterable<byte[]> icc_profile = (Iterable<byte[]>) dt
                        .b((byte) -30);

                for (byte[] icc_profile_app : icc_profile) {
                    if (icc_profile_app.length > 10 && new String(icc_profile_app, 0, 11).equalsIgnoreCase("ICC_PROFILE")) {
                        byte[] iccProfileSegmentBytes = new byte[icc_profile_app.length - 14];
                        System.arraycopy(icc_profile_app, 14, iccProfileSegmentBytes, 0, icc_profile_app.length - 14);
                        com.c.c.c.c icc_extractor = new com.c.c.c.c();
                        com.c.b.b fbr_iccprofile = new com.c.b.c(iccProfileSegmentBytes);
                        icc_extractor.a(fbr_iccprofile, exInfo);
                    }
                }

                // (byte) -19 is 0xED. Segments starting with "Photoshop 3.0" go to g.c, and every
                // other segment in this list goes to d.c.
                Iterable<byte[]> iptcList = (Iterable<byte[]>) dt
                        .b((byte) -19);
                for (byte[] iptcApp : iptcList) {

                    if (iptcApp.length > 12 && "Photoshop 3.0".compareTo(new String(iptcApp, 0, 13)) == 0) {
                        com.c.c.g.c meta_extractor = new com.c.c.g.c();
                        com.c.b.b fbr = new com.c.b.c(iptcApp);
                        meta_extractor.a(fbr, exInfo);
                    } else {
                        com.c.c.d.c meta_extractor = new com.c.c.d.c();
                        com.c.b.b fbr = new com.c.b.c(iptcApp);
                        meta_extractor.a(fbr, exInfo);
                    }

                }
                // (byte) -18 is 0xEE. Only segments exactly 12 bytes long that start with "Adobe"
                // are parsed, with values read at offsets 5, 7, 9 and 11.
                Iterable<byte[]> adobeList = (Iterable<byte[]>) dt
                        .b((byte) -18);
                for (byte[] adobeSegments : adobeList) {
                    if (adobeSegments.length == 12 && "Adobe".compareTo(new String(adobeSegments, 0, 5)) == 0) {
                        new com.c.c.a.c();
                        com.c.b.b fbr = new com.c.b.c(adobeSegments);
                        com.c.c.b_2 exDirAppList = exInfo
                                .a(com.c.c.a.b.class);
                        if (fbr.a() != 12) {
                            exDirAppList
                                    .a(String
                                            .format("Adobe JPEG data is expected to be 12 bytes long, not %d.",
                                                    fbr.a()));
                            continue;
                        }
                        try {
                            fbr.a(false);
                            if (!fbr.b(0, 5).equals("Adobe")) {
                                exDirAppList
                                        .a("Invalid Adobe JPEG data header.");
                                continue;
                            }
                            exDirAppList.a(0,
                                    fbr.c(5));
                            exDirAppList.a(
                                    1,
                                    fbr.c(7));
                            exDirAppList.a(
                                    2,
                                    fbr.c(9));
                            exDirAppList.a(
                                    3,
                                    fbr.b(11));
                        } catch (com.c.b.a_2 ex1) {
                            exDirAppList
                                    .a("Exif data segment ended prematurely");
                        }
                    }

                }
                return exInfo;

            } catch (IOException ex) {
                StringWriter str1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
                return null;
            } catch (com.c.a.a_2 ex1) {
                StringWriter str1 = new StringWriter();
                ex1.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            }
        }
        return null;
    }

}
