// Stand-in for the support library's ActivityCompat (not served): asks for permissions through the framework Activity.
package android.support.v4.a;

import android.app.Activity;

public class a_2 {

	/** Requests the permissions; the answer arrives in onRequestPermissionsResult with requestCode. */
	public static void a(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
