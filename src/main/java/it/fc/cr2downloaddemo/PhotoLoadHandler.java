/*
 * Applies the results of loading a photo to the photo screen. A progress value of "-1" puts the
 * screen into a loading state: spinner shown, image cleared, orientation locked and menu off.
 * "101" hides the spinner. Step "1" fills in the rotation, title, EXIF details, scaled preview and
 * share intent, and step "2" shows an error and closes the screen. The step and progress keys are
 * tested independently, so one message may carry both.
 */
package it.fc.cr2downloaddemo;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.libraw.LibRaw;
import it.fc.cr2downloaddemo.util.ImageUtils;

final class PhotoLoadHandler extends Handler
{

	PhotoLoadHandler(Cr2PhotoActivity activity)
	{
		this.activity = activity;
	}

	public final void handleMessage(Message message)
	{
		Bundle bundle = message.getData();
		String nStep = bundle.getString("step");
		String progress = bundle.getString("progress");
		if (progress != null && progress.equals("-1"))
		{
			activity.progressBar.setVisibility(View.VISIBLE);
			// Clearing the image leaves a blank view until step "1" sets the new bitmap.
			activity.imageView.setImageBitmap(null);
			ImageUtils.lockOrientation(activity);
			activity.menuEnabled = false;
		}
		if (progress != null && progress.equals("101"))
			activity.progressBar.setVisibility(View.GONE);
		if (nStep != null && nStep.equals("1"))
		{
			// activity.orientation must hold a number, or parseInt throws.
			int orientationCode = Integer.parseInt(activity.orientation);
			// Codes 8, 3 and 6 map to 270, 180 and 90 degrees. Any other code sets isRotated to
			// false and leaves rotationDegrees as it was.
			if (orientationCode == ExifInterface.ORIENTATION_ROTATE_270)
			{
				activity.rotationDegrees = 270;
				activity.isRotated = true;
			} else
			if (orientationCode == ExifInterface.ORIENTATION_ROTATE_180)
			{
				activity.rotationDegrees = 180;
				activity.isRotated = true;
			} else
			if (orientationCode == ExifInterface.ORIENTATION_ROTATE_90)
			{
				activity.rotationDegrees = 90;
				activity.isRotated = true;
			} else
			{
				activity.isRotated = false;
			}
			Log.d("**************** INFO ", (new StringBuilder(" ROTATION: ")).append(activity.rotationDegrees).toString());
			Log.d("**************** INFO ", (new StringBuilder(" ISROTATED: ")).append(activity.isRotated).toString());

			activity.setTitle(activity.imageName);

			// These views are found in dataDialog, which must already hold the info layout; the
			// Static labels are made visible on every load.
			TextView camera = (TextView) activity.dataDialog.findViewById(R.id.camera);
			TextView lens = (TextView)activity.dataDialog.findViewById(R.id.lens);
			TextView time = (TextView)activity.dataDialog.findViewById(R.id.time);
			TextView aperture = (TextView)activity.dataDialog.findViewById(R.id.aperture);
			TextView iso = (TextView)activity.dataDialog.findViewById(R.id.iso);
			TextView focal = (TextView)activity.dataDialog.findViewById(R.id.focal);
			TextView dimension = (TextView)activity.dataDialog.findViewById(R.id.dimension);
			TextView dataCreated = (TextView)activity.dataDialog.findViewById(R.id.dataCreated);
			TextView cameraStatic = (TextView)activity.dataDialog.findViewById(R.id.cameraStatic);
			TextView lensStatic = (TextView)activity.dataDialog.findViewById(R.id.lensStatic);
			TextView timeStatic = (TextView)activity.dataDialog.findViewById(R.id.timeStatic);
			TextView apertureStatic = (TextView)activity.dataDialog.findViewById(R.id.apertureStatic);
			TextView isoStatic = (TextView)activity.dataDialog.findViewById(R.id.isoStatic);
			TextView focalStatic = (TextView)activity.dataDialog.findViewById(R.id.focalStatic);

			cameraStatic.setVisibility(View.VISIBLE);
			lensStatic.setVisibility(View.VISIBLE);
			timeStatic.setVisibility(View.VISIBLE);
			apertureStatic.setVisibility(View.VISIBLE);
			isoStatic.setVisibility(View.VISIBLE);
			focalStatic.setVisibility(View.VISIBLE);

			activity.exifData = ExifHelper.readExifInfo(activity.imageFile);

			camera.setText(activity.exifData.model);
			lens.setText(activity.exifData.make);
			time.setText(activity.exifData.exposureTimeLabel);
			aperture.setText(activity.exifData.fNumberLabel);
			iso.setText(activity.exifData.isoSpeed);
			focal.setText(activity.exifData.focalLength);
			// dimensionOk becomes true only when a real size is shown. For example, an EXIF size
			// of "-" on an extension-2 file falls back to the width x height of the embedded raw
			// thumbnail.
			boolean dimensionOk=false;
			if(!activity.exifData.imageSize.equals("-"))
			{
				dimension.setText(activity.exifData.imageSize);
				dimensionOk=true;
			}
			else
			{
				if (ImageUtils.hasExtension(activity.imageName, 2))
				{
					// A null bitmap leaves dimensionOk false.
					final Bitmap temp = ImageUtils.decodeBytesSafely(LibRaw.getThumbnailBytes(activity.imageFile.getAbsolutePath()));
					if(temp!=null)
					{
						dimension.setText(temp.getWidth()+" x "+temp.getHeight());
						dimensionOk=true;
					}

				}
			}
			// When no size is found, the EXIF placeholder "-" is shown.
			if(!dimensionOk)
				dimension.setText(activity.exifData.imageSize);
			dataCreated.setText(activity.exifData.dateTime);

			final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			final int mScreenWidth = metrics.widthPixels ;
			final int mScreenHeight = metrics.heightPixels;

			// Without a preview bitmap nothing is drawn, and the menu and orientation stay as the
			// "-1" step left them.
			if (activity.previewBitmap != null)
			{
				double ration = 0;
				Bitmap b = null;
				double width = activity.previewBitmap.getWidth();
				double height = activity.previewBitmap.getHeight();
				ration = width / height;
				// A landscape, unrotated image fits the screen width: 6000x4000 on a 1080-wide
				// screen gives ratio 1.5 and a size of 1080x720. Any other image fits the screen
				// height: with height 1920 and the same ratio it becomes 2880x1920, then it is
				// rotated by rotationDegrees when isRotated is set.
				if(width>height&&!activity.isRotated)
					b = Bitmap.createScaledBitmap(activity.previewBitmap, mScreenWidth, (int)(mScreenWidth/ration), true);
				else
				{
					b = Bitmap.createScaledBitmap(activity.previewBitmap, (int)(mScreenHeight*ration), mScreenHeight, true);
					if(activity.isRotated)
					{
						final Matrix matrix = new Matrix();
						matrix.postRotate(activity.rotationDegrees);
						// Rotation happens after scaling, so at 90 or 270 degrees the displayed
						// bitmap has its width and height swapped.
						b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					}
				}
				activity.imageView.setImageBitmap(b);
				// bitmapCopy keeps the exact bitmap shown, already scaled and rotated.
				activity.bitmapCopy = b;
				if(activity.shareProvider!=null)
					activity.shareProvider.setShareIntent(activity.buildShareIntent());
				// Undoes the orientation lock taken on "-1".
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				// The menu is turned back on only here, after a bitmap has been shown.
				activity.menuEnabled = true;
			}
			// Counts step-"1" messages, even those without a bitmap. Every tenth one shows an ad
			// and the count restarts.
			activity.photoLoadCount = activity.photoLoadCount + 1;
			if (activity.photoLoadCount == 10)
			{
				AdBuddiz.showAd(activity);
				activity.photoLoadCount = 0;
			}
		}
		// This is a separate if rather than else-if, but the step holds only one value, so the two
		// branches never both run.
		if (nStep != null && nStep.equals("2"))
		{
			Toast.makeText(activity, activity.getResources().getString(R.string.errorPhoto), Toast.LENGTH_SHORT).show();
			activity.finish();

		}
	}

	final Cr2PhotoActivity activity;
}
