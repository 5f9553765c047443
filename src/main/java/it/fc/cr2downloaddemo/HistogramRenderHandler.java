package it.fc.cr2downloaddemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

final class HistogramRenderHandler extends Handler
{

	HistogramRenderHandler(Cr2PhotoActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * "progress" "-1" and "101" show and dismiss the dialog. Step "1" redraws and reveals the
	 * graph. Step "2" does nothing.
	 */
	public final void handleMessage(Message message)
	{
		Bundle bundle = message.getData();
		String nStep = bundle.getString("step");
		String progress = bundle.getString("progress");
		if (progress != null && progress.equals("-1"))
			activity.progressDialog.show();
		if (progress != null && progress.equals("101"))
			activity.progressDialog.dismiss();
		if (nStep != null && nStep.equals("1"))
		{
			if (activity.histogram != null)
			{
				// Redraw the graph according to its render mode
				com.b.b_2 plot = activity.histogram;
				// In background-thread mode the lock b_3 is notified only while d is set.
				if (plot.a == com.b.g.USE_BACKGROUND_THREAD)
				{
					if (plot.d)
					{
						synchronized (plot.b_3)
						{
							plot.b_3.notify();
						}
					}
				} else
				{
					// Any render mode other than the two handled here throws.
					if (plot.a != com.b.g.USE_MAIN_THREAD)
						throw new IllegalArgumentException("Unsupported Render Mode: " + plot.a);
					// invalidate is allowed only on the main looper. Other threads must use
					// postInvalidate.
					if (Looper.myLooper() == Looper.getMainLooper())
						plot.invalidate();
					else
						plot.postInvalidate();
				}
			}

			if (activity.histogram != null)
				activity.histogram.setVisibility(View.VISIBLE);

		} else
		if (nStep != null && nStep.equals("2"));
	}

	final Cr2PhotoActivity activity;
}
