/*
 * Turns horizontal swipes on the photo into previous or next navigation through the parallel
 * arrays imagePaths, orientations and imageNames, wrapping at both ends. The X of the press is
 * kept in zoomStartX and the X of the release in zoomStartY. A move of more than 80 pixels
 * switches the image, but only while it is unzoomed (scale 1.0). Every event, swipe or not, is
 * then passed to imageView so its own touch handling still runs.
 */
package it.fc.cr2downloaddemo;

import android.view.MotionEvent;
import android.view.View;

import java.io.File;

final class SwipeTouchListener implements View.OnTouchListener
{

	SwipeTouchListener(Cr2PhotoActivity activity)
	{
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		switch(motionevent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			activity.zoomStartX = motionevent.getX();
			break;

		case MotionEvent.ACTION_UP:
			activity.zoomStartY = motionevent.getX();
			// A move of exactly 80 does not count. For example, down at 100 and up at 181 is a
			// rightward swipe to the previous image.
			if (Math.abs(activity.zoomStartY - activity.zoomStartX) > 80F)
			{
				if (activity.imageView.getScale() == 1.0F)
					if (activity.zoomStartY > activity.zoomStartX)
					{
						//previous
						if (activity.position > 0)
						{
							// Navigation happens only if the target file still exists; otherwise
							// the swipe is ignored and position is kept.
							if (new File(activity.imagePaths[activity.position -1]).exists())
							{
								activity.imageFile = new File(activity.imagePaths[activity.position -1]);
								// The old preview is recycled and the temp file deleted before
								// loadImage starts the new image.
								if (activity.previewBitmap != null)
								{
									activity.previewBitmap.recycle();
									activity.previewBitmap = null;
									System.gc();
								}
								if (activity.tempFile != null)
									activity.tempFile.delete();
								activity.imagePath = activity.imagePaths[activity.position - 1];
								activity.orientation = activity.orientations[activity.position - 1];
								activity.imageName = activity.imageNames[activity.position - 1];
								// loadImage is called before position changes, so during that call
								// position still points at the old image.
								activity.loadImage(activity.imageFile.getAbsolutePath());
								activity.position = activity.position - 1;
							}
						} else
						{
							// At the first image, a rightward swipe wraps to the last one:
							// position is set to imageCount, so position - 1 indexes the last
							// entry, and position ends as imageCount - 1.
							if (new File(activity.imagePaths[activity.imageCount -1]).exists())
							{
								activity.position = activity.imageCount;
								activity.imageFile = new File(activity.imagePaths[activity.position -1]);
								if (activity.previewBitmap != null)
								{
									activity.previewBitmap.recycle();
									activity.previewBitmap = null;
									System.gc();
								}
								if (activity.tempFile != null)
									activity.tempFile.delete();
								activity.imagePath = activity.imagePaths[activity.position - 1];
								activity.orientation = activity.orientations[activity.position - 1];
								activity.imageName = activity.imageNames[activity.position - 1];
								activity.loadImage(activity.imageFile.getAbsolutePath());
								activity.position = activity.position - 1;
							}
						}
					}else
					{
						//next
					if (activity.position < activity.imageCount - 1)
					{
						if (new File(activity.imagePaths[activity.position + 1]).exists())
						{
							activity.imageFile = new File(activity.imagePaths[activity.position + 1]);
							if (activity.previewBitmap != null)
							{
								activity.previewBitmap.recycle();
								activity.previewBitmap = null;
								System.gc();
							}
							if (activity.tempFile != null)
								activity.tempFile.delete();
							activity.imagePath = activity.imagePaths[activity.position + 1];
							activity.orientation = activity.orientations[activity.position + 1];
							activity.imageName = activity.imageNames[activity.position + 1];
							activity.loadImage(activity.imageFile.getAbsolutePath());
							activity.position = activity.position + 1;
						}
					}else
					{
						if (new File(activity.imagePaths[0]).exists())
						{
							// When wrapping from the last image, position becomes -1 so that
							// position + 1 is 0, and it ends at 0.
							activity.position = -1;
							activity.imageFile = new File(activity.imagePaths[activity.position + 1]);
							if (activity.previewBitmap != null)
							{
								activity.previewBitmap.recycle();
								activity.previewBitmap = null;
								System.gc();
							}
							if (activity.tempFile != null)
								activity.tempFile.delete();
							activity.imagePath = activity.imagePaths[activity.position + 1];
							activity.orientation = activity.orientations[activity.position + 1];
							activity.imageName = activity.imageNames[activity.position + 1];
							activity.loadImage(activity.imageFile.getAbsolutePath());
							activity.position = activity.position + 1;
						}
					}
				}
			}
			break;
		}
		activity.imageView.onTouchEvent(motionevent);
		return true;
	}

	final Cr2PhotoActivity activity;
}
