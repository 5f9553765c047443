// Stand-in for the support library's AppCompatActivity (not served): a plain Activity whose delegate's action bar calls reach the framework action bar.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;

public class s extends Activity {

	/** The delegate (getDelegate). */
	public Delegate c() {
		return new Delegate();
	}

	public final class Delegate {

		/** The action bar (getSupportActionBar). */
		public Bar a() {
			return new Bar();
		}
	}

	/** Acts on the framework action bar; does nothing when the activity has none. */
	public final class Bar {

		/** Shows the home area of the action bar. */
		public void b() {
			ActionBar bar = getActionBar();
			if (bar != null)
				bar.setDisplayShowHomeEnabled(true);
		}

		/** Sets the app icon as the action bar icon. */
		public void a() {
			ActionBar bar = getActionBar();
			if (bar != null)
				bar.setIcon(getApplicationInfo().icon);
		}
	}
}
