// Stand-in for the support library's ActionBar (not served): acts on the framework action bar, and does nothing when the activity has none.
package android.support.v7.app;

public class ActionBar {

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayShowHomeEnabled(boolean showHome) {
		if (bar != null)
			bar.setDisplayShowHomeEnabled(showHome);
	}

	public void setIcon(int resId) {
		if (bar != null)
			bar.setIcon(resId);
	}
}
