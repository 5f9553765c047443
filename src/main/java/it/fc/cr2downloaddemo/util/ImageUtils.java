/*
 * Static helpers for decoding and sizing bitmaps, turning settings labels into indices and cache
 * sizes, choosing cache and dated directories, sanitizing file names, mapping orientation codes,
 * pinning the screen orientation, checking extensions, encoding JPEG bytes, reading files,
 * computing colour histograms, reading the app version and configuring log4j. decodeSampledFile
 * and bytesToScaledDrawable share one two-pass pattern: decode bounds only, derive inSampleSize
 * with calculateInSampleSize, then decode the pixels. The only mutable shared state is
 * loggingEnabled. initLogging sets it and logError and logInfo read it, so those two write nothing
 * until initLogging has succeeded.
 */
package it.fc.cr2downloaddemo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.drew.metadata.Metadata;

import it.fc.cr2downloaddemo.R;
import it.fc.cr2downloaddemo.exif.ExifHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils
{
	/**
	 * Written to directly by readFileBytes and getAppVersion, whether or not loggingEnabled is
	 * set.
	 */
	private static org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(ImageUtils.class);
	/**
	 * Stays false until initLogging configures log4j without an exception; while false, logError
	 * and logInfo drop every message.
	 */
	private static boolean loggingEnabled = false;

	/**
	 * The extension lists are matched against the upper-cased file name in hasExtension, so
	 * entries must be upper case and include the leading dot.
	 */
	private static final String[] RAW_EXTENSIONS = new String[] { ".CR2" };
	private static final String[] JPEG_EXTENSIONS = new String[] { ".JPG" };
	private static final String[] IMAGE_EXTENSIONS = new String[] { ".CR2",
			".JPG" };

	/**
	 * Returns widthPixels from the context's current display metrics; only the x of the Point is
	 * returned.
	 */
	public static int getScreenWidth(final Context context)
	{
		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		final Point screen = new Point();
		screen.x = metrics.widthPixels;
		screen.y = metrics.heightPixels;
		return screen.x;
	}

	/**
	 * Treats shortSide as the target width and derives the target height from the source aspect
	 * ratio, then doubles the sample size while both halved dimensions stay above target. Example:
	 * outWidth 4000, outHeight 3000, shortSide 1000 gives ratio 1.333 and desiredHeight 750;
	 * halves are 2000x1500, so 1 becomes 2, then 1500/2 = 750 is not above 750 and the result is
	 * 2. The options must already hold outWidth and outHeight from a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int shortSide)
	{
		final double height = options.outHeight;
		final double width = options.outWidth;
		final double ratio = width / height;
		final int desiredHeight = (int) (shortSide / ratio);
		int inSampleSize = 1;

		if (height > desiredHeight || width > shortSide)
		{

			// Half of the source height and width
			final int halfHeight = (int) (height / 2.0);
			final int halfWidth = (int) (width / 2.0);

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > desiredHeight
					&& (halfWidth / inSampleSize) > shortSide)
			{
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns 1 for the dim1 label and 2 for dim2; dim0 and any unrecognized label give 0. A null
	 * setting throws NullPointerException.
	 */
	public static int dimensionToIndex(final String setting,
			final Context context)
	{
		int dimIndex = 0;
		if (!setting.equals(context.getResources().getString(R.string.dim0)))
		{
			if (setting.equals(context.getResources().getString(R.string.dim1)))
			{
				dimIndex = 1;
			}
			else if (setting.equals(context.getResources().getString(
					R.string.dim2)))
			{
				dimIndex = 2;
			}
		}
		return dimIndex;
	}

	/**
	 * Block count and block size are held as longs, so their product is computed in long
	 * arithmetic and cannot overflow int on large volumes.
	 */
	public static long getAvailableStorageBytes()
	{
		final File dir = Environment.getExternalStorageDirectory();
		final StatFs stats = new StatFs(dir.getAbsolutePath());
		final long numBlocks = stats.getAvailableBlocks();
		final long blockBytes = stats.getBlockSize();
		return (numBlocks * blockBytes);
	}

	/**
	 * The first decode fills only outWidth and outHeight and allocates no pixels; the second
	 * decodes at the computed sample size. The result is null if the file cannot be decoded.
	 */
	public static Bitmap decodeSampledFile(File file, int shortSide)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = ImageUtils.calculateInSampleSize(options,
				shortSide);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Null or empty data returns null. Each OutOfMemoryError raises inSampleSize to the failure
	 * count plus one (2, 3, 4, ...) and decodes again. The loop ends only when a decode returns,
	 * which includes a null result for bytes that are not an image.
	 */
	public static Bitmap decodeBytesSafely(byte[] data)
	{
		Bitmap bitmap = null;
		if (data != null && data.length > 0)
		{
			boolean done = false;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			int failures = 0;
			while (!done)
			{
				try
				{
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
							options);
					done = true;
				}
				catch (OutOfMemoryError e)
				{
					failures++;
					options.inSampleSize = failures + 1;
				}
			}
		}
		return bitmap;
	}

	/**
	 * Scales to shortSide as the width, keeping the aspect ratio, only when the original is wider
	 * than shortSide; otherwise the original size is returned. Example: 4000x3000 with shortSide
	 * 1000 gives 1000x750.
	 */
	public static Point computeScaledSize(int originalWidth,
			int originalHeight, int shortSide)
	{
		final double originalRatio = (double) originalWidth / originalHeight;
		final Point desiredSize = new Point();
		if (shortSide < originalWidth)
		{ // only scale down, not up
			final int width = shortSide;
			final int height = (int) (shortSide / originalRatio);
			desiredSize.x = width;
			desiredSize.y = height;
		}
		else
		{
			desiredSize.x = originalWidth;
			desiredSize.y = originalHeight;
		}
		return desiredSize;
	}

	/**
	 * Uses the same rule as computeScaledSize, with the image size read from EXIF. If either the
	 * width or the height is missing, it falls back to a shortSide-by-shortSide square.
	 */
	public static Point computeThumbnailSize(Metadata exif, int shortSide)
	{
		final Point thumbnailSize = new Point();
		final Integer width = ExifHelper.getImageWidth(exif);
		final Integer height = ExifHelper.getImageHeight(exif);
		if (width != null && height != null)
		{
			final double originalRatio = (double) width / height;
			if (shortSide < width)
			{ // only scale down, not up
				thumbnailSize.x = shortSide;
				thumbnailSize.y = (int) (shortSide / originalRatio);
			}
			else
			{
				thumbnailSize.x = width;
				thumbnailSize.y = height;
			}
		}
		else
		{
			thumbnailSize.x = shortSide;
			thumbnailSize.y = shortSide;
		}
		return thumbnailSize;
	}

	/**
	 * Null bytes give null. Bytes that do not decode still produce a BitmapDrawable, wrapping a
	 * null bitmap.
	 */
	public static Drawable bytesToDrawable(byte[] jpegBytes, Context context)
	{
		Drawable d = null;
		if (jpegBytes != null)
		{
			final Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0,
					jpegBytes.length);
			d = new BitmapDrawable(context.getResources(), bitmap);
		}
		return d;
	}

	/**
	 * Follows the same bounds-then-sample decode as decodeSampledFile, but from a byte array. Null
	 * bytes return null.
	 */
	public static Drawable bytesToScaledDrawable(byte[] jpegBytes,
			Context context, int shortSide)
	{
		Drawable d = null;
		if (jpegBytes != null)
		{
			Resources res = context.getResources();
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length,
					options);

			// Calculate inSampleSize
			options.inSampleSize = ImageUtils.calculateInSampleSize(options,
					shortSide);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0,
					jpegBytes.length, options);

			d = new BitmapDrawable(res, bitmap);
		}
		return d;
	}

	/**
	 * Because && binds tighter than ||, the internal cache is chosen when external storage is
	 * emulated, or when it is unmounted and removable; otherwise the external cache is used. The
	 * subdirectory is only named here, not created.
	 */
	public static File getCacheDir(Context context, String dir)
	{
		final String cachePath = !Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& Environment.isExternalStorageRemovable()
				|| Environment.isExternalStorageEmulated() ? context
				.getCacheDir().getPath() : context.getExternalCacheDir()
				.getPath();

		return new File(cachePath + File.separator + dir);
	}

	/**
	 * Creates the base directory and the date-named subdirectory with single-level mkdir, so the
	 * base's parent must already exist. mkdir failures are ignored, so the returned directory may
	 * not exist. The date text follows the format_date resource pattern.
	 */
	public static File createDateDir(Context context, String baseCache,
			Date date)
	{

		String datePart = new SimpleDateFormat(context.getResources()
				.getString(R.string.format_date)).format(date);

		File baseDir = new File(baseCache);
		if (!baseDir.exists())
		{
			baseDir.mkdir();
		}

		String directoryPath = baseCache + File.separator + datePart;
		File dirDate = new File(directoryPath);
		if (!dirDate.exists())
		{
			dirDate.mkdir();
		}
		return dirDate;
	}

	/**
	 * Lower-cases the name, keeps at most the first 62 characters, then replaces each run of
	 * characters outside a-z, 0-9, _ and - with one underscore. Example: "IMG 0001.CR2" becomes
	 * "img_0001_cr2", so the dot before the extension is replaced too.
	 */
	public static String sanitizeFileName(String fileName)
	{
		String sanitized = fileName.length() > 62 ? fileName.toLowerCase()
				.substring(0, 62) : fileName.toLowerCase();
		return sanitized.replaceAll("[^a-z0-9_-]+", "_");
	}

	/**
	 * Translates an incoming orientation code into an ExifInterface constant: 0 gives
	 * ORIENTATION_NORMAL, 3 gives ROTATE_180, 6 gives ROTATE_90 and 5 gives ROTATE_270.
	 */
	public static short mapOrientation(short orientation)
	{
		short mapped;
		switch (orientation)
		{
		case 0:
			mapped = ExifInterface.ORIENTATION_NORMAL;
			break;
		case 3:
			mapped = ExifInterface.ORIENTATION_ROTATE_180;
			break;
		case 6:
			mapped = ExifInterface.ORIENTATION_ROTATE_90;
			break;
		case 5:
			mapped = ExifInterface.ORIENTATION_ROTATE_270;
			break;
		// Every value not listed above, including 1, maps to ORIENTATION_UNDEFINED.
		default:
			mapped = ExifInterface.ORIENTATION_UNDEFINED;
		}
		return mapped;
	}

	/**
	 * Pins the activity to the orientation it shows now. It combines the display rotation with
	 * which side is longer, because the same rotation means portrait on some devices and landscape
	 * on others. Example: ROTATION_90 with width greater than height requests LANDSCAPE, but with
	 * a taller display it requests REVERSE_PORTRAIT.
	 */
	public static void lockOrientation(Activity activity)
	{
		final Display display = activity.getWindowManager()
				.getDefaultDisplay();
		final int rotation = display.getRotation();
		final Point displaySize = new Point();
		display.getSize(displaySize);
		final int height = displaySize.y;
		final int width = displaySize.x;
		switch (rotation)
		{
		case Surface.ROTATION_90:
			if (width > height)
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			break;
		case Surface.ROTATION_180:
			if (height > width)
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			else
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			break;
		case Surface.ROTATION_270:
			if (width > height)
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			else
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		default:
			if (height > width)
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * When an exception is given, its message is logged and message is ignored. With both null,
	 * nothing is written.
	 */
	public static void logError(final org.apache.log4j.Logger logger, final String className,
			final Exception e, final String message)
	{
		if (loggingEnabled)
		{
			if (e != null)
			{
				logger.error("**************** ERROR " + className + " : "
						+ e.getMessage());
			}
			else if (message != null)
			{
				logger.error("**************** ERROR " + className + " : " + message);
			}
		}
	}

	public static void logInfo(final org.apache.log4j.Logger logger, final String className,
			final String message)
	{
		if (loggingEnabled)
		{
			logger.info("**************** INFO " + className + " : " + message);
		}
	}

	/**
	 * Type 1 checks all image extensions (.CR2 and .JPG), 2 only raw and 3 only JPEG; any other
	 * type or a null name returns false. The match ignores case, so "a.cr2" is true for types 1
	 * and 2 but false for 3.
	 */
	public static boolean hasExtension(String filename, int type)
	{
		boolean hasExtension = false;

		switch (type)
		{
		case 1:
		{
			if (filename != null)
			{
				for (String extension : IMAGE_EXTENSIONS)
				{
					if (filename.toUpperCase().endsWith(extension))
					{
						hasExtension = true;
						break;
					}
				}
			}
			break;
		}
		case 2:
		{
			if (filename != null)
			{
				for (String extension : RAW_EXTENSIONS)
				{
					if (filename.toUpperCase().endsWith(extension))
					{
						hasExtension = true;
						break;
					}
				}
			}
			break;
		}
		case 3:
		{
			if (filename != null)
			{
				for (String extension : JPEG_EXTENSIONS)
				{
					if (filename.toUpperCase().endsWith(extension))
					{
						hasExtension = true;
						break;
					}
				}
			}
			break;
		}
		}

		return hasExtension;
	}

	/**
	 * Encodes at JPEG quality 100 into memory and returns the compressed bytes.
	 */
	public static byte[] toJpegBytes(Bitmap bitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * The bitmap is stretched to exactly desiredWidth by desiredHeight with filtering, so the
	 * caller must pass matching proportions to keep the aspect ratio.
	 */
	public static byte[] scaleToJpegBytes(Bitmap bitmap, int desiredWidth,
			int desiredHeight)
	{
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth,
				desiredHeight, true);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();

	}

	/**
	 * Copies the file in 1 KB chunks. On a missing file or read error, the stack trace is logged
	 * and the bytes read so far are returned, which is empty when the file could not be opened.
	 * Closing a ByteArrayOutputStream has no effect, so toByteArray still works after the finally
	 * block.
	 */
	public static byte[] readFileBytes(File file)
	{
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
			byte[] buf = new byte[1024];
			int n;
			while ((n = fis.read(buf)) != -1)
			{
				bos.write(buf, 0, n);
			}

		}
		catch (FileNotFoundException e)
		{
			final StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			LOG.error(sw.toString());
		}
		catch (IOException e)
		{
			final StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			LOG.error(sw.toString());
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
				bos.close();
			}
			catch (IOException e)
			{
				final StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				LOG.error(sw.toString());
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Histograms of the red, green, blue and gray values, counting only the
	 * rows inside the given aspect ratio.
	 */
	public static int[][] computeHistogram(Bitmap bitmap, double ratioW,
			double ratioH)
	{

		// Rows 0 to 3 hold red, green, blue and gray counts, each with 256 bins indexed by value.
		int[][] histogram = new int[4][256];

		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 256; j++)
			{
				histogram[i][j] = 0;
			}
		}
		// A null or recycled bitmap returns the all-zero histogram.
		if(bitmap != null)
		{
			if (!bitmap.isRecycled())
			{
				final int width = bitmap.getWidth();
				final int height = bitmap.getHeight();
				final double ratio = ratioW / ratioH;
				// cropHeight is the number of rows beyond what ratioW:ratioH allows at full width,
				// and half of them are skipped at the top and at the bottom. Example: 400x300 at
				// 16:9 gives 400/1.778 = 225 and cropHeight 75, so rows 37-262 are counted. An image
				// wider than the ratio has no rows beyond it, so every row is counted.
				final int cropHeight = Math.max(0, height - (int) (width / ratio));
				int red, green, blue, color;
				for (int i = 0; i < width; i++)
				{
					for (int j = cropHeight / 2; j < height - cropHeight / 2; j++)
					{
						color = bitmap.getPixel(i, j);
						// Channels are taken from the packed ARGB int; alpha is ignored.
						red = (color >> 16) & 0xFF;
						green = (color >> 8) & 0xFF;
						blue = (color >> 0) & 0xFF;

						// The gray weights sum to 1.0, so white maps to 255 and the index stays
						// within 0..255.
						color = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
						histogram[0][red]++;
						histogram[1][green]++;
						histogram[2][blue]++;
						histogram[3][color]++;
					}
				}
			}
		}
		
		return histogram;
	}

	/**
	 * Does the same counting as computeHistogram, but on decoded bytes, with an optional Integer
	 * ratio. If either ratio part is null, ratio stays 0 and cropHeight becomes height - height =
	 * 0, so every row counts. Example: 400x300 with 3:2 gives 400/1.5 = 266, cropHeight 34, and
	 * rows 17-282 are counted.
	 */
	public static int[][] computeHistogramFromBytes(byte[] bytes, Integer ratioW,
			Integer ratioH)
	{

		int[][] histogram = new int[4][256];

		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 256; j++)
			{
				histogram[i][j] = 0;
			}
		}
		
		if(bytes != null)
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// Bytes that do not decode count no pixel.
			final int width = bitmap == null ? 0 : bitmap.getWidth();
			final int height = bitmap == null ? 0 : bitmap.getHeight();
			double ratio = 0;
			if(ratioW != null && ratioH != null ) ratio = (double) ratioW / ratioH;
			final int cropHeight = Math.max(0, height - (int) (ratio == 0 ? height : (width / ratio)));
			int red, green, blue, color;
			for (int i = 0; i < width; i++)
			{
				for (int j = cropHeight / 2; j < height - cropHeight / 2; j++)
				{
					color = bitmap.getPixel(i, j);
					red = (color >> 16) & 0xFF;
					green = (color >> 8) & 0xFF;
					blue = (color >> 0) & 0xFF;

					color = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
					histogram[0][red]++;
					histogram[1][green]++;
					histogram[2][blue]++;
					histogram[3][color]++;
				}
			}
		}
		
		return histogram;
	}
	
	/**
	 * Returns bytes: 52,428,800 (50 MiB) for cache50 or any unrecognized label, 104,857,600 for
	 * cache100 and 209,715,200 for cache200, all well within int range.
	 */
	public static int cacheSizeFromSetting(Context context, String cacheSetting)
	{
		int cacheSize = 50 * 1024 * 1024;
		if (!cacheSetting.equals(context.getResources()
				.getString(R.string.cache50)))
		{
			if (cacheSetting.equals(context.getResources().getString(
					R.string.cache100)))
			{
				cacheSize = 100 * 1024 * 1024;
			}
			else if (cacheSetting.equals(context.getResources().getString(
					R.string.cache200)))
			{
				cacheSize = 200 * 1024 * 1024;
			}
		}
		return cacheSize;
	}

	/**
	 * Resizes to exactly reqW by reqH with filtering, without keeping the aspect ratio.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int reqW, int reqH)
	{
		return Bitmap.createScaledBitmap(bitmap, reqW, reqH, true);
	}

	/**
	 * Returns the manifest versionName, or an empty string if the package lookup fails.
	 */
	public static String getAppVersion(Context context)
	{
		String version = "";
		final PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			final StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			LOG.error(sw.toString());
		}
		return version;
	}

	/**
	 * Logs to LOGS/cr2download_log.txt under a folder named after the app on external storage,
	 * with files capped at 1 MiB. The root level is INFO and org.apache loggers are raised to
	 * ERROR. The pattern prints date, padded level, the last two logger-name parts, line number
	 * and message. The return value is also stored in loggingEnabled.
	 */
	public static boolean initLogging(Context context)
	{
		try
		{
			final de.mindpipe.android.logging.log4j.LogConfigurator logConfigurator = new de.mindpipe.android.logging.log4j.LogConfigurator();
			logConfigurator.setFileName(Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ context.getResources().getString(R.string.app_name)
					+ File.separator
					+ "LOGS"
					+ File.separator
					+ "cr2download_log.txt");
			logConfigurator.setRootLevel(org.apache.log4j.Level.INFO);
			final org.apache.log4j.Level apacheLevel = org.apache.log4j.Level.ERROR;
			org.apache.log4j.Logger.getLogger("org.apache").setLevel(apacheLevel);
			logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
			logConfigurator.setMaxFileSize(1048576L);
			logConfigurator.setImmediateFlush(true);
			// The public LogConfigurator.configure() in place of its inlined body (reset, internal
			// debugging, rolling file appender, LogCat appender, root level). A failing file
			// appender throws a RuntimeException, which the outer catch turns into a false return.
			logConfigurator.configure();
			loggingEnabled = true;
		}
		catch (Exception e)
		{
			loggingEnabled = false;
		}
		return loggingEnabled;
	}

	/**
	 * Works like dimensionToIndex, but reads the label from Prefs.getDimensionLabel and also
	 * recognizes dim3 as 3; unrecognized labels give 0.
	 */
	public static int dimensionSettingIndex(Context context)
	{
		int index = 0;
		final String imgDimensionString = Prefs.getDimensionLabel(context);
		if (!imgDimensionString.equals(context.getResources().getString(
				R.string.dim0)))
		{
			if (imgDimensionString.equals(context.getResources().getString(
					R.string.dim1)))
			{
				index = 1;
			}
			else if (imgDimensionString.equals(context.getResources().getString(
					R.string.dim2)))
			{
				index = 2;
			}
			else if (imgDimensionString.equals(context.getResources().getString(
					R.string.dim3)))
			{
				index = 3;
			}
		}

		return index;
	}
}
