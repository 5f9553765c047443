/*
 * Pulls camera settings out of image files and writes edited values back. readExifInfo builds a
 * com.drew Metadata tree, through loadMetadata's TIFF reader or parseMetadata's own walk over JPEG
 * segments, and reads it alongside Android's ExifInterface, which serves as a fallback for several
 * fields. It turns the result into display labels and raw strings on an ExifData. writeExifInfo
 * takes such an ExifData back: it first saves six fields in place through ExifInterface, then
 * builds Sanselan TIFF fields and, for JPG names only, rewrites the file losslessly into a .tmp
 * copy that replaces the original. The smaller getters read orientation and the embedded thumbnail
 * from an already parsed Metadata, and every method is static with the logger as the only shared
 * state.
 */
package it.fc.cr2downloaddemo.exif;

import android.media.ExifInterface;
import android.util.Log;

import com.drew.imaging.jpeg.JpegSegmentData;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.metadata.adobe.AdobeJpegDirectory;
import com.drew.metadata.exif.CanonMakernoteDirectory;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.ExifThumbnailDirectory;
import com.drew.metadata.jfif.JfifDirectory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.jpeg.JpegCommentDirectory;
import com.drew.metadata.jpeg.JpegDirectory;
import com.drew.metadata.jpeg.JpegReader;

import it.fc.cr2downloaddemo.model.ExifData;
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

import org.apache.log4j.Logger;
import org.apache.sanselan.common.byteSources.ByteSourceFile;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;

/**
 * Static helpers that read metadata with the bundled parser (Metadata containers) and with Android's
 * ExifInterface, and write it back with both. Failures are logged through ImageUtils.logError and
 * swallowed, so callers get null, ORIENTATION_NORMAL or an empty ExifData instead of an exception.
 */
public class ExifHelper {

    /**
     * Handed to ImageUtils.logError in the catch blocks that call it. Each of those first renders
     * the stack trace into a String through StringWriter and PrintWriter, so the full trace
     * reaches the log as one message.
     */
    private static Logger log = Logger.getLogger(ExifHelper.class);

    /**
     * Returns the thumbnail data of the ExifThumbnailDirectory, and only when hasThumbnailData() is
     * true. A null exInfo, a missing directory or no thumbnail data all give null. A failure of
     * getInt(TAG_THUMBNAIL_COMPRESSION) is only logged, and the data is still returned after it.
     */
    public static byte[] getThumbnail(Metadata exInfo) {
        ExifThumbnailDirectory exDirDatiFoto = null;
        byte[] t = null;
        if (exInfo != null) {
            exDirDatiFoto = exInfo.getDirectory(ExifThumbnailDirectory.class);
        }
        if (exDirDatiFoto != null) {

            if (exDirDatiFoto.hasThumbnailData()) {
                try {
                    exDirDatiFoto.getInt(ExifThumbnailDirectory.TAG_THUMBNAIL_COMPRESSION);
                } catch (MetadataException ex) {
                    StringWriter str1 = new StringWriter();
                    ex.printStackTrace(new PrintWriter(str1));
                    ImageUtils.logError(log, ExifHelper.class.getName(), null,
                            str1.toString());
                }
                t = exDirDatiFoto.getThumbnailData();
            }
        }
        return t;
    }

