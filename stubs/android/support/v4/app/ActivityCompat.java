// Stand-in for the support library's ActivityCompat (not served): asks for permissions through the framework Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	/** Requests the permissions; the answer arrives in onRequestPermissionsResult with requestCode. */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
