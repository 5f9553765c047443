// The start, the host's part under Robolectric (not the app): opens Cr2MainActivity as a user opens the app,
// with external storage at -Dstorage=DIR (the app browses DIR/<folder_app_name>), prints what the screen
// shows and saves a screenshot (native graphics) to -Dshot=FILE.PNG.
package it.fc.cr2downloaddemo.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import it.fc.cr2downloaddemo.Cr2MainActivity;
import it.fc.cr2downloaddemo.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		Cr2MainActivity activity = open(new File(System.getProperty("storage", "storage")));
		System.out.println("Title: " + activity.getTitle());
		for (String name : photoNames(activity))
			System.out.println("Photo: " + name);
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				System.out.println("Menu: " + menu.getItem(i).getTitle());
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File(System.getProperty("shot", "target/start.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}

	/** Opens the launcher screen on external storage at the folder given, with the permissions a user allows, once its grid is loaded. */
	public static Cr2MainActivity open(File storage) {
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
		Cr2MainActivity activity = Robolectric.buildActivity(Cr2MainActivity.class).setup().get();
		waitForProgress(activity, R.id.progressBar);
		return activity;
	}

	/** Runs the main looper until the screen's progress bar is hidden. */
	public static void waitForProgress(Activity activity, int progressBarId) {
		View bar = activity.findViewById(progressBarId);
		waitFor(() -> bar.getVisibility() != View.VISIBLE);
	}

	/** Runs the main looper (and so the background tasks' messages) until the condition holds, 30 s at most. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** The names the grid's cells show. */
	public static java.util.List<String> photoNames(Activity activity) {
		GridView grid = activity.findViewById(R.id.griglia);
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.namePhoto)).getText().toString());
		return names;
	}
}
