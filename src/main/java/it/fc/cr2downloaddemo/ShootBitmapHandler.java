/*
 * Main-thread handler for messages that carry "progress" and "step" strings. Progress -1 hides the
 * shot view and shows the bar unless loading is set, and 101 hides the bar. Step 1 sets the title,
 * scales the preview to the screen, rotates it by the EXIF orientation, shows it, and asks for the
 * next shoots.
 */
package it.fc.cr2downloaddemo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Shows the current picture being displayed on a handler ensuring that all
 * commands are run within the correct threads
 */
final class ShootBitmapHandler extends Handler {
	

	final Cr2ShootViewActivity activity;

	ShootBitmapHandler(Cr2ShootViewActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message m) {
		Bundle b = m.getData();
		String step = b.getString("step");
		String progress = b.getString("progress");

		// A message may carry both keys, and progress is handled before step.
		if (progress != null) {
			if (progress.equals("-1")) {
                if (!activity.loading) {
					activity.progressBar.setVisibility(View.VISIBLE);
					activity.shootView.setVisibility(View.GONE);
				} else {
					activity.progressBar.setVisibility(View.GONE);
					activity.shootView.setVisibility(View.GONE);
				}
			} else if (progress.equals("101")) {
				activity.progressBar.setVisibility(View.GONE);
			}
		}

		if (step != null && step.equals("1")) {
			activity.setTitle(activity.saveOption);

			// Any other orientation value, including normal or mirrored ones, leaves rotate false
			// and degrees at 0.
			boolean rotate = false;
			int degrees = 0;

			// EXIF orientation values that need a rotation
			if (activity.orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
				rotate = true;
			} else if (activity.orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
				rotate = true;
			} else if (activity.orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
				rotate = true;
			}

			Resources resources = activity.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			if (activity.previewBitmap != null) {

				Bitmap resized;
				double actualWidth = activity.previewBitmap
						.getWidth();
				double actualHeight = activity.previewBitmap.getHeight();
				// ratio is width over height, so a 6000x4000 preview gives 1.5.
				double ratio = actualWidth / actualHeight;

				// An unrotated landscape preview fills the screen width: a width of 1080 at ratio
				// 1.5 gives a height of 720. Portrait, square or rotated previews fill the screen
				// height instead: a height of 1920 at ratio 1.5 gives a width of 2880.
				if (actualWidth > actualHeight && !rotate) {
					resized = Bitmap.createScaledBitmap(
							activity.previewBitmap, width, Double.valueOf(
									width / ratio).intValue(), true);

					activity.imageView.setImageBitmap(resized);
				} else {

					resized = Bitmap.createScaledBitmap(
							activity.previewBitmap,
							Double.valueOf(height * ratio).intValue(), height,
							true);

					// Rotation is applied after scaling, so a 2880x1920 scaled bitmap turned 90
					// degrees becomes 1920x2880.
					if (rotate) {
						Matrix matrix = new Matrix();
						matrix.postRotate(degrees);
						Bitmap rotated = Bitmap.createBitmap(resized, 0, 0,
								resized.getWidth(), resized.getHeight(),
								matrix, true);

						activity.imageView.setImageBitmap(rotated);
					} else {
						activity.imageView.setImageBitmap(resized);
					}
				}

			}

			// loadShoots runs after every step 1, even when there was no previewBitmap to show.
			activity.loadShoots();
		}

		if (step != null && step.equals("2")) {
			// a failed download is not shown
		}
	}
}
