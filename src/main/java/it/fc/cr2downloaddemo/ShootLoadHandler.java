package it.fc.cr2downloaddemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handles bundles with "progress" and "step" strings; -1 starts loading, 101 ends it, step 1 shows
 * a shoot, step 2 finishes.
 */
final class ShootLoadHandler extends Handler {
	final Cr2ShootViewActivity activity;

	ShootLoadHandler(Cr2ShootViewActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message m) {
		Bundle b = m.getData();
		String step = b.getString("step");
		String progress = b.getString("progress");

		if (progress != null) {
			if (progress.equals("-1")) {
				// While loading is set, both views stay hidden for either progress value.
				if (!activity.loading) {
					activity.progressBar.setVisibility(View.VISIBLE);
					activity.shootView.setVisibility(View.GONE);
				} else {
					activity.progressBar.setVisibility(View.GONE);
					activity.shootView.setVisibility(View.GONE);
				}
			} else if (progress.equals("101")) {
				if (!activity.loading) {
					activity.progressBar.setVisibility(View.GONE);
					activity.shootView.setVisibility(View.VISIBLE);
				} else {
					activity.progressBar.setVisibility(View.GONE);
					activity.shootView.setVisibility(View.GONE);
				}
			}
		}

		if (step != null && step.equals("1")) {
			RemoteFile image = null;

			// On the first load the listed files become newShoots, so they all count as seen.
			if (activity.firstLoad) {
                activity.newShoots = activity.shoots;
				activity.clearFirstLoad();
			}

			// findNewShoot runs only on a non-empty list; otherwise image stays null and a
			// delayed reload starts.
			if (activity.shoots != null && activity.shoots.size() > 0) {
				image = Cr2ShootViewActivity.findNewShoot(activity.newShoots,
						activity.shoots);
			}

			if (image != null) {
				// Added to newShoots before its view is created, so the same shoot is not picked
				// again.
				activity.newShoots.add(image);

				activity.loadShoot(image);
			} else {
				// nothing new yet: poll the card again after a pause
				new Thread(new DelayedStartTask(this)).start();
			}
		}

		if (step != null && step.equals("2")) {
			activity.finish();
		}
	}

}
