// Stand-in for the support library's ShareActionProvider (not served): the framework ShareActionProvider, taking the listener type dd.
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;

public class ShareActionProvider extends android.widget.ShareActionProvider {

	/** Used by menu inflation. */
	public ShareActionProvider(Context context) {
		super(context);
	}

	/** Passes the framework's share-target-picked call on to the listener; null removes it. */
	public void setOnShareTargetSelectedListener(final dd listener) {
		if (listener == null) {
			super.setOnShareTargetSelectedListener(null);
			return;
		}
		super.setOnShareTargetSelectedListener(new OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(android.widget.ShareActionProvider source, Intent intent) {
				return listener.a();
			}
		});
	}
}
