package it.fc.cr2downloaddemo;

import android.os.Bundle;
import android.os.Handler;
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
				// The public Plot.redraw() in place of its inlined private body (render-mode checks,
				// background-thread notify, invalidate or postInvalidate).
				activity.histogram.redraw();
			}

			if (activity.histogram != null)
				activity.histogram.setVisibility(View.VISIBLE);

		} else
		if (nStep != null && nStep.equals("2"));
	}

	final Cr2PhotoActivity activity;
}
