// Stand-in for the support library's AppCompatActivity (not served): a plain Activity whose support action bar calls reach the framework action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	/**
	 * Never null here, unlike AppCompat, which returns null when the activity has no action bar.
	 */
	public ActionBar getSupportActionBar() {
		return new ActionBar(getActionBar());
	}
}
