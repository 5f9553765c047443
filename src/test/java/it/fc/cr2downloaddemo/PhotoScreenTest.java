/*
 * Drives the photo screen under Robolectric. Each test writes test photos into a temporary storage
 * folder and opens the screen through open. It then swipes, clicks menu items or dialog buttons,
 * and checks titles, files written or deleted, EXIF tags and the activity's result. Loading,
 * saving, deleting and sharing finish on background tasks, so every interaction is followed by
 * AppHost.waitForTasks or AppHost.waitFor before anything is asserted. The screen field keeps the
 * controller so a test can also drive the activity's lifecycle after changing settings.
 */
package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ActivityChooserModel;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import it.fc.cr2downloaddemo.db.SettingsDbHelper;
import it.fc.cr2downloaddemo.db.SqliteSettingsStore;
import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.host.AppHost;
import it.fc.cr2downloaddemo.util.ImageUtils;
import it.fc.cr2downloaddemo.util.Prefs;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps decode and draw real pixels, which the size,
 * drawable-orientation and histogram checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenTest {
	/**
	 * A fresh root for every test, deleted afterwards. Photos go under its CR2Download folder and
	 * the root itself is handed to AppHost.open.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	/**
	 * Kept from open so a test can pause and resume the same activity, as the failed-save test
	 * does.
	 */
	private ActivityController<Cr2PhotoActivity> screen;

	/** Opens the photo screen on the first of the photos, as a grid tap does, once the main screen has set the app up. */
	private Cr2PhotoActivity open(String... namesAndOrientations) throws Exception {
		// Arguments alternate name and orientation, so open("A.JPG", "1", "R2.JPG", "1") gives n =
		// 2. An odd trailing argument is dropped by the integer division.
		int n = namesAndOrientations.length / 2;
		String[] paths = new String[n], names = new String[n], orientations = new String[n];
		for (int i = 0; i < n; i++) {
			names[i] = namesAndOrientations[2 * i];
			orientations[i] = namesAndOrientations[2 * i + 1];
			// The orientation string is parsed here, so a non-numeric one throws
			// NumberFormatException before any screen opens. The same string is passed on unparsed
			// in the intent.
			paths[i] = TestPhotos.make(new File(storage.getRoot(), "CR2Download/" + names[i]), Integer.parseInt(orientations[i]), i + 1).getPath();
		}
		// The main screen is set up first, since the photo screen is opened as if from its grid.
		AppHost.open(storage.getRoot());
		// The position travels as the string "0", and all three arrays are parallel: index i
		// names, locates and orients the same photo.
		Intent intent = new Intent().putExtra("position", "0").putExtra("imagePaths", paths).putExtra("imageNames", names)
				.putExtra("orientations", orientations);
		// the photo loads once the screen and its menu are up, as a camera's raw takes longer than the first frame
		CountDownLatch screenUp = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time. This blocking task makes every task queued
		// during setup, such as the photo load, wait until the latch is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				screenUp.await();
			} catch (InterruptedException e) {
				// Runnable cannot throw a checked exception, so an interrupt is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		});
		// setup runs create, start, resume and makes the activity visible, so the options menu
		// exists before the held-back load runs.
		screen = Robolectric.buildActivity(Cr2PhotoActivity.class, intent).setup();
		// Releases the blocked executor only after setup has returned, so the load runs against a
		// fully built screen and menu.
		screenUp.countDown();
		// Lets the released load finish, so the title and drawable are set when open returns.
		AppHost.waitForTasks();
		return screen.get();
	}

	/** Whether the photo shown stands upright (taller than wide). */
	private static boolean upright(Cr2PhotoActivity activity) {
		// Compares the drawable's intrinsic sizes after the screen applied the orientation. A
		// square image counts as not upright.
		return activity.imageView.getDrawable().getIntrinsicHeight() > activity.imageView.getDrawable().getIntrinsicWidth();
	}

	/**
	 * A fromX greater than toX is a leftward swipe to the next photo; the reverse goes to the
	 * previous one.
	 */
	private static void swipe(Cr2PhotoActivity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down and up share y = 200 and are 100 ms apart, so only the horizontal distance differs
		// between the two events.
		activity.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
		// Waits for the load of the photo swiped to, so the title and position checked next are
		// already updated.
		AppHost.waitForTasks();
	}

	/**
	 * Reads only the JPEG header through inJustDecodeBounds and formats it as "width x height",
	 * for example "240 x 180".
	 */
	private static String size(File jpeg) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpeg.getPath(), bounds);
		return bounds.outWidth + " x " + bounds.outHeight;
	}

	private static AlertDialog latestDialog() {
		// The cast fails with ClassCastException if the latest dialog shown is not an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Asserts that the activity is finishing with RESULT_OK before returning its result intent,
	 * whose "result" extra the tests compare.
	 */
	private static Intent finishedWith(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void viewShowsThePhotoTurnedAndSwipesWrapAround() throws Exception {
		// EXIF orientation 6 turns the landscape raw so it shows upright, while orientation 1
		// leaves the JPEG wider than tall.
		Cr2PhotoActivity activity = open("IMG_0001.CR2", "6", "IMG_0002.JPG", "1");
		assertEquals("IMG_0001.CR2", activity.getTitle().toString());
		assertTrue(upright(activity));
		swipe(activity, 250, 50); // next
		assertEquals("IMG_0002.JPG", activity.getTitle().toString());
		assertFalse(upright(activity));
		swipe(activity, 250, 50); // next from the last wraps to the first
		assertEquals("IMG_0001.CR2", activity.getTitle().toString());
		swipe(activity, 50, 250); // previous from the first wraps to the last
		assertEquals("IMG_0002.JPG", activity.getTitle().toString());
		// After wrapping backwards from index 0, the position is the last index of the two photos,
		// which is 1.
		assertEquals(1, activity.position);
	}

	@Test
	public void aPhotoWithAOneOrTwoCharacterNameOpensAndShares() throws Exception {
		// Names of one and two characters check that the shown title and the temporary share
		// file's name are built from such short names too.
		Cr2PhotoActivity activity = open("A.JPG", "1", "R2.JPG", "1");
		swipe(activity, 250, 50); // next
		assertEquals("R2.JPG", activity.getTitle().toString());
		// The share provider keeps its intent in the chooser model under the default history file,
		// so reading that model shows what a share would send.
		Intent share = ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
		// The shared file's name starts with the shown photo's base name and an underscore and
		// ends in .jpg.
		assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment().matches("R2_.*\\.jpg"));
	}

	@Test
	public void swipeOntoAMissingPhotoKeepsTheCurrentOne() throws Exception {
		Cr2PhotoActivity activity = open("IMG_0001.CR2", "1", "IMG_0002.JPG", "1");
		// The second photo is removed after the screen has opened, so its path is still in
		// imagePaths.
		assertTrue(new File(activity.imagePaths[1]).delete()); // gone from the card meanwhile
		swipe(activity, 250, 50); // next
		// Both swipes target the missing photo at index 1, and the screen stays on index 0 each
		// time.
		swipe(activity, 50, 250); // previous from the first wraps to the last
		assertEquals("IMG_0001.CR2", activity.getTitle().toString());
		assertEquals(0, activity.position);
		// Discarding after the failed swipes must still delete index 0, the photo actually shown.
		shadowOf(activity).clickMenuItem(R.id.action_discard); // deletes the photo shown
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(activity::isFinishing);
		assertFalse(new File(activity.imagePaths[0]).exists());
	}

	private static String field(Cr2PhotoActivity activity, int id) {
		// Reads a view of the info dialog by id. Trimming drops the padding the layout may keep
		// around values.
		return ((TextView) activity.dataDialog.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void infoShowsTheExifValuesAndTheHistogram() throws Exception {
		Cr2PhotoActivity activity = open("IMG_0001.CR2", "1");
		shadowOf(activity).clickMenuItem(R.id.action_about);
		// The info dialog is filled by a background task, so the fields are read only after it has
		// run.
		AppHost.waitForTasks();
		assertTrue(activity.dataDialog.isShowing());
		assertEquals("Canon EOS Test", field(activity, R.id.camera));
		assertEquals("1/250 s", field(activity, R.id.time));
		assertEquals("F 2.8", field(activity, R.id.aperture));
		assertEquals("100", field(activity, R.id.iso));
		assertEquals("50.0 mm", field(activity, R.id.focal));
		// The raw's full size, larger than its 160 x 120 EXIF thumbnail that the histogram uses.
		assertEquals("256 x 192", field(activity, R.id.dimension));
		assertTrue(field(activity, R.id.dataCreated).contains("10:20"));
		// the histogram counts every pixel of the raw's EXIF thumbnail (160 x 120) in each channel
		for (int[] channel : activity.histogramData)
			assertEquals(160 * 120, java.util.Arrays.stream(channel).sum());
		// sizes of a photo taken upright, wider than that ratio thumbnail: every row counts too
		byte[] thumbnail = ExifHelper.getThumbnail(ExifHelper.loadMetadata(activity.imageFile));
		// Width and height are passed as 192 and 256, the sizes of the same photo held upright.
		// Each channel must still count all 160 × 120 = 19,200 pixels.
		for (int[] channel : ImageUtils.computeHistogramFromBytes(thumbnail, 192, 256))
			assertEquals(160 * 120, java.util.Arrays.stream(channel).sum());
		assertEquals(View.VISIBLE, activity.histogram.getVisibility());
		// Drawing into a 300 x 200 bitmap builds the chart's series, so the series count is
		// checked only after this.
		activity.histogram.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		// One series per channel of histogramData plus one more, four in all.
		assertEquals(4, activity.histogram.getSeriesSet().size());
	}

	@Test
	public void saveAsksTheSizeAndWritesTheJpgWithExifAndOrientation() throws Exception {
		Cr2PhotoActivity activity = open("IMG_0001.CR2", "6");
		shadowOf(activity).clickMenuItem(R.id.action_save); // the size setting is "ask" at first
		AlertDialog sizes = latestDialog();
		// Item 1 of the size list; 480 x 360 halved on each side gives the 240 x 180 checked
		// below.
		shadowOf(sizes).clickOnItem(1); // medium: half of each side of the raw's 480 x 360 preview
		sizes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitForTasks();
		File saved = new File(Prefs.getSecondaryDir(activity), "IMG_0001.JPG");
		assertEquals("240 x 180", size(saved));
		ExifInterface exif = new ExifInterface(saved.getPath());
		// The saved JPEG keeps orientation 6 as a tag instead of being turned, so its size stays
		// 240 x 180 and not 180 x 240.
		assertEquals(6, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertEquals("Canon EOS Test", exif.getAttribute(ExifInterface.TAG_MODEL).trim());
		// 0.004 s is the 1/250 s shown in the info dialog.
		assertEquals(0.004, exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0), 1e-9);
		assertEquals(2.8, exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0), 1e-9);
		assertEquals(100, exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0));
		assertEquals(50.0, exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0), 1e-9);
		assertEquals("2017:03:15 10:20:30", exif.getAttribute(ExifInterface.TAG_DATETIME)); // the raw's own, in EXIF's form
		assertEquals("2017:03:15 10:20:30", exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED));
		// After saving, a second dialog appears; its positive button finishes the screen with the
		// "save" result.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(activity::isFinishing);
		assertEquals("save", finishedWith(activity).getStringExtra("result"));
	}

	@Test
	public void aFailedSaveClosesTheProgressAndTells() throws Exception {
		Cr2PhotoActivity activity = open("IMG_0001.JPG", "1");
		SqliteSettingsStore settings = new SqliteSettingsStore();
		// The test chooses no size after action_save, so with this setting the save starts without
		// the size dialog.
		settings.setPhotoDim(activity, 0);
		// A folder that was never created under the root, so writing into it fails.
		settings.setDirSave(activity, new File(storage.getRoot(), "removed card").getPath());
		// The settings change after the screen opened, so the pause and resume cycle lets the
		// screen pick up the new save folder.
		screen.pause().resume(); // back from elsewhere, the save folder is gone
		shadowOf(activity).clickMenuItem(R.id.action_save);
		AppHost.waitForTasks();
		// The progress dialog must be dismissed on failure too, or it would stay over the error
		// message.
		assertFalse(activity.progressDialog.isShowing());
		assertEquals("The photo could not be saved", shadowOf(latestDialog()).getMessage().toString());
	}

	@Test
	public void saveAsTiffFromBehindTheFormatSetting() throws Exception {
		Cr2PhotoActivity activity = open("IMG_0001.CR2", "1");
		// The value is written straight into the settings table through the helper, bypassing
		// SqliteSettingsStore.
		SQLiteDatabase db = new SettingsDbHelper(activity).getWritableDatabase();
		db.execSQL("UPDATE SETTING_TABLE SET PHOTO_FORMAT = ?", new Object[] {3}); // "ask", as the store reads it
		db.close();
		shadowOf(activity).clickMenuItem(R.id.action_save);
		AlertDialog formats = latestDialog();
		// Item 2 of the format list; the TIFF is written under the photo's base name with a .TIFF
		// extension.
		shadowOf(formats).clickOnItem(2); // TIFF (16 bit)
		formats.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitForTasks();
		File tiff = new File(Prefs.getSecondaryDir(activity), "IMG_0001.TIFF");
		// ImageIO reads TIFF in the JVM, independent of the Android code under test.
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(tiff); // the raw decoded at its full 256 x 192
		assertEquals(256, image.getWidth());
		// Component size 16 means each channel holds 16 bits, not the 8 of the JPEG path.
		assertEquals(16, image.getColorModel().getComponentSize(0));
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(activity::isFinishing);
		assertEquals("save", finishedWith(activity).getStringExtra("result"));
	}

	@Test
	public void deleteRemovesThePhotoAndItsCacheEntry() throws Exception {
		Cr2PhotoActivity activity = open("IMG_0001.CR2", "1");
		// The disk-cache key is the sanitized file name plus "p"; the entry must exist after the
		// photo loaded for the test to mean anything.
		String key = ImageUtils.sanitizeFileName("IMG_0001.CR2") + "p";
		assertTrue(activity.imageCache.diskCache.get(key) != null);
		shadowOf(activity).clickMenuItem(R.id.action_discard);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(activity::isFinishing);
		assertFalse(activity.imageFile.exists());
		// Deleting the photo must also drop its preview from the disk cache, or a later file with
		// the same name would show the stale image.
		assertNull(activity.imageCache.diskCache.get(key));
		assertEquals("Photo deleted", ShadowToast.getTextOfLatestToast());
		// A delete finishes with RESULT_OK but a "cancel" result extra, unlike a save.
		assertEquals("cancel", finishedWith(activity).getStringExtra("result"));
	}

	@Test
	public void shareFillsTheTemporaryJpegWhenATargetIsChosen() throws Exception {
		// a mail app on the phone takes JPEGs
		ActivityInfo mail = new ActivityInfo();
		// Registered as exported with a SEND filter for image/jpeg, so the chooser lists this
		// activity at index 0.
		mail.packageName = "some.mail.app";
		mail.name = "some.mail.app.Send";
		mail.exported = true;
		IntentFilter jpegs = new IntentFilter(Intent.ACTION_SEND);
		jpegs.addDataType("image/jpeg");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addOrUpdateActivity(mail);
		packages.addIntentFilterForActivity(new ComponentName(mail.packageName, mail.name), jpegs);
		Cr2PhotoActivity activity = open("IMG_0001.CR2", "6");
		ActivityChooserModel chooser = ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		File temp = new File(((Uri) chooser.getIntent().getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The temporary file exists but stays empty until a target is chosen, so opening the
		// screen costs no JPEG encoding.
		assertEquals(0, temp.length());
		// chooseActivity returns the intent aimed at the chosen component and makes the provider
		// fill the temporary file first.
		Intent sent = chooser.chooseActivity(0); // as the share menu does when the user picks the mail app
		assertEquals("some.mail.app", sent.getComponent().getPackageName());
		// 480 / 4 = 120 and 360 / 4 = 90; like a save, the file keeps orientation 6 as a tag and
		// is not turned.
		assertEquals("120 x 90", size(temp)); // a quarter of each side of the raw's 480 x 360 preview
		ExifInterface exif = new ExifInterface(temp.getPath());
		assertEquals(6, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertEquals("Canon EOS Test", exif.getAttribute(ExifInterface.TAG_MODEL).trim());
	}
}
