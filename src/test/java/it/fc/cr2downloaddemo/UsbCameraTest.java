/*
 * Drives the camera import end to end under Robolectric with the camera shadows. A folder of made
 * photos is attached as the USB camera and the launcher opens on an empty phone storage. The test
 * then selects cells through the menu and touch, downloads them, and checks the date folder, the
 * grid, and the folder shown after the OK dialog. A second test opens the USB item with no camera
 * attached.
 */
package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import it.fc.cr2downloaddemo.host.AppHost;
import it.fc.cr2downloaddemo.host.ShadowMtpDevice;
import it.fc.cr2downloaddemo.host.UsbCamera;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbCamera.class, ShadowMtpDevice.class})
public class UsbCameraTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Test
	public void importsTheSelectedCameraPhotosIntoTheirDateFolder() throws Exception {
		File dcim = storage.newFolder("camera", "DCIM", "100CANON");
		// Noon on 17 May 2020 in the JVM's default zone; every photo but IMG_0009 ends up with
		// this time, so the expected folder is 20200517.
		long shot = new SimpleDateFormat("yyyyMMddHH").parse("2020051712").getTime();
		// The CR2 gets EXIF orientation 6 and the JPGs orientation 1, so both kinds of file and a
		// rotated photo take part.
		TestPhotos.make(new File(dcim, "IMG_0001.CR2"), 6, 1).setLastModified(shot);
		File jpg = TestPhotos.make(new File(dcim, "IMG_0002.JPG"), 1, 2);
		// Copies IMG_0002 to IMG_0003 through IMG_0009, nine photos in all; the name pattern holds
		// only for single-digit i.
		for (int i = 3; i <= 9; i++)
			Files.copy(jpg.toPath(), new File(dcim, "IMG_000" + i + ".JPG").toPath());
		// Files.copy keeps no timestamps by default, so the copies carry the time of the copy
		// until this loop sets the shot time on all of them.
		for (File photo : dcim.listFiles())
			photo.setLastModified(shot);
		new File(dcim, "IMG_0009.JPG").setLastModified(shot + 24 * 3600 * 1000L); // a day later, left unselected
		UsbCamera.attach(new File(storage.getRoot(), "camera"));
		Cr2MainActivity activity = AppHost.open(new File(storage.getRoot(), "phone"));
		// The camera's photos reach the grid only once photoAdapter is set, so the test polls for
		// it before reading the names.
		AppHost.waitFor(() -> activity.photoAdapter != null);
		assertEquals(Arrays.asList("IMG_0001.CR2", "IMG_0002.JPG", "IMG_0003.JPG", "IMG_0004.JPG", "IMG_0005.JPG",
				"IMG_0006.JPG", "IMG_0007.JPG", "IMG_0008.JPG", "IMG_0009.JPG"), AppHost.photoNames(activity));

		activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_select_all));
		assertEquals(activity.getString(R.string.maxSelected), ShadowToast.getTextOfLatestToast());
		// The expected imports below show the effect of these taps: IMG_0006 at cell 5 is not
		// imported and IMG_0008 at cell 7 is.
		tap(activity, 5);
		tap(activity, 7);
		activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_download));
		// ProgressDialog is an AlertDialog too, so the progress shown during the download is
		// skipped until the final dialog appears.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Lets the remaining background work and its messages finish before the files and the grid
		// are read.
		AppHost.waitForTasks();
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_ok_download), shadowOf(ok).getTitle());

		// the date prefix is the default setting
		List<String> imported = Arrays.asList("20200517IMG_0001.CR2", "20200517IMG_0002.JPG", "20200517IMG_0003.JPG",
				"20200517IMG_0004.JPG", "20200517IMG_0005.JPG", "20200517IMG_0008.JPG");
		File day = new File(storage.getRoot(), "phone/CR2Download/20200517");
		String[] files = day.list();
		Arrays.sort(files);
		assertEquals(imported, Arrays.asList(files));
		// Only the 20200517 folder exists under CR2Download, because IMG_0009, the one photo of
		// the next day, was not selected.
		assertEquals(Arrays.asList("20200517"), Arrays.asList(day.getParentFile().list((dir, name) -> new File(dir, name).isDirectory())));
		assertEquals(imported, AppHost.photoNames(activity));
		// The current list is kept by reference so the wait below can tell when the grid has been
		// given a new list after OK.
		Object importedGrid = activity.photoAdapter.photos;
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> activity.photoAdapter.photos != importedGrid && !activity.photoAdapter.loading);
		assertEquals(day.getPath(), activity.currentFolder);
		assertEquals(imported, AppHost.photoNames(activity));
	}

	@Test
	public void withoutACameraTheUsbItemSaysSo() {
		Cr2MainActivity activity = AppHost.open(storage.getRoot());
		// This test attaches no camera, so the USB item finds no device and shows the no-camera
		// dialog.
		activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.action_usb));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_no_usb), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.message_no_usb), shadowOf(dialog).getMessage());
	}

	/** A finger's tap on the grid's cell at the position. */
	private static void tap(Cr2MainActivity activity, int position) {
		GridView grid = activity.findViewById(R.id.griglia);
		// The cell comes fresh from getView rather than from the laid-out grid, so the touch
		// reaches whatever listener the adapter puts on the item view for that position.
		View cell = grid.getAdapter().getView(position, null, grid).findViewById(R.id.item);
		// A down then an up event at (0,0) with zero times make one tap on the cell.
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
