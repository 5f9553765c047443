// Stand-in for the AdBuddiz ad SDK's show-ad call (not served): shows no ad.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public class a_2 {

	/** Showing an ad; does nothing. */
	public static void b(Activity activity) {
	}
}
