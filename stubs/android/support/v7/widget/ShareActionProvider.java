// Stand-in for the support library's ShareActionProvider (not served): the framework ShareActionProvider, taking the support library's listener type.
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;

public class ShareActionProvider extends android.widget.ShareActionProvider {

	/** Told when the user picks a share target, before it is started. */
	public interface OnShareTargetSelectedListener {
		boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
	}

	/** Used by menu inflation. */
	public ShareActionProvider(Context context) {
		super(context);
	}

	/** Passes the framework's share-target-picked call on to the listener; null removes it. */
	public void setOnShareTargetSelectedListener(final OnShareTargetSelectedListener listener) {
		if (listener == null) {
			super.setOnShareTargetSelectedListener(null);
			return;
		}
		super.setOnShareTargetSelectedListener(new android.widget.ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(android.widget.ShareActionProvider source, Intent intent) {
				return listener.onShareTargetSelected(ShareActionProvider.this, intent);
			}
		});
	}
}
