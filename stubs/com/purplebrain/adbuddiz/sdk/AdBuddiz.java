// Stand-in for the AdBuddiz ad SDK's entry class (not served): an ad service that loads and shows no ads and does nothing.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public class AdBuddiz {

	/**
	 * Ignores the level, where the real SDK sets how much it logs.
	 */
	public static void setLogLevel(AdBuddizLogLevel level) {
	}

	/** Publisher key; ignored. */
	public static void setPublisherKey(String publisherKey) {
	}

	/** Caching ads; does nothing. */
	public static void cacheAds(Activity activity) {
	}

	/** Showing an ad; does nothing. */
	public static void showAd(Activity activity) {
	}

	/** Release on destroy; does nothing. */
	public static void onDestroy() {
	}
}
