/*
 * Displays one photo picked from parallel path, name and orientation arrays passed in the
 * launching intent at index position. The options menu offers saving, a JPEG export for sharing,
 * an info dialog with a histogram, and deletion. onCreate must fill the arrays and imageFile
 * before loadImage starts LoadBitmapTask. Every task, handler and listener created here receives
 * this activity, so they share its fields such as position, imageFile, saveFormat, dimensionChoice
 * and progressDialog. buildShareIntent creates tempFile, exportToFile writes a JPEG copy into it,
 * and onResume and onDestroy delete it.
 */
package it.fc.cr2downloaddemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.libraw.LibRaw;
import it.fc.cr2downloaddemo.model.ExifData;
import it.fc.cr2downloaddemo.util.BitmapDiskCache;
import it.fc.cr2downloaddemo.util.CrashReporter;
import it.fc.cr2downloaddemo.util.HistogramGraph;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.Prefs;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class Cr2PhotoActivity extends AppCompatActivity {

	ImageViewTouch imageView;
	/**
	 * Index into imagePaths, imageNames and orientations; saved as a string in onSaveInstanceState
	 * and parsed back in onCreate.
	 */
	int position;

	float zoomStartX;

	float zoomStartY;

	int[][] histogramData;
	String imagePath;
	String imageName;
	String orientation;
	int imageCount;
	File imageFile;
	Bitmap previewBitmap;

	String[] imagePaths;
	String[] imageNames;
	String[] orientations;
	BitmapDiskCache imageCache;
	org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Cr2PhotoActivity.class);
	String lastFolder = "";
	int photoLoadCount = 0;
	boolean allowInteraction = false;
	boolean isRotated = false;
	ProgressBar progressBar;
	StringWriter stackWriter;
	Dialog dataDialog;

	// Dialogs
	AlertDialog.Builder infoDialogBuilder;
    private AlertDialog.Builder deleteDialogBuilder;
    private AlertDialog.Builder saveDialogBuilder;
	private AlertDialog.Builder tiffDialogBuilder;
	private AlertDialog.Builder dimensionDialogBuilder;
	private AlertDialog.Builder formatDialogBuilder;

	ShareActionProvider shareProvider;
	boolean sharing;
    Bitmap bitmapCopy;
	/**
	 * Share target created by buildShareIntent and filled by exportToFile; it stays null until the
	 * first share intent is built, and the file is deleted on resume and on destroy.
	 */
	File tempFile = null;
	HashMap sizeCache = new HashMap();
	/**
	 * Gates the save, info and delete actions in onOptionsItemSelected; when false, those taps
	 * only reach the superclass.
	 */
	boolean menuEnabled = true;
    ExifData exifData;
    String orientationText;
	int rotationDegrees;
	private String saveFormat;
	/**
	 * Installed on imageView in onCreate.
	 */
	private View.OnTouchListener touchListener = new SwipeTouchListener(this);
	ProgressDialog progressDialog;
	File cacheFile;
	int dimensionChoice;
	HistogramGraph histogram;
	/**
	 * Each handler is built with this activity during field initialization, which happens before
	 * onCreate runs.
	 */
	Handler saveHandler = new PhotoProgressHandler(this);
	Handler progressHandler = new ProgressHandler(this);
	Handler deleteHandler = new DeleteResultHandler(this);
	Handler histogramHandler = new HistogramRenderHandler(this);
	Handler photoLoadHandler = new PhotoLoadHandler(this);
	Handler tiffSaveHandler = new SaveResultHandler(this);

	void clearSharing() {
		sharing = false;
	}

	/**
	 * showSaveProgress only rebuilds progressDialog without showing it, so the field holds a fresh
	 * dialog before the task is executed with path as its single argument.
	 */
	void saveJpeg(String path) {
		showSaveProgress();
		new SavePhotoTask(this).execute(path);
	}

	/**
	 * i is the bit depth; onOptionsItemSelected passes 8 or 16.
	 */
	void saveTiff(int i) {
		new TiffSaveTask(this, i).execute();
	}

	void startExport() {
		new ImageProcessTask(this).execute();
	}

	void loadImage(String path) {
		new LoadBitmapTask(this).execute(path);
	}

	// builds progress dialog
	final void showSaveProgress() {
		progressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_DARK);
		progressDialog
				.setTitle(getResources().getString(R.string.title_ok_save));
		progressDialog
				.setMessage(getResources().getString(R.string.message_progress));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
	}

	// builds save dialog
	private void buildSaveDialog() {
		saveDialogBuilder = new AlertDialog.Builder(Cr2PhotoActivity.this,
                AlertDialog.THEME_HOLO_DARK);
		saveDialogBuilder.setCancelable(false);
		saveDialogBuilder.setTitle(getResources().getString(
                R.string.title_ok_save));
		saveDialogBuilder
				.setMessage(getResources().getString(R.string.espjpg));
		saveDialogBuilder.setPositiveButton(
                getResources().getString(R.string.ok),
                new SaveJpegListener(this));
		saveDialogBuilder.setNegativeButton(
                getResources().getString(R.string.cancel),
                new DismissListener(this));
	}

	// shows progress and deletes the given path in background
	void saveWithProgress(String path) {
		showSaveProgress();
		new FileDeleteTask(this, path).execute(path);
	}

	// writes a JPEG copy of the current photo into the temporary file
	final File exportToFile() {
		try {
			FileOutputStream fout = new FileOutputStream(tempFile);
			String absPath = imageFile.getAbsolutePath();
			Bitmap exportBmap = null;
			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            BitmapFactory.Options fac = new BitmapFactory.Options();
            fac.inSampleSize = 4;

			// Uses LibRaw's embedded thumbnail bytes instead of the full file; a result of zero or
			// one byte counts as missing. An OutOfMemoryError during decoding is logged with its
			// stack trace and leaves exportBmap null.
			if (ImageUtils.hasExtension(absPath, 2)) {
				byte[] image = null;
				try {
					image = LibRaw.getThumbnailBytes(absPath);
					if (image != null && image.length > 1)
                        exportBmap = BitmapFactory.decodeByteArray(image, 0,
								image.length, fac);
				}
				catch (OutOfMemoryError e) {
					android.util.Log.e(
							"**************** ERROR ",
							" OUTOFMEMORY: "
									+ e.getMessage());
					stackWriter = new StringWriter();
					e.printStackTrace(new PrintWriter(stackWriter));
					String st = stackWriter.toString();
					ImageUtils.logError(logger, this.getLocalClassName(), null,
							st);
				}
			}

			// Reads the whole file and decodes it directly; if both extension checks match, this
			// bitmap replaces the thumbnail decoded above.
			if (ImageUtils.hasExtension(absPath, 3)) {
				byte[] image = null;
				image = ImageUtils.readFileBytes(imageFile);
				if (image != null)
                    exportBmap = BitmapFactory.decodeByteArray(image, 0,
							image.length, fac);
			}

			// recycling original bitmap to free memory
			byte[] image = null;

			// The bitmap is recycled only after its JPEG bytes have been copied out of bstream.
			if (exportBmap != null) {
				exportBmap.compress(Bitmap.CompressFormat.JPEG, 95, bstream);
				image = bstream.toByteArray();
				exportBmap.recycle();
				System.gc();
			}

			// When no bitmap was decoded, the file is closed with nothing written before the EXIF
			// steps run.
			if (image != null)
                fout.write(image);
			fout.close();
			// EXIF and orientation are written after close, so they act on the finished file; a
			// non-numeric orientation string throws NumberFormatException into the generic catch.
			ExifHelper.writeExifInfo(tempFile, exifData);
			ExifHelper.setOrientation(tempFile,
                    Integer.parseInt(orientations[position]));
		} catch (FileNotFoundException e) {
			android.util.Log.e("Cr2Photo", "FileNotFoundException: "
					+ e.getMessage());
			ImageUtils.logError(logger, this.getLocalClassName(), e, null);
			e.printStackTrace();
		} catch (IOException e) {
			android.util.Log.e("Cr2Photo",
					"IOException: " + e.getMessage());
			ImageUtils.logError(logger, this.getLocalClassName(), e, null);
			e.printStackTrace();
		} catch (Exception e) {
			android.util.Log.e("Cr2Photo",
					"Exception: " + e.getMessage());
			ImageUtils.logError(logger, this.getLocalClassName(), e, null);
			e.printStackTrace();
		}
		return tempFile;
	}

	/**
	 * Creates a new temporary .jpg in the external cache directory and wraps its file URI in an
	 * ACTION_SEND intent. If createTempFile throws, tempFile keeps any earlier value, so null
	 * comes back only when no temporary file has been made yet.
	 */
	final Intent buildShareIntent() {
		Intent intent = null;
		File externalCacheDir = this.getExternalCacheDir();

		try {
			// imageName needs a dot, or substring gets -1 and throws; a name shorter than the 3
			// characters createTempFile asks of a prefix is padded with "_".
			String prefix = imageName.substring(0, imageName.indexOf("."));
			// Example: "IMG_0001.CR2" gives prefix "IMG_0001", kept whole because it is longer
			// than 3; "ab.CR2" gives "ab", and "ab__" cut to 3 is "ab_".
			tempFile = File.createTempFile(
					(prefix + "__").substring(0, Math.max(3, prefix.length())), ".jpg",
					externalCacheDir);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (tempFile != null) {
			intent = new Intent(android.content.Intent.ACTION_SEND);
			Uri uri = Uri.fromFile(tempFile);
			intent.setData(uri);
			// Intent.setType clears the data set just above, so the file reaches receivers through
			// EXTRA_STREAM.
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		return intent;
	}

	/**
	 * Builds dimension dialog
	 */
	private void buildDimensionDialog() {
		String[] items = {
				getResources().getString(R.string.dim0),
				getResources().getString(R.string.dim1),
				getResources().getString(R.string.dim2),
		};

		dimensionDialogBuilder = new AlertDialog.Builder(Cr2PhotoActivity.this,
				AlertDialog.THEME_HOLO_DARK);
		dimensionDialogBuilder.setTitle(getResources().getString(
				R.string.espPhoto));
		dimensionDialogBuilder.setCancelable(true);
		dimensionChoice = 0;
		dimensionDialogBuilder.setSingleChoiceItems(items, 0,
				new ItemSelectListener(this, items));
		dimensionDialogBuilder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new OkListener(this));
		dimensionDialogBuilder.setPositiveButton(
				getResources().getString(R.string.ok),
				new SaveAfterDismissListener(this));
	}

	/**
	 * Turns the chosen item's label back into its index through ImageUtils.
	 */
	void updateDimensionChoice(String label) {
		dimensionChoice = ImageUtils.dimensionToIndex(label, this);
	}

    @Override
	public void onBackPressed() {
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
			System.gc();
		}
		super.onBackPressed();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set CrashReporter as an Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.activity_cr2_photo);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_cr2);

        // builds image cache
        String cacheLabel = Prefs.getCacheLabel(this);
        imageCache = BitmapDiskCache.getInstance(
                ImageUtils.getCacheDir(this, "image"),
                ImageUtils.cacheSizeFromSetting(this, cacheLabel));
        imageView = (ImageViewTouch) findViewById(R.id.image);

        // getting position
        if (savedInstanceState != null
                && savedInstanceState.getString("position") != null)
            position = Integer.parseInt(savedInstanceState
                    .getString("position"));
        else
            position = Integer.parseInt(getIntent().getStringExtra("position"));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);

        // getting arrays from intent
        imagePaths = getIntent().getStringArrayExtra("imagePaths");
        imageNames = getIntent().getStringArrayExtra("imageNames");
        orientations = getIntent().getStringArrayExtra("orientations");
        // These lines need all three arrays non-null and longer than position. The null check
        // below only decides whether imageCount is set, leaving it at 0 otherwise.
        imagePath = imagePaths[position];
        imageName = imageNames[position];
        orientation = orientations[position];
        if (imagePaths != null && imagePaths.length > 0)
            imageCount = imagePaths.length;
        previewBitmap = null;
        imageFile = new File(imagePath);

        // A missing file is never loaded, so the image view is left without a bitmap.
        if (imageFile.exists())
            loadImage(imageFile.getAbsolutePath());

        infoDialogBuilder = new AlertDialog.Builder(Cr2PhotoActivity.this, AlertDialog.THEME_HOLO_DARK);
        infoDialogBuilder.setCancelable(true);
        infoDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new SaveConfirmListener(this));
        dataDialog = new Dialog(Cr2PhotoActivity.this, android.R.style.Theme_Holo_Dialog);
        dataDialog.setContentView(R.layout.data_photo);
        dataDialog.setCancelable(true);
        dataDialog.setTitle(getResources().getString(R.string.title_data_file));
        // Built here so that progressDialog is already non-null before any save starts.
        showSaveProgress();
        imageView.setOnTouchListener(touchListener);

        // preparing delete dialog
        deleteDialogBuilder = new AlertDialog.Builder(Cr2PhotoActivity.this, AlertDialog.THEME_HOLO_DARK);
        deleteDialogBuilder.setCancelable(true);
        deleteDialogBuilder.setTitle(getResources().getString(R.string.title_question_delete));
        deleteDialogBuilder.setMessage(getResources().getString(R.string.message_question_delete));
        deleteDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DeleteConfirmListener(this));
        deleteDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new PhotoDismissClickListener(this));
        ImageUtils.logInfo(logger, this.getLocalClassName(), "CR2PhotoActivity created!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cr2_photo, menu);
        final MenuItem shareItem = menu.findItem(R.id.action_share);
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        shareProvider.setOnShareTargetSelectedListener(new PhotoMenuItemListener(this));
        return true;
    }

    @Override
	protected void onDestroy() {
		if (tempFile != null)
            tempFile.delete();
		ImageUtils.logInfo(logger, this.getLocalClassName(),
				"CR2PhotoActivity destroyed!");
		super.onDestroy();
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_save && menuEnabled) {
			saveFormat = Prefs.getFormatLabel(this);
			dimensionChoice = ImageUtils.dimensionSettingIndex(this);

			if (saveFormat.equals("CHIEDI SEMPRE")
					&& (ImageUtils.hasExtension(imageFile.getAbsolutePath(),
							2))) {
				String[] items = new String[] { "JPG",
						"TIFF (8 bit)", "TIFF (16 bit)" };
				formatDialogBuilder = new AlertDialog.Builder(
						Cr2PhotoActivity.this, AlertDialog.THEME_HOLO_DARK);
				// preparing dialogs
				formatDialogBuilder.setTitle(getResources().getString(
						R.string.formatPhoto));
				formatDialogBuilder.setCancelable(true);
				// One ChoiceIndexListener instance goes both to the list and to the OK button's
				// SaveFormatListener, together with the labels.
				ChoiceIndexListener listener = new ChoiceIndexListener(this);
				formatDialogBuilder.setSingleChoiceItems(items, 0, listener);
				formatDialogBuilder.setPositiveButton(getResources().getString(
						R.string.ok), new SaveFormatListener(this, listener,
                        items));
				formatDialogBuilder.setNegativeButton(getResources().getString(
						R.string.cancel), new CancelListener(this));
				formatDialogBuilder.show();
			} else if (saveFormat.equals("CHIEDI SEMPRE")
					&& (imageFile.getAbsolutePath().endsWith(
							".TIFF") || imageFile
							.getAbsolutePath().endsWith(
									".TIFF".toLowerCase()))) {
				// Only the exact suffixes .TIFF and .tiff reach this branch; .tif or mixed case
				// such as .Tiff do not.
				String[] items = new String[] { "JPG", "TIFF" };
				tiffDialogBuilder = new AlertDialog.Builder(
						Cr2PhotoActivity.this, AlertDialog.THEME_HOLO_DARK);
				// preparing dialogs
				tiffDialogBuilder.setTitle(getResources().getString(
						R.string.formatPhoto));
				tiffDialogBuilder.setCancelable(true);
				SelectionListener listener = new SelectionListener(this);
				tiffDialogBuilder.setSingleChoiceItems(items, 0, listener);
				tiffDialogBuilder.setPositiveButton(getResources().getString(
						R.string.ok), new FormatListener(this, listener, items));
				tiffDialogBuilder.setNegativeButton(getResources().getString(
						R.string.cancel), new CloseListener(this));
				tiffDialogBuilder.show();
			}
			// opens save dialog for JPG files
			else if (saveFormat.equals("CHIEDI SEMPRE")
					&& ImageUtils.hasExtension(imageFile.getAbsolutePath(),
							3)) {
				buildSaveDialog();
				saveDialogBuilder.show();
			} else if (!ImageUtils.hasExtension(imageFile.getAbsolutePath(),
					2)
					&& !imageFile.getAbsolutePath().endsWith(
							".TIFF")
					&& !imageFile.getAbsolutePath().endsWith(
							".TIFF".toLowerCase())) {
				if (ImageUtils.hasExtension(imageFile.getAbsolutePath(),
						3)) {
					if (!saveFormat.equals("TIFF (8 bit)")
							&& !saveFormat.equals("TIFF (16 bit)")) {
						// A dimension index of 3 opens the dimension dialog; any other index saves
						// the JPEG at once.
						if (dimensionChoice == 3) {
							buildDimensionDialog();
							dimensionDialogBuilder.show();
						} else
							saveJpeg(imagePaths[position]);
					} else {
						// A TIFF format label on a type 3 file falls back to the dialog built by
						// buildSaveDialog.
						buildSaveDialog();
						saveDialogBuilder.show();
					}
				}
			}
			// asks for saving
			else if (saveFormat.equals("JPG")) {
				if (dimensionChoice == 3) {
					buildDimensionDialog();
					dimensionDialogBuilder.show();
				} else
					saveJpeg(imagePaths[position]);
			}
			// asks for TIFF (8 bit)
			else if (saveFormat.equals("TIFF (8 bit)"))
				saveTiff(8);
			// asks for TIFF (16 bit)
			else if (saveFormat.equals("TIFF (16 bit)"))
				saveTiff(16);
		}

		// shows info menu
		if (id == R.id.action_about && menuEnabled) {
			// The histogram view is hidden before HistogramLoadTask starts, and the dialog opens
			// at once without waiting for the task.
			histogram = (HistogramGraph) dataDialog
					.findViewById(R.id.histogramGraph);
			if (histogram != null)
				histogram.setVisibility(View.GONE);

			new HistogramLoadTask(this).execute();
			dataDialog.show();
		}

		// shows delete photo dialog
		if (id == R.id.action_discard && menuEnabled) {
			deleteDialogBuilder.show();
		}

		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}


    @Override
    protected void onResume() {
		super.onResume();
        lastFolder = Prefs.getSecondaryDir(this);
        if (tempFile != null && tempFile.exists()) tempFile.delete(); // remove old file
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as a string because onCreate reads it back with getString and parseInt.
		outState.putString("position", String.valueOf(position));
	}

    @Override
	protected void onStop() {
		super.onStop();
	}
}
