// Stand-in for the support library's MenuItemCompat (not served): reads the action provider from the framework MenuItem.
package android.support.v4.view;

import android.view.ActionProvider;
import android.view.MenuItem;

public class MenuItemCompat {

	/**
	 * Gives the framework item's provider, while the support library returns null for an item that
	 * is not a SupportMenuItem.
	 */
	public static ActionProvider getActionProvider(MenuItem item) {
		return item.getActionProvider();
	}
}
