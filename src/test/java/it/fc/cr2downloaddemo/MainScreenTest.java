/*
 * Robolectric tests of Cr2MainActivity on a temporary storage root that holds the CR2Download
 * folder. They cover what the first and a later start show, paging 96 photos at a time, the folder
 * chooser dialog and how its choice survives a restart, the intent sent when a photo is tapped,
 * and exit. click drives only visible menu items and waits for tasks. labels collects visible
 * texts so that the custom dialog titles can be read.
 */
package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import it.fc.cr2downloaddemo.host.AppHost;
import it.fc.cr2downloaddemo.util.Prefs;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen on a folder of CR2 and JPG photos: grid, paging, folder choice, opening a photo, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private File app() {
		return new File(storage.getRoot(), "CR2Download");
	}

	@Test
	public void startShowsEveryPhotoWelcomesOnceAndHidesTheBarAlsoForAMissingFolder() throws Exception {
		TestPhotos.make(new File(app(), "IMG_0001.CR2"), 6, 1);
		TestPhotos.make(new File(app(), "img_0002.jpg"), 1, 2);
		// The text file checks that non-photo files are left out, while lower-case and upper-case
		// extensions are both listed.
		Files.write(new File(app(), "NOTES.TXT").toPath(), "not a photo".getBytes());
		Cr2MainActivity activity = AppHost.open(storage.getRoot());
		// Opening on the root records CR2Download as the secondary folder in Prefs.
		assertEquals(app().getPath(), Prefs.getSecondaryDir(activity));
		assertEquals(Arrays.asList("IMG_0001.CR2", "img_0002.jpg"), AppHost.photoNames(activity));
		GridView grid = activity.findViewById(R.id.griglia);
		for (int i = 0; i < 2; i++)
			assertTrue(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_image)).getDrawable().getIntrinsicWidth() > 0);
		// Exactly one dialog is shown, the welcome, whose custom title starts with Version.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(labels(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView()).get(0).startsWith("Version"));
		// The bar reaches 100 and then hides once loading ends.
		assertEquals(100, activity.progressBar.getProgress());
		assertEquals(View.GONE, activity.progressBar.getVisibility());

		// the second start, on a chosen folder that has gone since: no welcome, the bar hides, the no-photos text shows
		Prefs.saveDownloadDirs(activity, new File(storage.getRoot(), "Gone").getPath(), "");
		activity = AppHost.open(storage.getRoot());
		// The shown-dialog count is still one in total, so this start added no welcome.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(0, AppHost.photoNames(activity).size());
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertEquals(View.VISIBLE, activity.noFolderText.getVisibility());
	}

	@Test
	public void forwardAndBackPageNinetySixPhotosAtATime() throws Exception {
		File first = TestPhotos.make(new File(app(), "IMG_0001.JPG"), 1, 1);
		List<String> names = new ArrayList<>(Arrays.asList(first.getName()));
		// Copies named up to IMG_0098 make 98 photos; %04d pads to four digits, and names.get(i -
		// 1) is the name just added.
		for (int i = 2; i <= 98; i++) {
			names.add(String.format("IMG_%04d.JPG", i));
			Files.copy(first.toPath(), new File(app(), names.get(i - 1)).toPath());
		}
		Cr2MainActivity activity = AppHost.open(storage.getRoot());
		assertEquals(names.subList(0, 96), AppHost.photoNames(activity));
		click(activity, R.id.action_forward);
		// The second page holds the remaining two names, indexes 96 and 97; back returns to the
		// first 96.
		assertEquals(names.subList(96, 98), AppHost.photoNames(activity));
		click(activity, R.id.action_back);
		assertEquals(names.subList(0, 96), AppHost.photoNames(activity));
	}

	@Test
	public void chosenFolderFillsTheGridAndIsKeptAfterARestart() throws Exception {
		File photo = TestPhotos.make(new File(app(), "A.JPG"), 1, 1);
		File trip = new File(app(), "Trip");
		TestPhotos.make(new File(trip, "B.CR2"), 1, 2);
		Files.copy(photo.toPath(), new File(trip, "C.JPG").toPath());
		Cr2MainActivity activity = AppHost.open(storage.getRoot());
		click(activity, R.id.action_search);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		View title = shadowOf(chooser).getCustomTitleView();
		// the new-folder button is hidden when browsing
		assertEquals(Arrays.asList("Choose folder", app().getCanonicalPath(), "Photos: 1"), labels(title));
		// Item 1 is not a folder, so the click only shows a toast and the title stays on the app
		// folder.
		shadowOf(chooser).clickOnItem(1);
		assertEquals("Select a folder", ShadowToast.getTextOfLatestToast());
		// Item 0 enters Trip, and the title's count rises to its two photos.
		shadowOf(chooser).clickOnItem(0);
		assertEquals(Arrays.asList("Choose folder", trip.getCanonicalPath(), "Photos: 2"), labels(title));
		((ViewGroup) ((ViewGroup) title).getChildAt(2)).getChildAt(0).performClick();
		// The button clicked above, the first child of the title's third child, went back up to
		// the parent folder.
		assertEquals(app().getCanonicalPath(), labels(title).get(1));
		shadowOf(chooser).clickOnItem(0);
		// The back key is consumed by the dialog and also goes up one level instead of closing it.
		assertTrue(chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(app().getCanonicalPath(), labels(title).get(1));
		shadowOf(chooser).clickOnItem(0);
		// The positive button applies Trip; the fresh AppHost.open below lists the same photos, so
		// the choice was saved.
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitForTasks();
		assertEquals(Arrays.asList("B.CR2", "C.JPG"), AppHost.photoNames(activity));
		assertEquals(Arrays.asList("B.CR2", "C.JPG"), AppHost.photoNames(AppHost.open(storage.getRoot())));
	}

	@Test
	public void tappingAPhotoOpensThePhotoScreenOnIt() throws Exception {
		TestPhotos.make(new File(app(), "A.JPG"), 1, 1);
		File raw = TestPhotos.make(new File(app(), "B.CR2"), 6, 2);
		Cr2MainActivity activity = AppHost.open(storage.getRoot());
		GridView grid = activity.findViewById(R.id.griglia);
		// Built with getView rather than taken from the shown grid; a down and an up 50 ms apart
		// form a tap.
		View cell = grid.getAdapter().getView(1, null, grid).findViewById(R.id.item);
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent intent = started.intent;
		assertEquals(Cr2PhotoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		// The position travels as a string extra and indexes three parallel arrays: paths, names
		// and orientations.
		int position = Integer.parseInt(intent.getStringExtra("position"));
		assertEquals(raw.getAbsolutePath(), intent.getStringArrayExtra("imagePaths")[position]);
		assertEquals("B.CR2", intent.getStringArrayExtra("imageNames")[position]);
		// The orientation is also passed as a string, matching the 6 given to TestPhotos for
		// B.CR2.
		assertEquals("6", intent.getStringArrayExtra("orientations")[position]);
	}

	@Test
	public void exitFinishesTheScreen() {
		Cr2MainActivity activity = AppHost.open(storage.getRoot());
		click(activity, R.id.action_exit);
		assertTrue(activity.isFinishing());
	}

	/** Clicks a menu item that the screen shows, then waits for what it starts. */
	private static void click(Cr2MainActivity activity, int id) {
		MenuItem item = activity.optionsMenu.findItem(id);
		// Fails when the item is hidden, so a test never clicks an item the screen wouldn't offer.
		assertTrue(item.isVisible());
		activity.onOptionsItemSelected(item);
		AppHost.waitForTasks();
	}

	/** The texts of the visible text views (and buttons) under a view, in order. */
	private static List<String> labels(View view) {
		List<String> texts = new ArrayList<>();
		// A hidden view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		// Button extends TextView, so button texts count too; a view is read as text and then
		// searched as a group, in child order.
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(labels(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
