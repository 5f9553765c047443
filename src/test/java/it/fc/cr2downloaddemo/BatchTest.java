/*
 * Robolectric tests of the main screen's batch mode on a temporary app folder holding three
 * photos. They cover entering and leaving the mode, selecting by tap and by select-all with the
 * matching menu items, deleting after confirmation (also when a file is already gone or when the
 * storage permission arrives late), saving JPGs at a chosen size, and sharing. The helpers drive
 * the real activity through onOptionsItemSelected and touch events. After each step they wait
 * through AppHost for background tasks, because the grid reloads asynchronously.
 */
package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import it.fc.cr2downloaddemo.host.AppHost;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatchTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/** The app folder with A.CR2, B.JPG and C.JPG. */
	private File three() throws Exception {
		File dir = new File(storage.getRoot(), "CR2Download");
		// C.JPG is a byte copy of B.JPG, so the two JPGs share content and EXIF and differ only by
		// name.
		TestPhotos.make(new File(dir, "A.CR2"), 1, 1);
		Files.copy(TestPhotos.make(new File(dir, "B.JPG"), 1, 2).toPath(), new File(dir, "C.JPG").toPath());
		return dir;
	}

	private Cr2MainActivity openThree() throws Exception {
		three();
		Cr2MainActivity activity = AppHost.open(storage.getRoot());
		// Waiting for exactly three names and then for tasks keeps the first tap from landing on a
		// grid that is still filling.
		waitForGrid(activity, 3);
		assertEquals(Arrays.asList("A.CR2", "B.JPG", "C.JPG"), AppHost.photoNames(activity));
		return activity;
	}

	/** Selects the photos at these positions in batch mode, deletes them after confirming, and waits for the reload. */
	private static void deleteSelected(Cr2MainActivity activity, int... positions) {
		menu(activity, R.id.action_batch);
		for (int position : positions)
			tap(activity, position);
		menu(activity, R.id.action_discard_batch);
		// The positive button of the confirmation that action_discard_batch opened starts the
		// delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reload is awaited at the remaining count; deleting positions 0 and 2 of three waits
		// for one photo.
		waitForGrid(activity, 3 - positions.length);
	}

	/** Waits for the grid to show that many photos and for the load to end (a task just started is not yet seen by AppHost.waitForTasks). */
	private static void waitForGrid(Cr2MainActivity activity, int count) {
		AppHost.waitFor(() -> AppHost.photoNames(activity).size() == count);
		AppHost.waitForTasks();
	}

	private static void menu(Cr2MainActivity activity, int id) {
		// Menu items go straight to onOptionsItemSelected, so the tests rely on optionsMenu
		// already being created when the activity opens.
		activity.onOptionsItemSelected(activity.optionsMenu.findItem(id));
		AppHost.waitForTasks();
	}

	private static boolean shown(Cr2MainActivity activity, int id) {
		return activity.optionsMenu.findItem(id).isVisible();
	}

	/** A short tap on the cell of the grid at that position. */
	private static void tap(Cr2MainActivity activity, int position) {
		GridView grid = activity.findViewById(R.id.griglia);
		// getChildAt counts only the visible children, hence the subtraction of the first visible
		// position; a position scrolled off screen would give a null child.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.item);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a short tap, well under the
		// long-press timeout, so the cell handles a tap rather than a long press.
		cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.waitForTasks();
	}

	private static boolean selected(Cr2MainActivity activity, int position) {
		// Reads the selected flag from the adapter's own list, whose items are PhotoItem objects.
		return ((it.fc.cr2downloaddemo.util.PhotoItem) activity.photoAdapter.photos.get(position)).selected;
	}

	@Test
	public void batchModeSelectsByTapAndAll() throws Exception {
		Cr2MainActivity activity = openThree();
		menu(activity, R.id.action_batch);
		assertTrue(shown(activity, R.id.action_single) && shown(activity, R.id.action_select_batch));
		tap(activity, 1);
		assertTrue(selected(activity, 1));
		assertTrue(shown(activity, R.id.action_discard_batch) && shown(activity, R.id.action_save_batch));
		// A second tap on the same cell clears the selection, and with nothing selected the
		// discard item is hidden again.
		tap(activity, 1);
		assertFalse(selected(activity, 1) || shown(activity, R.id.action_discard_batch));
		// action_select_batch toggles: this call selects all three, and the next call clears them
		// and hides the save item.
		menu(activity, R.id.action_select_batch);
		assertTrue(selected(activity, 0) && selected(activity, 1) && selected(activity, 2));
		assertTrue(shown(activity, R.id.action_discard_batch) && shown(activity, R.id.action_sendBatch));
		menu(activity, R.id.action_select_batch);
		assertFalse(selected(activity, 0) || shown(activity, R.id.action_save_batch));
		menu(activity, R.id.action_single);
		assertTrue(shown(activity, R.id.action_batch) && !shown(activity, R.id.action_single));
	}

	@Test
	public void batchDeleteRemovesTheSelectedPhotos() throws Exception {
		Cr2MainActivity activity = openThree();
		deleteSelected(activity, 0, 2);
		File dir = new File(storage.getRoot(), "CR2Download");
		// Only files are listed, so any subfolder is ignored; this proves the deletes reached the
		// disk and not only the grid.
		assertEquals(Arrays.asList("B.JPG"), Arrays.asList(dir.list((d, n) -> !new File(d, n).isDirectory())));
		assertEquals(Arrays.asList("B.JPG"), AppHost.photoNames(activity));
		assertEquals(activity.getString(R.string.message_ok_delete_all), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batchDeleteTellsWhenAPhotoCouldNotBeDeleted() throws Exception {
		Cr2MainActivity activity = openThree();
		menu(activity, R.id.action_batch);
		tap(activity, 0);
		// Removing the file between the selection and the confirmation makes its delete fail,
		// which is reported in an alert dialog instead of the success toast.
		assertTrue(new File(storage.getRoot(), "CR2Download/A.CR2").delete()); // another app removed it first
		menu(activity, R.id.action_discard_batch);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only tasks are awaited here, since the test does not assert any reload after a failed
		// delete.
		AppHost.waitForTasks();
		assertEquals(activity.getString(R.string.message_ko_delete_all), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Storage allowed only when asked at the start: the screen is set up again, its delete confirm the same. */
	@Test
	public void batchDeleteAfterThePermissionIsAsked() throws Exception {
		File dir = three(), root = storage.getRoot().getAbsoluteFile();
		// Unlike AppHost.open, this test sets up storage by hand: the external directory is the
		// temporary root and is reported as mounted.
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StatFs takes block counts as ints, so the root's real usable space is divided by the
		// shadow's block size and capped at Integer.MAX_VALUE; with a 4096-byte block, 8 GiB gives
		// 2097152 blocks.
		int free = (int) Math.min(Integer.MAX_VALUE, root.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(root, free, free, free);
		Cr2MainActivity activity = Robolectric.buildActivity(Cr2MainActivity.class).setup().get();
		// The permission is granted only after setup, and then the result callback is called by
		// hand, as the system would call it after the prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		waitForGrid(activity, 3);
		// Position 1 is B.JPG, so A.CR2 and C.JPG remain.
		deleteSelected(activity, 1);
		assertEquals(Arrays.asList("A.CR2", "C.JPG"), AppHost.photoNames(activity));
		assertFalse(new File(dir, "B.JPG").exists());
	}

	@Test
	public void batchSaveWritesJpgsAtTheAskedSize() throws Exception {
		Cr2MainActivity activity = openThree();
		menu(activity, R.id.action_batch);
		tap(activity, 0);
		tap(activity, 1);
		menu(activity, R.id.action_save_batch);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the size dialog gives the half size, as the widths checked below show; item 2
		// is the full size used in the second round.
		shadowOf(ask).clickOnItem(1);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save is treated as finished once the save item is hidden and the tasks are done;
		// only then are the files read.
		AppHost.waitFor(() -> !shown(activity, R.id.action_save_batch));
		AppHost.waitForTasks();
		File dir = new File(storage.getRoot(), "CR2Download");
		// half size: the CR2's 480x360 preview and the 640x480 JPG; B.JPG is taken, so B(2).JPG
		assertEquals(240, ImageIO.read(new File(dir, "A.JPG")).getWidth());
		assertEquals(320, ImageIO.read(new File(dir, "B(2).JPG")).getWidth());
		// C.JPG was not selected in this round, so no copy of it is written.
		assertFalse(new File(dir, "C(2).JPG").exists());
		// The JPG made from the CR2 carries the camera model, read back with ExifInterface; trim
		// removes any padding around the value.
		assertEquals("Canon EOS Test", new ExifInterface(new File(dir, "A.JPG").getPath()).getAttribute(ExifInterface.TAG_MODEL).trim());
		// full size copies the JPG's own EXIF block (ColorSpace included) before the save writes its tags there
		menu(activity, R.id.action_batch);
		// The position is looked up by name because the grid now also lists the new A.JPG and
		// B(2).JPG, which shifts the positions.
		tap(activity, AppHost.photoNames(activity).indexOf("C.JPG"));
		menu(activity, R.id.action_save_batch);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(ask).clickOnItem(2);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> !shown(activity, R.id.action_save_batch));
		AppHost.waitForTasks();
		// C.JPG already exists, so the full-size copy is written as C(2).JPG.
		File full = new File(dir, "C(2).JPG");
		assertTrue(full.length() > 0);
		assertEquals(640, ImageIO.read(full).getWidth());
		assertEquals(100, new ExifInterface(full.getPath()).getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0));
	}

	@Test
	public void sendBatchSharesEveryPhotoOfTheGrid() throws Exception {
		Cr2MainActivity activity = openThree();
		menu(activity, R.id.action_batch);
		menu(activity, R.id.action_select_batch);
		// Selecting all and then sending wraps an ACTION_SEND_MULTIPLE intent in a chooser. The
		// stream extra lists file URIs in grid order.
		menu(activity, R.id.action_sendBatch);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		File dir = new File(storage.getRoot(), "CR2Download");
		assertEquals(Arrays.asList(Uri.fromFile(new File(dir, "A.CR2")), Uri.fromFile(new File(dir, "B.JPG")), Uri.fromFile(new File(dir, "C.JPG"))), uris);
	}
}