    /**
     * Only ORIENTATION_NORMAL, ORIENTATION_ROTATE_180, ORIENTATION_ROTATE_90 and ORIENTATION_ROTATE_270
     * come back unchanged. Any other stored value, a missing tag, a null exInfo or a read failure all
     * yield ORIENTATION_NORMAL, so callers can switch on those four values alone.
     */
    public static int getOrientation(Metadata exInfo) {
        com.drew.metadata.exif.ExifIFD0Directory exDirEXIF = null;
        if (exInfo != null) {
            exDirEXIF = exInfo.getDirectory(com.drew.metadata.exif.ExifIFD0Directory.class);
        }
        if (exDirEXIF != null) {
            if (exDirEXIF.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                try {
                    // The stored tag is compared with ExifInterface's constants, which use the
                    // EXIF orientation numbering. A stored 2,
                    // ExifInterface.ORIENTATION_FLIP_HORIZONTAL, matches no case and goes to
                    // default, so it is reported as ORIENTATION_NORMAL and the flip is lost to
                    // callers.
                    switch (exDirEXIF.getInt(ExifIFD0Directory.TAG_ORIENTATION)) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            return ExifInterface.ORIENTATION_NORMAL;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            return ExifInterface.ORIENTATION_ROTATE_180;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            return ExifInterface.ORIENTATION_ROTATE_90;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            return ExifInterface.ORIENTATION_ROTATE_270;
                        default:
                            return ExifInterface.ORIENTATION_NORMAL;
                    }

                } catch (MetadataException ex) {
                    StringWriter str1 = new StringWriter();
                    ex.printStackTrace(new PrintWriter(str1));
                    ImageUtils.logError(log, ExifHelper.class.getName(), null,
                            str1.toString());
                }
            }
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Null, not 0, means unknown. It is returned for a null exInfo, a missing thumbnail directory,
     * no thumbnail data, an absent tag or a failed read. getImageHeight keeps the same rules.
     */
    public static Integer getImageWidth(Metadata exInfo) {
        ExifThumbnailDirectory exDirDatiFoto = null;
        if (exInfo != null) {
            exDirDatiFoto = exInfo.getDirectory(ExifThumbnailDirectory.class);
        }
        if (exDirDatiFoto != null) {
            if (exDirDatiFoto.hasThumbnailData()) {
                // Both hasThumbnailData() and this tag must be present, so a directory that
                // records a width but carries no thumbnail bytes still returns null. The value is
                // the thumbnail's own width from the thumbnail directory, not the full image width
                // that readExifInfo takes from ExifSubIFDDirectory.
                if (exDirDatiFoto.containsTag(ExifThumbnailDirectory.TAG_THUMBNAIL_IMAGE_WIDTH)) {
                    try {
                        return exDirDatiFoto.getInt(ExifThumbnailDirectory.TAG_THUMBNAIL_IMAGE_WIDTH);
                    } catch (MetadataException ex) {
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
     * Same lookup as getImageWidth with TAG_THUMBNAIL_IMAGE_HEIGHT, from the same
     * ExifThumbnailDirectory. Either of the two can still be null on its own when only one of the
     * tags is stored.
     */
    public static Integer getImageHeight(Metadata exInfo) {
        ExifThumbnailDirectory exDirDatiFoto = null;
        if (exInfo != null) {
            exDirDatiFoto = exInfo.getDirectory(ExifThumbnailDirectory.class);
        }
        if (exDirDatiFoto != null) {

            if (exDirDatiFoto.hasThumbnailData()) {
                if (exDirDatiFoto.containsTag(ExifThumbnailDirectory.TAG_THUMBNAIL_IMAGE_HEIGHT)) {
                    try {
                        return exDirDatiFoto.getInt(ExifThumbnailDirectory.TAG_THUMBNAIL_IMAGE_HEIGHT);
                    } catch (MetadataException ex) {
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
     * Writes the orientation into the file in place through ExifInterface. The int is stored as
     * its decimal string, so ORIENTATION_ROTATE_90 goes in as "6", and any int is written as given
     * with no range check. An IOException from opening or saving is logged and the method returns
     * normally.
     */
    public static void setOrientation(File file, int orientation) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file. setAttribute alone changes only ExifInterface's
            // in-memory copy, so without this call the file would stay as it was.
            exif.saveAttributes();
        } catch (IOException ex) {
            StringWriter str1 = new StringWriter();
            ex.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null,
                    str1.toString());
        }
    }

    /**
     * Never returns null. Each ExifData field is filled only when a non-empty value was found, and
     * otherwise keeps what ExifData's constructor set. Values come from the Metadata tree first.
     * ExifInterface is consulted only for exposure time, aperture, ISO, focal length, image size
     * and the date, and only when the tree lacks them.
     */
    public static ExifData readExifInfo(File file) {
        ExifData exifData = new ExifData();
        Metadata exInfo = null;

        // The two tests are independent, so for a name passing both, parseMetadata's result
        // replaces loadMetadata's. The TIFF test accepts ".TIFF" and ".tiff" but not mixed case
        // such as ".Tiff". A name passing neither leaves exInfo null.
        if (ImageUtils.hasExtension(file.getName(), 2) || file.getName().endsWith(".TIFF") || file.getName().endsWith(".TIFF".toLowerCase())) {
            exInfo = loadMetadata(file);
        }

        if (ImageUtils.hasExtension(file.getName(), 3)) {
            exInfo = parseMetadata(file);
        }

        ExifInterface exif = null;
        Date shootingDate = null;
        // An empty string means "not found" for each label here. Labels are copied into exifData
        // only when non-empty, so a field left at "" leaves the matching ExifData field untouched.
        // dateTimeOriginal starts null instead, and the date code below treats null and "" alike.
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
        String copyright = "";
        String dateTimeOriginal = null;
        String exposureMode = "";


        // Opened for every file whatever its type, and independently of exInfo. If opening fails,
        // exif stays null and each ExifInterface fallback below is skipped by its exif != null
        // test.
        try {
            exif = new ExifInterface(file.getAbsolutePath());
        } catch (IOException e) {
            Log.e("ERROR", "EXIF IOException: " + e.getMessage());
            e.printStackTrace();
        }

        // Everything up to the return depends on exInfo. With no Metadata tree the ExifInterface
        // fallbacks are never consulted either, and the ExifData comes back unfilled even when
        // ExifInterface could read the file.
        if (exInfo != null) {

            // Any of the three directories can be null when the file lacks that block; each use
            // below tests for null before reading.
            com.drew.metadata.exif.ExifIFD0Directory exDirEXIF = exInfo.getDirectory(com.drew.metadata.exif.ExifIFD0Directory.class);
            com.drew.metadata.exif.ExifSubIFDDirectory exDirIFDEXIF = exInfo.getDirectory(com.drew.metadata.exif.ExifSubIFDDirectory.class);
            com.drew.metadata.exif.CanonMakernoteDirectory exDirCanon = exInfo.getDirectory(com.drew.metadata.exif.CanonMakernoteDirectory.class);

            new com.drew.metadata.exif.ExifSubIFDDescriptor(exDirIFDEXIF);
            new com.drew.metadata.exif.CanonMakernoteDescriptor(exDirCanon);

            if (exDirEXIF != null && exDirEXIF.containsTag(ExifIFD0Directory.TAG_MODEL)) {
                imageModel = exDirEXIF.getString(ExifIFD0Directory.TAG_MODEL);
            }

            // imageBrand takes the lens model description from CanonMakernoteDirectory, and it
            // ends up in exifData.make. Files without that directory or tag leave it empty.
            if (exDirCanon != null && exDirCanon.containsTag(CanonMakernoteDirectory.TAG_LENS_MODEL)) {
                imageBrand = exDirCanon.getDescription(CanonMakernoteDirectory.TAG_LENS_MODEL);
            }

            // One try covers every read that can throw MetadataException. The first failing
            // getDouble, getInt or getDate skips every read after it. Values gathered before the
            // failure stay and are still copied into exifData after the catch.
            try {

                if (exDirIFDEXIF != null && exDirIFDEXIF.containsTag(ExifSubIFDDirectory.TAG_EXPOSURE_TIME)) {
                    exposureTime = exDirIFDEXIF.getDouble(ExifSubIFDDirectory.TAG_EXPOSURE_TIME);
                }
                try {
                    // ExifInterface is asked only when the directory gave nothing, that is, while
                    // exposureTime is still 0. An attribute that Double.parseDouble cannot read is
                    // logged at debug level and leaves exposureTime at 0, so no label is made.
                    if (exposureTime == 0 && exif != null && exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
                        exposureTime = Double.parseDouble(exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
                    }
                } catch (NumberFormatException ne) {
                    Log.d("**************** INFO ", "EXIF TIME: " + ne.getMessage());
                }
                if (exposureTime != 0) {
                    Log.d("**************** INFO ", "EXIF TIME: " + exposureTime);
                    exifData.exposureTime = String.valueOf(exposureTime);
                    // Under one second the label is the rounded reciprocal. 0.004 gives 1/0.004 =
                    // 250 and "1/250 s", and 0.3 gives round(3.33) = 3 and "1/3 s". Up to 60
                    // seconds the value is truncated, so 2.5 becomes "2 s" and 60 stays "60 s".
                    if (exposureTime < 1) {
                        exposureTimeString = "1/"
                                + String.valueOf((int) Math
                                .round((1 / exposureTime))) + " s";
                    } else if (exposureTime <= 60) {
                        exposureTimeString = String.valueOf((int) exposureTime)
                                + " s";
                    } else {
                        // Past a minute the value splits into whole minutes and truncated seconds.
                        // 125.7 gives minutes 2 and seconds (int)(125.7 - 120) = 5, labelled "2 m5
                        // s" with no space after the m.
                        int minutes = (int) (exposureTime / 60);
                        int seconds = (int) (exposureTime - (minutes * 60));
                        exposureTimeString = String.valueOf(minutes) + " m"
                                + String.valueOf(seconds) + " s";
                    }

                }

                // The aperture, ISO, focal length, size, white balance, exposure mode and colour
                // space reads all sit inside this check. When the file has no ExifSubIFDDirectory
                // none of them is read, and their ExifInterface fallbacks are not tried either.
                if (exDirIFDEXIF != null) {
                    // NumberFormat.getInstance() follows the default locale. An aperture of 2.8 is
                    // labelled "F 2.8" under an English locale and "F 2,8" under an Italian one,
                    // while exifData.fNumber keeps String.valueOf's "2.8" for writing back.
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    if (exDirIFDEXIF.containsTag(ExifSubIFDDirectory.TAG_FNUMBER)) {
                        aperture = exDirIFDEXIF.getDouble(ExifSubIFDDirectory.TAG_FNUMBER);
                        exifData.fNumber = String.valueOf(aperture);
                        apertureString = "F " + numberFormat.format(aperture);
                    } else {
                        try {
                            if (exif != null && exif.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
                                aperture = Double.parseDouble(exif.getAttribute(ExifInterface.TAG_F_NUMBER));
                                exifData.fNumber = String.valueOf(aperture);
                                apertureString = "F " + numberFormat.format(aperture);
                            }
                        } catch (NumberFormatException ne) {
                            Log.d("**************** INFO ", "EXIF APERTURE: " + ne.getMessage());
                        }
                    }

                    // The directory's ISO comes through getDescription, the library's display
                    // form, while the fallback copies ExifInterface's raw attribute string.
                    if (exDirIFDEXIF.containsTag(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT)) {
                        isoString = exDirIFDEXIF
                                .getDescription(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT);
                    } else {
                        if (exif != null && exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
                            isoString = String.valueOf(exif
                                    .getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
                        }
                    }

                    // focalLengthValue keeps the plain number for writing back, and
                    // focalLengthString keeps the library's description for display.
                    if (exDirIFDEXIF.containsTag(ExifSubIFDDirectory.TAG_FOCAL_LENGTH)) {
                        exifData.focalLengthValue = String.valueOf(exDirIFDEXIF
                                .getDouble(ExifSubIFDDirectory.TAG_FOCAL_LENGTH));
                        focalLengthString = exDirIFDEXIF
                                .getDescription(ExifSubIFDDirectory.TAG_FOCAL_LENGTH);
                    } else if (exif != null) {
                        // In this fallback the value is set only when non-zero, but the label is
                        // set in every case. A file with no focal length in ExifInterface gets
                        // focalLengthString "0.0 mm", which is non-empty and so reaches
                        // exifData.focalLength.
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

                    if (exDirIFDEXIF.containsTag(
                            ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH)) {
                        // Width and height are read separately, so either can be missing on its
                        // own.
                        imageWidth = exDirIFDEXIF
                                .getInt(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH);
                    }
                    if (exDirIFDEXIF.containsTag(
                            ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT)) {
                        imageHeight = exDirIFDEXIF
                                .getInt(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT);
                    }

                    // Fall back to the Android EXIF reader when the size is missing
                    if ((imageWidth == 0 || imageHeight == 0) && exif != null) {
                        // Both values are replaced together, even one that was found. A width of
                        // 6000 with no height switches to ExifInterface for both. If ExifInterface
                        // lacks them too, both become 0 and no image size is set below.
                        imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH,
                                0);
                        imageHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH,
                                0);
                    }
                    if (exDirIFDEXIF.containsTag(
                            ExifSubIFDDirectory.TAG_WHITE_BALANCE_MODE)) {
                        // getString gives the stored value as text rather than getDescription's
                        // wording, so whiteBalance, exposureMode and colorSpace keep the tag's raw
                        // form. writeExifInfo later hands colorSpace to Integer.parseInt.
                        whiteBalance = exDirIFDEXIF
                                .getString(ExifSubIFDDirectory.TAG_WHITE_BALANCE_MODE);
                    }
                    if (exDirIFDEXIF.containsTag(ExifSubIFDDirectory.TAG_EXPOSURE_MODE)) {
                        exposureMode = exDirIFDEXIF
                                .getString(ExifSubIFDDirectory.TAG_EXPOSURE_MODE);
                    }
                    if (exDirIFDEXIF.containsTag(ExifSubIFDDirectory.TAG_COLOR_SPACE)) {
                        colorSpace = exDirIFDEXIF
                                .getString(ExifSubIFDDirectory.TAG_COLOR_SPACE);
                    }
                }

                // The Date from getDate(TAG_DATETIME) is preferred. Its raw string is kept only when
                // getDate(TAG_DATETIME) gives null, so the date can still be shown unparsed.
                if (exDirEXIF != null) {
                    if (exDirEXIF.containsTag(ExifIFD0Directory.TAG_DATETIME)) {
                        shootingDate = exDirEXIF.getDate(ExifIFD0Directory.TAG_DATETIME);
                        if (shootingDate == null) {
                            dateTimeOriginal = exDirEXIF
                                    .getString(ExifIFD0Directory.TAG_DATETIME);
                        }
                    }
                    if (exDirEXIF.containsTag(ExifIFD0Directory.TAG_COPYRIGHT)) {
                        copyright = exDirEXIF.getString(ExifIFD0Directory.TAG_COPYRIGHT);
                    }
                }

                // This is the raw-string fallback chain for the date, tried only while no Date was parsed:
                // TAG_DATETIME first, then TAG_DATETIME_ORIGINAL here, then ExifInterface's TAG_DATETIME.
                if (shootingDate == null && exDirIFDEXIF != null) {
                    if (dateTimeOriginal == null || dateTimeOriginal.equals("")) {
                        if (exDirIFDEXIF.containsTag(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL)) {
                            dateTimeOriginal = exDirIFDEXIF
                                    .getString(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);
                        }
                    }
                }

                if (shootingDate == null && exif != null) {
                    if (dateTimeOriginal == null || dateTimeOriginal.equals("")) {
                        // getAttribute returns null when ExifInterface has no date. That leaves
                        // dateTimeOriginal null, and no date is set in exifData.
                        dateTimeOriginal = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    }
                }

                if (exDirCanon != null) {
                    if (exDirCanon.containsTag(CanonMakernoteDirectory.TAG_CANON_OWNER_NAME)) {
                        photographer = exDirCanon
                                .getString(CanonMakernoteDirectory.TAG_CANON_OWNER_NAME);
                    }
                }

                // The value from exDirIFDEXIF is used only when exDirCanon gave none.
                if ((photographer == null || photographer.equals(""))
                        && exDirIFDEXIF != null) {
                    if (exDirIFDEXIF.containsTag(
                            ExifSubIFDDirectory.TAG_CAMERA_OWNER_NAME)) {
                        photographer = exDirIFDEXIF
                                .getDescription(ExifSubIFDDirectory.TAG_CAMERA_OWNER_NAME);
                    }
                }

            } catch (MetadataException mde) {
                // The exception is logged and swallowed. The copying below still runs with
                // whatever the try block had gathered.
                StringWriter str1 = new StringWriter();
                mde.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            }

            // Each label gets one trailing space, so a model "Model A" is stored as "Model A ".
            // writeExifInfo passes model and make to the file unchanged, space included, and trims
            // only the strings it parses as numbers.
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

            // Set only when both are non-zero, with width first: 5616 and 3744 give "5616 x 3744".
            if (imageWidth != 0 && imageHeight != 0) {
                exifData.imageSize = String.valueOf(imageWidth) + " x "
                        + String.valueOf(imageHeight);
            }

            if (shootingDate != null) {
                // A parsed Date is shown in the default locale's short date and short time
                // formats, joined by a space. dateTimeValue gets the raw TAG_DATETIME string
                // again, which is present here because shootingDate is only ever set from that
                // tag. writeExifInfo therefore writes back the original text, not the localized
                // label.
                DateFormat df = SimpleDateFormat
                        .getDateInstance(
                                DateFormat.SHORT);
                df.setTimeZone(TimeZone.getDefault());
                exifData.dateTime = df.format(shootingDate) + " "
                        + SimpleDateFormat.getTimeInstance(
                        DateFormat.SHORT).format(shootingDate);
                exifData.dateTimeValue = exDirEXIF.getString(ExifIFD0Directory.TAG_DATETIME);
            } else if (dateTimeOriginal != null && !dateTimeOriginal.equals("")) {
                // Without a parsed Date, the raw string from the fallback chain serves both as the
                // label and as the value written back.
                exifData.dateTime = dateTimeOriginal;
                exifData.dateTimeValue = dateTimeOriginal;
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

            if (copyright != null && !copyright.equals("")) {
                exifData.copyright = copyright;
            }

            if (exposureMode != null && !exposureMode.equals("")) {
                exifData.exposureMode = exposureMode;
            }


        }
        return exifData;
    }

    /**
     * Reads the whole file with the library's TIFF reader. It returns null for a missing file or
     * for an IOException, which is logged, and readExifInfo then fills nothing.
     */
    public static Metadata loadMetadata(File file) {
        Metadata exInfo = null;
        if (file.exists()) {
            try {
                exInfo = com.drew.imaging.tiff.TiffMetadataReader
                        .readMetadata(file);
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
     * An ASCII field of tagInfo holding value. Sanselan's TiffOutputField.create(TagInfo, int, String)
     * refuses the EXIF string tags, whose data types it does not take for ASCII.
     */
    private static TiffOutputField createAscii(TagInfo tagInfo, int byteOrder, String value) throws ImageWriteException {
        // The string is encoded in the given byte order, and the count passed to the field is the
        // length of those encoded bytes.
        byte[] bytes = TiffConstants.FIELD_TYPE_ASCII.writeData(value, byteOrder);
        return new TiffOutputField(tagInfo, TiffConstants.FIELD_TYPE_ASCII, bytes.length, bytes);
    }

    public static void writeExifInfo(File file, ExifData exifData) {
        String imageFileName = file.getAbsolutePath();
        // The copy sits beside the image with ".tmp" appended, so IMG_0001.JPG gets
        // IMG_0001.JPG.tmp. An existing file of that name is overwritten when the stream opens.
        String tempFileName = imageFileName + ".tmp";
        ExifInterface exif = null;
        TiffOutputField exposureTimeTag = null;
        TiffOutputField fNumberTag = null;
        TiffOutputField imageModelTag = null;
        TiffOutputField dateTimeOriginalTag = null;
        TiffOutputField isoSpeedTag = null;
        TiffOutputField focalLengthTag = null;
        TiffOutputField imageBrandTag = null;
        TiffOutputField ownerNameTag = null;
        TiffOutputField copyrightTag = null;
        TiffOutputField colorSpaceTag = null;
        File tempFile = new File(tempFileName);
        try {
            exif = new ExifInterface(file.getAbsolutePath());

            // Skip rules differ by field. dateTimeValue is skipped only when null; model, ISO and
            // focal length when null or "-"; exposure time and f-number when null or "". So an
            // empty model "" is still written.
            if (exifData.dateTimeValue == null) {
            } else {
                exif.setAttribute(ExifInterface.TAG_DATETIME, exifData.dateTimeValue);
            }

            if (exifData.model == null || exifData.model.equals("-")) {
            } else {
                exif.setAttribute(ExifInterface.TAG_MODEL, exifData.model);
            }

            // Focal length needs both the numeric focalLengthValue and a focalLength label other
            // than "-". The label decides whether the write happens, but the number is what is
            // written.
            if (exifData.focalLengthValue == null || exifData.focalLength == null || exifData.focalLength.equals("-")) {
            } else {
                exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, exifData.focalLengthValue);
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

            // Saves all attributes set above in one rewrite of the file. An IOException from
            // opening or saving is logged below, and the Sanselan pass still runs, reading
            // whatever the file now holds.
            exif.saveAttributes();

        } catch (IOException e) {
            StringWriter str1 = new StringWriter();
            e.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        }

        // Stays null unless the next block produces an output set. A null set ends the method
        // before any Sanselan write.
        TiffOutputSet jpegMetadata = null;
        try {
            org.apache.sanselan.formats.tiff.TiffImageMetadata metadataTiff = null;
            // Existing metadata is read only for JPG names; other files start from an empty set
            // below.
            if (file.getAbsolutePath().endsWith(".JPG") || file.getAbsolutePath().endsWith(".JPG".toLowerCase())) {
                // The public Sanselan.getMetadata(File) in place of private getImageParser + getMetadata
                JpegImageMetadata metadata = (JpegImageMetadata) Sanselan.getMetadata(file);
                // getMetadata gives null when Sanselan finds no metadata, and getExif gives null
                // when there is no EXIF block. In either case jpegMetadata stays null and an empty
                // set is made below.
                if (metadata != null) {
                    metadataTiff = metadata.getExif();
                    if (metadataTiff != null)
                        jpegMetadata = metadataTiff.getOutputSet();
                }
            }

            // For non-JPG names metadataTiff is still null, so the empty set uses
            // BYTE_ORDER_INTEL, the little-endian order. For a JPG whose EXIF gave no output set,
            // the file's own byte order is kept.
            if (jpegMetadata == null){
                // BYTE_ORDER_INTEL is 'I', the Intel (little-endian) byte order
                jpegMetadata = new TiffOutputSet(metadataTiff == null ? TiffConstants.BYTE_ORDER_INTEL : metadataTiff.contents.header.byteOrder);
            }

            if (exifData.exposureTime == null || exifData.exposureTime.equals("")) {
            } else {
                exposureTimeTag = TiffOutputField.create(TiffConstants.EXIF_TAG_EXPOSURE_TIME, jpegMetadata.byteOrder, Double.parseDouble(exifData.exposureTime.trim()));
            }

            if (exifData.fNumber == null || exifData.fNumber.equals("")) {
            } else {
                fNumberTag = TiffOutputField.create(TiffConstants.EXIF_TAG_FNUMBER, jpegMetadata.byteOrder, Double.parseDouble(exifData.fNumber.trim()));
            }

            if (exifData.model == null || exifData.model.equals("-")) {
            } else {
                imageModelTag = createAscii(TiffConstants.EXIF_TAG_MODEL, jpegMetadata.byteOrder, exifData.model);
            }

            if (exifData.dateTimeValue == null) {
            } else {
                // The raw date string goes into EXIF_TAG_CREATE_DATE, taken as is from
                // dateTimeValue without trimming.
                dateTimeOriginalTag = createAscii(TiffConstants.EXIF_TAG_CREATE_DATE, jpegMetadata.byteOrder, exifData.dateTimeValue);
            }

            if (exifData.isoSpeed == null || exifData.isoSpeed.equals("-")) {
            } else {
                // isoSpeed carries readExifInfo's trailing space, which trim removes, so "400 "
                // parses to 400. The ExifInterface pass above wrote "400 " unchanged.
                isoSpeedTag = TiffOutputField.create(TiffConstants.EXIF_TAG_ISO, jpegMetadata.byteOrder, Integer.parseInt(exifData.isoSpeed.trim()));
            }

            if (exifData.focalLengthValue == null || exifData.focalLength == null || exifData.focalLength.equals("-")) {
            } else {
                focalLengthTag = TiffOutputField.create(TiffConstants.EXIF_TAG_FOCAL_LENGTH, jpegMetadata.byteOrder, Double.parseDouble(exifData.focalLengthValue.trim()));
            }

            if (exifData.make == null || exifData.make.equals("-")) {
            } else {
                // make, which readExifInfo fills with the lens model description, is written under
                // the EXIF lens tag.
                imageBrandTag = createAscii(TiffConstants.EXIF_TAG_LENS, jpegMetadata.byteOrder, exifData.make);
            }

            if (exifData.cameraOwner == null || exifData.cameraOwner.equals("")) {
            } else {
                ownerNameTag = createAscii(TiffConstants.EXIF_TAG_OWNER_NAME, jpegMetadata.byteOrder, exifData.cameraOwner);
            }

            if (exifData.copyright == null || exifData.copyright.equals("")) {
            } else {
                copyrightTag = createAscii(TiffConstants.EXIF_TAG_COPYRIGHT, jpegMetadata.byteOrder, exifData.copyright);
            }

            if (exifData.colorSpace == null || exifData.colorSpace.equals("")) {
            } else {
                // colorSpace is parsed without trim, so it must consist of digits alone.
                // readExifInfo stores it without a trailing space, for example "1".
                colorSpaceTag = TiffOutputField.create(TiffConstants.EXIF_TAG_COLOR_SPACE, jpegMetadata.byteOrder, Integer.parseInt(exifData.colorSpace));
            }

        } catch (NumberFormatException e) {
            // Each failure here is logged. jpegMetadata is then null if reading the JPG's metadata
            // failed, or it is a set if a later parse failed, in which case the tags already built
            // are still written.
            StringWriter str1 = new StringWriter();
            e.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        } catch (ImageWriteException ex) {
            StringWriter str1 = new StringWriter();
            ex.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        } catch (ImageReadException imageEx) {
            StringWriter str1 = new StringWriter();
            imageEx.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        } catch (IOException ex) {
            StringWriter str1 = new StringWriter();
            ex.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
        }

        // Metadata that could not be read leaves nothing for the second pass to write to.
        if (jpegMetadata == null) {
            return;
        }

        TiffOutputDirectory exifDirectory;
        try {
            // Make sure the root directory exists before looking up the EXIF one
            if (jpegMetadata.findDirectory(TiffConstants.DIRECTORY_TYPE_ROOT) == null) {
                jpegMetadata.addDirectory(new TiffOutputDirectory(TiffConstants.DIRECTORY_TYPE_ROOT));
            }
            // Tags go into the EXIF sub-directory, which is created when the set has none. That is
            // always the case for the empty set made above for non-JPG names.
            exifDirectory = jpegMetadata.findDirectory(TiffConstants.DIRECTORY_TYPE_EXIF);
            if (exifDirectory == null){
                exifDirectory = jpegMetadata.addExifDirectory();
            }
        } catch (ImageWriteException exif_e) {
            // On failure nothing from the Sanselan pass reaches the file, while the ExifInterface
            // changes from the first pass are already saved.
            StringWriter str1 = new StringWriter();
            exif_e.printStackTrace(new PrintWriter(str1));
            ImageUtils.logError(log, ExifHelper.class.getName(), null, str1.toString());
            exifDirectory = null;
            return;
        }

        // Only tags built above are added; each null one is skipped. A tag already in the EXIF
        // directory (saved by ExifInterface above, or copied with a full-size JPG) is replaced, as a
        // tag twice fails the write.
        if (exposureTimeTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_EXPOSURE_TIME);
            exifDirectory.add(exposureTimeTag);
        }
        if (fNumberTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_FNUMBER);
            exifDirectory.add(fNumberTag);
        }
        if (imageModelTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_MODEL);
            exifDirectory.add(imageModelTag);
        }
        if (dateTimeOriginalTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_CREATE_DATE);
            exifDirectory.add(dateTimeOriginalTag);
        }
        if (isoSpeedTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_ISO);
            exifDirectory.add(isoSpeedTag);
        }
        if (focalLengthTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_FOCAL_LENGTH);
            exifDirectory.add(focalLengthTag);
        }
        if (imageBrandTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_LENS);
            exifDirectory.add(imageBrandTag);
        }
        if (ownerNameTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_OWNER_NAME);
            exifDirectory.add(ownerNameTag);
        }
        if (copyrightTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_COPYRIGHT);
            exifDirectory.add(copyrightTag);
        }
        if (colorSpaceTag != null) {
            exifDirectory.removeField(TiffConstants.EXIF_TAG_COLOR_SPACE);
            exifDirectory.add(colorSpaceTag);
        }

        // Only JPG names are rewritten. For other files the directory filled above is not written
        // anywhere, and only the ExifInterface pass changes them.
        if (file.getAbsolutePath().endsWith(".JPG")
                || file.getAbsolutePath().endsWith(".JPG".toLowerCase())) {

            OutputStream os;
            try {
                os = new BufferedOutputStream(new FileOutputStream(tempFile));
            } catch (FileNotFoundException ex) {
                os = null;
                StringWriter str1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
                // No copy to write, so the original stays as it is.
                return;
            }
            boolean rewritten = false;
            try {
                // updateExifMetadataLossless keeps the image data and writes it with the new EXIF
                // into the temporary stream. The original is only read here, so it remains in
                // place if this step fails.
                new org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter().updateExifMetadataLossless(
                        new ByteSourceFile(file), os, jpegMetadata);
                rewritten = true;
            } catch (ImageReadException tie) {
                StringWriter str1 = new StringWriter();
                tie.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            } catch (ImageWriteException ime) {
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
            // Closing flushes the BufferedOutputStream. The copy counts as complete only when
            // close succeeds too, since a failed close may leave buffered bytes unwritten.
            try {
                os.close();
            } catch (IOException ex) {
                rewritten = false;
                StringWriter str1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            }
            // Replace the original with the rewritten copy; after a failed rewrite the original
            // stays and the partial copy goes.
            if (rewritten && file.delete()) {
                tempFile.renameTo(file);
            } else {
                tempFile.delete();
            }
        }
    }

    /**
     * Parses JPEG segments into a new Metadata. Returns null when the file is missing or when reading
     * fails with IOException or ImageProcessingException.
     */
    public static Metadata parseMetadata(File imageFile) {
        if (imageFile.exists()) {
            try {

                // All segments are read up front, and each step below looks them up by marker. The
                // catches at the end handle the IOException and ImageProcessingException this
                // block can raise.
                JpegSegmentData dt = new com.drew.imaging.jpeg.JpegSegmentReader(imageFile).getSegmentData();
                Metadata exInfo = new Metadata();
                // Start-of-frame markers 0xC0..0xCF, except 0xC4 and 0xCC
                for (byte i = 0; i < 16; i++) {

                    if (i == 4 || i == 12) {
                        continue;
                    }
                    // (byte) (SEGMENT_SOF0 + i) maps i = 0 to SEGMENT_SOF0, which is 0xC0, and i = 15 to
                    // 0xCF.
                    byte[] segmentBytes = dt
                            .getSegment((byte) (JpegSegmentReader.SEGMENT_SOF0 + i));
                    if (segmentBytes != null) {
                        com.drew.metadata.jpeg.JpegDirectory exDatiTecnici = exInfo
                                .getOrCreateDirectory(com.drew.metadata.jpeg.JpegDirectory.class);
                        // The stored compression type is the loop index, which is the marker's
                        // offset from SOF0. A file whose frame uses an SOF2 (0xC2) segment records
                        // 2.
                        exDatiTecnici.setInt(JpegDirectory.TAG_JPEG_COMPRESSION_TYPE, i);
                        new JpegReader();
                        com.drew.lang.BufferReader fbr = new com.drew.lang.ByteArrayReader(
                                segmentBytes);
                        // getOrCreateDirectory returns the directory created just above, so both
                        // variables refer to the same JpegDirectory.
                        com.drew.metadata.jpeg.JpegDirectory exDirDatiTecnici = exInfo
                                .getOrCreateDirectory(com.drew.metadata.jpeg.JpegDirectory.class);
                        try {
                            // Offsets: one getUInt8() value at 0, then getUInt16() values at 1 and 3,
                            // each advancing by 2, then the component count at 5. After that come
                            // three getUInt8() reads per component, stored under keys TAG_JPEG_COMPONENT_DATA_1
                            // upward; three components span offsets 6 to 14.
                            int length = 0;
                            short precision = fbr.getUInt8(length);
                            exDirDatiTecnici.setInt(JpegDirectory.TAG_JPEG_DATA_PRECISION, precision);
                            length++;
                            exDirDatiTecnici.setInt(JpegDirectory.TAG_JPEG_IMAGE_HEIGHT,
                                    fbr.getUInt16(length));
                            length += 2;
                            exDirDatiTecnici.setInt(JpegDirectory.TAG_JPEG_IMAGE_WIDTH,
                                    fbr.getUInt16(length));
                            length += 2;
                            short componentsInFrame = fbr.getUInt8(length);
                            exDirDatiTecnici.setInt(JpegDirectory.TAG_JPEG_NUMBER_OF_COMPONENTS,
                                    componentsInFrame);
                            length += 1;
                            // The component count comes from the file. Reading past the segment
                            // end throws BufferBoundsException, which records an error on the
                            // directory and keeps the tags and components stored before it.
                            for (int byte_index = 0; byte_index < componentsInFrame; byte_index++) {
                                short componentId = fbr.getUInt8(length);
                                length++;
                                short samplingFactorByte = fbr.getUInt8(length);
                                length++;
                                short qTableNumber = fbr.getUInt8(length);
                                length++;
                                exDirDatiTecnici.setObject(byte_index + JpegDirectory.TAG_JPEG_COMPONENT_DATA_1, new com.drew.metadata.jpeg.JpegComponent(
                                        componentId, samplingFactorByte,
                                        qTableNumber));
                            }
                        } catch (com.drew.lang.BufferBoundsException ex1) {
                            exDirDatiTecnici.addError(ex1.getMessage());
                        }
                        // Only the first SOF segment found, searching from 0xC0 upward, is parsed;
                        // later SOF markers are not read.
                        break;
                    }
                }
                // Comment segment (0xFE)
                byte[] iptcBytes = dt
                        .getSegment(JpegSegmentReader.SEGMENT_COM);
                // The whole segment, from offset 0 for getLength() bytes, is stored as a single
                // comment string. A read that runs out of bounds adds an error to the directory
                // instead of throwing.
                if (iptcBytes != null) {
                    new com.drew.metadata.jpeg.JpegCommentReader();
                    com.drew.lang.BufferReader fbr = new com.drew.lang.ByteArrayReader(
                            iptcBytes);
                    com.drew.metadata.jpeg.JpegCommentDirectory exDirCommenti = exInfo.getOrCreateDirectory(com.drew.metadata.jpeg.JpegCommentDirectory.class);
                    try {
                        exDirCommenti.setString(JpegCommentDirectory.TAG_JPEG_COMMENT,
                                fbr.getString(0, (int) fbr.getLength()));
                    } catch (com.drew.lang.BufferBoundsException ex1) {
                        exDirCommenti
                                .addError("Exception reading JPEG comment string");
                    }
                }

                // SEGMENT_APP0 is 0xE0. Only segments whose first four bytes read "JFIF" are parsed,
                // and the length > 3 guard keeps that read in bounds.
                Iterable<byte[]> jfifMeta = dt
                        .getSegments(JpegSegmentReader.SEGMENT_APP0);
                for (byte[] jfifSegments : jfifMeta) {
                    if (jfifSegments.length <= 3
                            || !new String(jfifSegments, 0, 4).equals("JFIF")) {
                        continue;
                    }
                    new com.drew.metadata.jfif.JfifReader();
                    com.drew.lang.BufferReader fbr = new com.drew.lang.ByteArrayReader(
                            jfifSegments);
                    com.drew.metadata.jfif.JfifDirectory exDirJFIF = exInfo.getOrCreateDirectory(com.drew.metadata.jfif.JfifDirectory.class);

                    try {
                        // After the four bytes "JFIF" and one more byte, the version is a 16-bit
                        // value at 5, units a byte at 7, and X and Y resolution 16-bit values at 8
                        // and 10. Reading offset 10 needs bytes 10 and 11, so a segment under 12
                        // bytes stops with an error on the directory, keeping the values set
                        // before it.
                        exDirJFIF.setInt(JfifDirectory.TAG_JFIF_VERSION,
                                fbr.getUInt16(5));
                        exDirJFIF.setInt(JfifDirectory.TAG_JFIF_UNITS,
                                fbr.getUInt8(7));
                        exDirJFIF.setInt(JfifDirectory.TAG_JFIF_RESX,
                                fbr.getUInt16(8));
                        exDirJFIF.setInt(JfifDirectory.TAG_JFIF_RESY,
                                fbr.getUInt16(10));
                    } catch (com.drew.lang.BufferBoundsException ex1) {
                        exDirJFIF.addError(ex1.getMessage());
                    }
                }

                // SEGMENT_APP1 is 0xE1. Each segment is checked both as EXIF and against the
                // 28-character namespace prefix, independently of each other.
                Iterable<byte[]> exifList = dt
                        .getSegments(JpegSegmentReader.SEGMENT_APP1);
                for (byte[] exifMeta : exifList) {
                    // The first test is case-insensitive on four bytes. The stricter checks below
                    // then need more than 14 bytes and an exact "Exif" followed by two zero bytes.
                    // Each failure adds an error to the directory instead of throwing.
                    if (exifMeta.length > 3 && "EXIF".equalsIgnoreCase(new String(exifMeta, 0, 4))) {
                        ExifReader eer = new ExifReader();
                        com.drew.lang.BufferReader fbr = new com.drew.lang.ByteArrayReader(exifMeta);
                        // The directory is created before the checks, so ExifSubIFDDirectory
                        // exists in exInfo for any segment passing the four-byte test, even one
                        // rejected below. readExifInfo then sees a non-null directory.
                        com.drew.metadata.exif.ExifSubIFDDirectory exDirAppList = exInfo.getOrCreateDirectory(com.drew.metadata.exif.ExifSubIFDDirectory.class);
                        if (fbr.getLength() <= 14) {
                            exDirAppList.addError("Exif data segment must contain at least 14 bytes");
                        } else {
                            try {
                                if (!fbr.getString(0, 6).equals("Exif\0\0")) {
                                    exDirAppList.addError("Exif data segment doesn't begin with 'Exif'");
                                } else {
                                    // The public ExifReader.extract() in place of the private extractIFD
                                    // it wraps; it repeats the two checks above and starts at offset 6.
                                    eer.extract(fbr, exInfo);
                                }
                            } catch (com.drew.lang.BufferBoundsException ex1) {
                                exDirAppList.addError("Exif data segment ended prematurely");
                            }
                        }
                    }
                    // These segments are passed whole, prefix included, to XmpReader.extract
                    // together with exInfo.
                    if (exifMeta.length > 27 && "http://ns.adobe.com/xap/1.0/".equalsIgnoreCase(new String(exifMeta, 0, 28))) {
                        com.drew.metadata.xmp.XmpReader reader = new com.drew.metadata.xmp.XmpReader();
                        com.drew.lang.BufferReader fbr = new com.drew.lang.ByteArrayReader(exifMeta);
                        reader.extract(fbr, exInfo);
                    }
                }

                // SEGMENT_APP2 is 0xE2. Matched segments are parsed from offset 14 on, past the
                // 11-character "ICC_PROFILE" prefix and the bytes that follow it.
                Iterable<byte[]> icc_profile = dt
                        .getSegments(JpegSegmentReader.SEGMENT_APP2);

                for (byte[] icc_profile_app : icc_profile) {
                    if (icc_profile_app.length > 10 && new String(icc_profile_app, 0, 11).equalsIgnoreCase("ICC_PROFILE")) {
                        byte[] iccProfileSegmentBytes = new byte[icc_profile_app.length - 14];
                        System.arraycopy(icc_profile_app, 14, iccProfileSegmentBytes, 0, icc_profile_app.length - 14);
                        com.drew.metadata.icc.IccReader icc_extractor = new com.drew.metadata.icc.IccReader();
                        com.drew.lang.BufferReader fbr_iccprofile = new com.drew.lang.ByteArrayReader(iccProfileSegmentBytes);
                        icc_extractor.extract(fbr_iccprofile, exInfo);
                    }
                }

                // SEGMENT_APPD is 0xED. Segments starting with "Photoshop 3.0" go to PhotoshopReader, and
                // every other segment in this list goes to IptcReader.
                Iterable<byte[]> iptcList = dt
                        .getSegments(JpegSegmentReader.SEGMENT_APPD);
                for (byte[] iptcApp : iptcList) {

                    // compareTo(...) == 0 is an exact, case-sensitive match on 13 bytes, unlike
                    // the case-insensitive EXIF, XMP and ICC checks. A segment shorter than 13
                    // bytes goes to IptcReader as well.
                    if (iptcApp.length > 12 && "Photoshop 3.0".compareTo(new String(iptcApp, 0, 13)) == 0) {
                        com.drew.metadata.photoshop.PhotoshopReader meta_extractor = new com.drew.metadata.photoshop.PhotoshopReader();
                        com.drew.lang.BufferReader fbr = new com.drew.lang.ByteArrayReader(iptcApp);
                        meta_extractor.extract(fbr, exInfo);
                    } else {
                        com.drew.metadata.iptc.IptcReader meta_extractor = new com.drew.metadata.iptc.IptcReader();
                        com.drew.lang.BufferReader fbr = new com.drew.lang.ByteArrayReader(iptcApp);
                        meta_extractor.extract(fbr, exInfo);
                    }

                }
                // SEGMENT_APPE is 0xEE. Only segments exactly 12 bytes long that start with "Adobe"
                // are parsed, with values read at offsets 5, 7, 9 and 11.
                Iterable<byte[]> adobeList = dt
                        .getSegments(JpegSegmentReader.SEGMENT_APPE);
                for (byte[] adobeSegments : adobeList) {
                    if (adobeSegments.length == 12 && "Adobe".compareTo(new String(adobeSegments, 0, 5)) == 0) {
                        new com.drew.metadata.adobe.AdobeJpegReader();
                        com.drew.lang.BufferReader fbr = new com.drew.lang.ByteArrayReader(adobeSegments);
                        com.drew.metadata.Directory exDirAppList = exInfo
                                .getOrCreateDirectory(com.drew.metadata.adobe.AdobeJpegDirectory.class);
                        if (fbr.getLength() != 12) {
                            exDirAppList
                                    .addError(String
                                            .format("Adobe JPEG data is expected to be 12 bytes long, not %d.",
                                                    fbr.getLength()));
                            continue;
                        }
                        try {
                            // Little-endian reads from here on, so bytes 0x64 0x00 at offset 5
                            // give a DCT encode version of 100. Offsets 7 and 9 hold 16-bit
                            // values, and offset 11 is read as a signed byte.
                            fbr.setMotorolaByteOrder(false);
                            if (!fbr.getString(0, 5).equals("Adobe")) {
                                exDirAppList
                                        .addError("Invalid Adobe JPEG data header.");
                                continue;
                            }
                            exDirAppList.setInt(AdobeJpegDirectory.TAG_DCT_ENCODE_VERSION,
                                    fbr.getUInt16(5));
                            exDirAppList.setInt(
                                    AdobeJpegDirectory.TAG_APP14_FLAGS0,
                                    fbr.getUInt16(7));
                            exDirAppList.setInt(
                                    AdobeJpegDirectory.TAG_APP14_FLAGS1,
                                    fbr.getUInt16(9));
                            exDirAppList.setInt(
                                    AdobeJpegDirectory.TAG_COLOR_TRANSFORM,
                                    fbr.getInt8(11));
                        } catch (com.drew.lang.BufferBoundsException ex1) {
                            exDirAppList
                                    .addError("Exif data segment ended prematurely");
                        }
                    }

                }
                // A file with none of these segments still returns a Metadata, just with no
                // directories. Null comes only from a missing file or a caught exception.
                return exInfo;

            } catch (IOException ex) {
                // An IOException returns null at once. An ImageProcessingException below is logged
                // and falls through to the same null at the end.
                StringWriter str1 = new StringWriter();
                ex.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
                return null;
            } catch (com.drew.imaging.ImageProcessingException ex1) {
                StringWriter str1 = new StringWriter();
                ex1.printStackTrace(new PrintWriter(str1));
                ImageUtils.logError(log, ExifHelper.class.getName(), null,
                        str1.toString());
            }
        }
        return null;
    }

}
