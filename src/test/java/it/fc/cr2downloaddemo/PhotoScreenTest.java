package it.fc.cr2downloaddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import it.fc.cr2downloaddemo.db.SettingsDbHelper;
import it.fc.cr2downloaddemo.host.AppHost;
import it.fc.cr2downloaddemo.util.ImageUtils;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/** Opens the photo screen on the first of the photos, as a grid tap does, once the main screen has set the app up. */
	private Cr2PhotoActivity open(String... namesAndOrientations) throws Exception {
		int n = namesAndOrientations.length / 2;
		String[] paths = new String[n], names = new String[n], orientations = new String[n];
		for (int i = 0; i < n; i++) {
			names[i] = namesAndOrientations[2 * i];
			orientations[i] = namesAndOrientations[2 * i + 1];
			paths[i] = TestPhotos.make(new File(storage.getRoot(), "CR2Download/" + names[i]), Integer.parseInt(orientations[i]), i + 1).getPath();
		}
		AppHost.open(storage.getRoot());
		Intent intent = new Intent().putExtra("position", "0").putExtra("imagePaths", paths).putExtra("imageNames", names)
				.putExtra("orientations", orientations);
		Cr2PhotoActivity activity = Robolectric.buildActivity(Cr2PhotoActivity.class, intent).setup().get();
		AppHost.waitForTasks();
		return activity;
	}

	/** Whether the photo shown stands upright (taller than wide). */
	private static boolean upright(Cr2PhotoActivity activity) {
		return activity.imageView.getDrawable().getIntrinsicHeight() > activity.imageView.getDrawable().getIntrinsicWidth();
	}

	private static void swipe(Cr2PhotoActivity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
		AppHost.waitForTasks();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static Intent finishedWith(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void viewShowsThePhotoTurnedAndSwipesWrapAround() throws Exception {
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
		assertEquals(1, activity.position);
	}

	private static String field(Cr2PhotoActivity activity, int id) {
		return ((TextView) activity.dataDialog.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void infoShowsTheExifValuesAndTheHistogram() throws Exception {
		Cr2PhotoActivity activity = open("IMG_0001.CR2", "1");
		shadowOf(activity).clickMenuItem(R.id.action_about);
		AppHost.waitForTasks();
		assertTrue(activity.dataDialog.isShowing());
		assertEquals("Canon EOS Test", field(activity, R.id.camera));
		assertEquals("1/250 s", field(activity, R.id.time));
		assertEquals("F 2.8", field(activity, R.id.aperture));
		assertEquals("100", field(activity, R.id.iso));
		assertEquals("50.0 mm", field(activity, R.id.focal));
		assertEquals("256 x 192", field(activity, R.id.dimension));
		assertTrue(field(activity, R.id.dataCreated).contains("10:20"));
		// the histogram counts every pixel of the raw's EXIF thumbnail (160 x 120) in each channel
		for (int[] channel : activity.histogramData)
			assertEquals(160 * 120, java.util.Arrays.stream(channel).sum());
		assertEquals(View.VISIBLE, activity.histogram.getVisibility());
		activity.histogram.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		assertEquals(4, activity.histogram.getSeriesSet().size());
	}
}
