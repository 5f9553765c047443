/*
 * Covers the settings, about and crash-report screens that the main screen opens, under
 * Robolectric with USB shadows in place. The first test changes each settings row and then
 * delivers the settings activity's result back to the main screen. It then checks that the rebuilt
 * thumbnail cache, a batch save and a USB import all use the new values. Dialogs are driven
 * through ShadowAlertDialog and views found by their text. Every click that starts background work
 * is followed by AppHost.waitForTasks or AppHost.waitFor before anything is checked.
 */
package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import it.fc.cr2downloaddemo.host.AppHost;
import it.fc.cr2downloaddemo.host.ShadowMtpDevice;
import it.fc.cr2downloaddemo.host.UsbCamera;
import it.fc.cr2downloaddemo.util.BitmapDiskCache;
import java.io.File;
import java.security.Permission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * UsbCamera and ShadowMtpDevice are installed as shadows, which UsbCamera.attach and the USB
 * import below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbCamera.class, ShadowMtpDevice.class})
public class SettingsTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/** Each settings row stores its value and shows it; back on the main screen saves, the cache and imports use them. */
	@Test
	public void settingsRowsChangeWhatTheMainScreenUses() throws Exception {
		File photo = new File(storage.getRoot(), "CR2Download/IMG_0001.JPG");
		// The one photo that the batch save later writes into the chosen save folder.
		TestPhotos.make(photo, 1, 1);
		Cr2MainActivity main = AppHost.open(storage.getRoot());
		shadowOf(main).clickMenuItem(R.id.action_search); // browse CR2Download, so the save folder differs
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Intent started = shadowOf(main).getNextStartedActivity();
		// The settings activity is built from the very intent the main screen started, so its
		// result can be routed back to that same request.
		Cr2SettingActivity settings = Robolectric.buildActivity(Cr2SettingActivity.class, started).setup().get();

		settings.findViewById(R.id.saveFolder).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The new-folder button is found by its text in the chooser's view tree, since the test
		// has no id for it.
		withText(chooser.getWindow().getDecorView(), settings.getString(R.string.new_folder)).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Saves");
		// The name dialog is confirmed before the chooser, so the chooser's OK picks the Saves
		// folder that was just made.
		clickButton(name, DialogInterface.BUTTON_POSITIVE);
		clickButton(chooser, DialogInterface.BUTTON_POSITIVE);
		// Saves is created beside the photo, inside the folder the main screen was set to browse.
		File saves = new File(photo.getParentFile(), "Saves");
		assertEquals(saves.getPath(), settings.folderView.getText().toString());
		settings.findViewById(R.id.saveDimension).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 of the size list both shows dim1 and becomes the saveDimension of 1 checked at
		// the batch save.
		assertEquals(settings.getString(R.string.dim1), settings.dimensionView.getText().toString());
		settings.findViewById(R.id.savePrefix).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(settings.getString(R.string.prefixNobody), settings.prefixView.getText().toString());
		settings.findViewById(R.id.viewThumb).performClick();
		// This row answers with a toast instead of a dialog.
		assertEquals(settings.getString(R.string.noThumbSize), ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.saveCache).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Picking item 1 of the cache row ends the settings screen at once with its result.
		assertTrue(settings.isFinishing());

		// the "cache" result clears the thumbnail cache and rebuilds the main screen with a new, open one of 100 MB
		BitmapDiskCache oldCache = main.thumbnailCache;
		// The result is handed to the main screen as a real return from settings would be.
		shadowOf(main).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		// The controller is read from the shadow because the main screen is rebuilt, and the old
		// instance held in main no longer shows the app.
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
		// Waits until the new instance is alive and its grid lists the single photo, so its cache
		// and menu are ready.
		AppHost.waitFor(() -> controller.get().isDestroyed() == false && AppHost.photoNames(controller.get()).size() == 1);
		main = (Cr2MainActivity) controller.get();
		assertNotSame(oldCache, main.thumbnailCache);
		assertFalse(main.thumbnailCache.diskCache.isClosed());
		// 100 × 1024 × 1024 = 104,857,600 bytes.
		assertEquals(100 * 1024 * 1024, main.thumbnailCache.diskCache.getMaxSize());

		// batch save: at the size set (no size dialog), into the save folder
		shadowOf(main).clickMenuItem(R.id.action_batch);
		shadowOf(main).clickMenuItem(R.id.action_select_batch);
		AppHost.photoNames(main);
		// Having chosen a size in settings, the batch save starts without a size dialog, which is
		// why saveDimension can be checked right after the click.
		shadowOf(main).clickMenuItem(R.id.action_save_batch);
		assertEquals(1, main.saveDimension);
		AppHost.waitFor(() -> new File(saves, "IMG_0001.JPG").exists());
		// After the file appears, the remaining save tasks are drained so they do not overlap the
		// USB import.
		AppHost.waitForTasks();

		// USB import: into the save folder's date folder, without the date prefix
		TestPhotos.make(new File(storage.getRoot(), "camera/DCIM/IMG_0002.JPG"), 1, 2);
		// a camera the user allowed before (the permission broadcast is tested with the USB camera)
		UsbDevice camera = UsbCamera.attach(new File(storage.getRoot(), "camera"));
		// Grants the permission directly on the USB manager, so no permission dialog or broadcast
		// takes part here.
		ReflectionHelpers.callInstanceMethod(main.getSystemService(Context.USB_SERVICE), "grantPermission", ClassParameter.from(UsbDevice.class, camera));
		// main is reassigned above and so cannot be captured by a lambda; this final copy can.
		Cr2MainActivity screen = main;
		shadowOf(main).clickMenuItem(R.id.action_usb);
		AppHost.waitFor(() -> AppHost.photoNames(screen).contains("IMG_0002.JPG"));
		shadowOf(main).clickMenuItem(R.id.action_select_all);
		shadowOf(main).clickMenuItem(R.id.action_download);
		// Waits for exactly one date folder under Saves holding exactly one file.
		AppHost.waitFor(() -> saves.listFiles(File::isDirectory).length == 1 && saves.listFiles(File::isDirectory)[0].list().length == 1);
		AppHost.waitForTasks();
		// The imported file keeps its camera name, with no date prefix added.
		assertArrayEquals(new String[] { "IMG_0002.JPG" }, saves.listFiles(File::isDirectory)[0].list());
	}

	/** action_circa opens the about screen; each of its two rows shows a dialog with the about content. */
	@Test
	public void aboutScreenShowsBothDialogs() throws Exception {
		Cr2MainActivity main = AppHost.open(storage.getRoot());
		shadowOf(main).clickMenuItem(R.id.action_circa);
		Intent started = shadowOf(main).getNextStartedActivity();
		Cr2AboutActivity about = Robolectric.buildActivity(Cr2AboutActivity.class, started).setup().get();
		for (int row : new int[] { R.id.aboutApp, R.id.aboutInfo }) {
			// The dialog from the previous row is kept so the check below proves that each click
			// opened a new one.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			about.findViewById(row).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(before, dialog);
			assertTrue(dialog.isShowing());
			View content = dialog.getWindow().getDecorView();
			assertTrue(withText(content, about.getString(R.string.copyright)) != null);
			assertTrue(withText(content, about.getResources().getStringArray(R.array.description)[0]) != null);
			// The positive button closes the dialog before the next row is clicked.
			clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
			assertFalse(dialog.isShowing());
		}
	}

	/**
	 * An error uncaught in an app thread opens the report screen with its trace; OK sends the report by
	 * e-mail. CrashReporter ends the process with System.exit(10): a security manager refuses that exit while
	 * the error is handled, so the test JVM stays.
	 */
	@Test
	public void uncaughtErrorOpensTheReportThatSendsAnEmail() throws Exception {
		Cr2MainActivity main = AppHost.open(storage.getRoot());
		// A plain thread with no handler of its own, so its exception reaches the app's default
		// uncaught-exception handler.
		Thread app = new Thread(() -> {
			throw new IllegalStateException("broken on purpose");
		});
		// Allows every permission, including removing the manager again in finally, and refuses
		// only System.exit.
		SecurityManager keepJvm = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here stops the exit, so the error handling that runs before it has
				// already opened the report screen.
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(keepJvm);
		try {
			app.start();
			// join waits until the thread has died, and with it the handler's work on that thread.
			app.join();
		} finally {
			// Removed even if the thread fails, so later tests can exit the JVM normally.
			System.setSecurityManager(null);
		}
		Intent report = shadowOf(main).getNextStartedActivity();
		assertEquals(Cr2ReportExceptionActivity.class.getName(), report.getComponent().getClassName());
		Cr2ReportExceptionActivity screen = Robolectric.buildActivity(Cr2ReportExceptionActivity.class, report).setup().get();
		String shown = ((TextView) screen.findViewById(R.id.error)).getText().toString();
		// The assertion message carries the whole shown text, so a failure prints the trace that
		// was shown.
		assertTrue(shown, shown.contains("IllegalStateException: broken on purpose"));
		// The report screen asks with a dialog; its positive button starts the mail chooser.
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { screen.getString(R.string.toEmail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail body is exactly the trace shown on the screen.
		assertEquals(shown, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Waits after every click, since dialog buttons here can start folder creation, saves or
		// screen changes.
		AppHost.waitForTasks();
	}

	// Depth-first search for the first TextView whose whole text equals text; returns null if none
	// matches.
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
