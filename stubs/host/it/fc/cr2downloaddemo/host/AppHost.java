// The start, the host's part under Robolectric (not the app): opens Cr2MainActivity as a user opens the app,
// with external storage at -Dstorage=DIR (the app browses DIR/<folder_app_name>), prints what the screen
// shows and saves a screenshot (native graphics) to -Dshot=FILE.PNG. -Dcamera=DIR attaches a USB camera whose
// storage is DIR; -Dcard=DIR brings up the Wi-Fi card serving DIR and points the app at it.
package it.fc.cr2downloaddemo.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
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
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {UsbCamera.class, ShadowMtpDevice.class})
public class AppHost {

	@Test
	public void start() throws Exception {
		if (System.getProperty("camera") != null)
			UsbCamera.attach(new File(System.getProperty("camera")));
		if (System.getProperty("card") != null)
			System.setProperty("flashair.url", CardServer.start(new File(System.getProperty("card"))).url());
		Cr2MainActivity activity = open(new File(System.getProperty("storage", "storage")));
		System.out.println("Title: " + activity.getTitle());
		for (String name : photoNames(activity))
			System.out.println("Photo: " + name);
		Menu menu = ReflectionHelpers.getField(activity, "optionsMenu");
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
		// the phone's storage has this machine's free space (Robolectric reports none)
		File dir = storage.getAbsoluteFile();
		int free = (int) Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(dir, (int) Math.min(Integer.MAX_VALUE, dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE), free, free);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
		Cr2MainActivity activity = Robolectric.buildActivity(Cr2MainActivity.class).setup().get();
		waitForTasks();
		return activity;
	}

	/** Runs the main looper until the app's background tasks are done and their messages handled. */
	public static void waitForTasks() {
		// execute() goes through the serial executor, whose active task is cleared only once the last one ends
		Object serial = AsyncTask.SERIAL_EXECUTOR;
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> ReflectionHelpers.getField(serial, "mActive") == null && ((java.util.Collection<?>) ReflectionHelpers.getField(serial, "mTasks")).isEmpty()
				&& pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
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
