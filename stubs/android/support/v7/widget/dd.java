// Stand-in for the support library's ShareActionProvider.OnShareTargetSelectedListener (not served): told when the user picks a share target.
package android.support.v7.widget;

public interface dd {

	/** Called when a share target is picked, before it is started. */
	boolean a();
}
