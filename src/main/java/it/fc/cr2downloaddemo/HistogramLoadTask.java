/*
 * Runs in the background to fill activity.histogramData and style activity.histogram, then posts
 * step messages to activity.histogramHandler. Data is cached in activity.sizeCache under the
 * sanitized image name plus "p", so returning to an image skips the computation. The graph styling
 * runs on every execution, even on a cache hit. The task reads the activity's imageName, imageFile
 * and previewBitmap, so these must be set before it executes.
 */
package it.fc.cr2downloaddemo;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import it.fc.cr2downloaddemo.exif.ExifHelper;
import it.fc.cr2downloaddemo.util.HistogramGraph;
import it.fc.cr2downloaddemo.util.ImageUtils;

/**
 * Loads the histogram data for the current image, caching it by file name,
 * and configures the histogram graph. For raw images the embedded thumbnail
 * is analyzed when available; otherwise the already-loaded preview bitmap
 * is used.
 */
final class HistogramLoadTask extends AsyncTask {

	HistogramLoadTask(Cr2PhotoActivity activity) {
		this.activity = activity;
	}

	/**
	 * The parameters are ignored; everything is read from and written to the activity.
	 */
	protected final Object doInBackground(Object aobj[]) //doInBackground
	{
		Boolean result=true;

		// Extension type 2 tries the EXIF thumbnail first, while type 3 below goes straight to the
		// preview bitmap. A name that matches neither leaves histogramData as it was.
		if (ImageUtils.hasExtension(activity.imageName, 2))
		{
			// A cache miss returns null, which leads to computing and storing the data.
			activity.histogramData = (int[][])activity.sizeCache.get(ImageUtils.sanitizeFileName(activity.imageName).concat("p"));
			if(activity.histogramData==null)
			{
				final com.drew.metadata.Metadata exifData = ExifHelper.loadMetadata(activity.imageFile);
				// When the metadata holds no thumbnail, the preview bitmap is analysed instead,
				// and it must not be null.
				if(ExifHelper.getThumbnail(exifData)!=null)
					activity.histogramData = ImageUtils.computeHistogramFromBytes(ExifHelper.getThumbnail(exifData), ExifHelper.getImageWidth(exifData), ExifHelper.getImageHeight(exifData));
				else
				{
					final double width = activity.previewBitmap.getWidth();
					final double height = activity.previewBitmap.getHeight();
					activity.histogramData = ImageUtils.computeHistogram(activity.previewBitmap, width, height);
				}
				// The result is cached under the same key whichever source produced it, so later
				// runs reuse it.
				activity.sizeCache.put(ImageUtils.sanitizeFileName(activity.imageName).concat("p"), activity.histogramData);
			}
		}

		if (ImageUtils.hasExtension(activity.imageName, 3))
		{
			activity.histogramData = (int[][])activity.sizeCache.get(ImageUtils.sanitizeFileName(activity.imageName).concat("p"));
			if(activity.histogramData==null)
			{
				final double width = activity.previewBitmap.getWidth();
				final double height = activity.previewBitmap.getHeight();
				activity.histogramData = ImageUtils.computeHistogram(activity.previewBitmap, width, height);
				activity.sizeCache.put(ImageUtils.sanitizeFileName(activity.imageName).concat("p"), activity.histogramData);
			}

		}

		// The graph view is looked up in dataDialog once and kept on the activity for later runs.
		if (activity.histogram == null)
			activity.histogram = (HistogramGraph) activity.dataDialog.findViewById(R.id.histogramGraph);

		// Each of the four channel formatters is built from a transparent colour and its channel
		// colour, with transparent vertices, a zero-width line stroke and anti-aliasing off.
		activity.histogram.redFormatter = new com.androidplot.xy.StepFormatter(Integer.valueOf(Color.TRANSPARENT), Integer.valueOf(Color.RED));
		activity.histogram.redFormatter.getLinePaint().setStrokeWidth(0);
		activity.histogram.redFormatter.getVertexPaint().setColor(Color.TRANSPARENT);
		activity.histogram.redFormatter.getLinePaint().setAntiAlias(false);

		activity.histogram.greenFormatter = new com.androidplot.xy.StepFormatter(Integer.valueOf(Color.TRANSPARENT), Integer.valueOf(Color.GREEN));
		activity.histogram.greenFormatter.getLinePaint().setStrokeWidth(0);
		activity.histogram.greenFormatter.getVertexPaint().setColor(Color.TRANSPARENT);
		activity.histogram.greenFormatter.getLinePaint().setAntiAlias(false);

		activity.histogram.blueFormatter = new com.androidplot.xy.StepFormatter(Integer.valueOf(Color.TRANSPARENT), Integer.valueOf(Color.BLUE));
		activity.histogram.blueFormatter.getLinePaint().setStrokeWidth(0);
		activity.histogram.blueFormatter.getVertexPaint().setColor(Color.TRANSPARENT);
		activity.histogram.blueFormatter.getLinePaint().setAntiAlias(false);

		activity.histogram.grayFormatter = new com.androidplot.xy.StepFormatter(Integer.valueOf(Color.TRANSPARENT), Integer.valueOf(Color.GRAY));
		activity.histogram.grayFormatter.getLinePaint().setStrokeWidth(0);
		activity.histogram.grayFormatter.getVertexPaint().setColor(Color.TRANSPARENT);
		activity.histogram.grayFormatter.getLinePaint().setAntiAlias(false);

		// The four graph-widget paints below are not identifiable; the nearest plain setters are used.
		activity.histogram.getGraphWidget().getGridBackgroundPaint().setColor(Color.BLACK);
		activity.histogram.getGraphWidget().getBackgroundPaint().setColor(Color.BLACK);
		// With INCREMENT_BY_VAL, a domain tick is placed every 51 domain units, and each tick gets
		// a label.
		activity.histogram.setDomainStepMode(com.androidplot.xy.XYStepMode.INCREMENT_BY_VAL);
		activity.histogram.setDomainStepValue(51);
		activity.histogram.setTicksPerDomainLabel(1);
		// Domain grid lines are removed and range grid lines are made transparent; the title and
		// legend widgets are taken out of the plot's layout.
		activity.histogram.getGraphWidget().setDomainGridLinePaint(null);
		activity.histogram.getLayoutManager().remove(activity.histogram.getTitleWidget());
		activity.histogram.getLayoutManager().remove(activity.histogram.getLegendWidget());
		activity.histogram.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);

		final com.androidplot.ui.SizeMetrics dimension = new com.androidplot.ui.SizeMetrics(80, com.androidplot.ui.SizeLayoutType.FILL, 10, com.androidplot.ui.SizeLayoutType.FILL);
		activity.histogram.getGraphWidget().setSize(dimension);
		activity.histogram.getGraphWidget().position(-0.5f, com.androidplot.ui.XLayoutStyle.RELATIVE_TO_RIGHT, -0.5f, com.androidplot.ui.YLayoutStyle.RELATIVE_TO_BOTTOM, com.androidplot.ui.AnchorPosition.CENTER);

		// m1 and m2 are the same widget, so all eight of its paddings and margins end up at zero.
		final com.androidplot.xy.XYGraphWidget m1 = activity.histogram.getGraphWidget();
		m1.setPaddingLeft(0);
		m1.setPaddingTop(0);
		m1.setPaddingRight(0);
		m1.setPaddingBottom(0);

		final com.androidplot.xy.XYGraphWidget m2 = activity.histogram.getGraphWidget();
		m2.setMarginLeft(0);
		m2.setMarginTop(0);
		m2.setMarginRight(0);
		m2.setMarginBottom(0);

		// Grid paddings are zeroed as well, so the grid has no inner inset.
		activity.histogram.getGraphWidget().setGridPaddingTop(0);
		activity.histogram.getGraphWidget().setGridPaddingBottom(0);
		activity.histogram.getGraphWidget().setGridPaddingLeft(0);
		activity.histogram.getGraphWidget().setGridPaddingRight(0);

		// If no data exists, the graph keeps its previous values but is still invalidated.
		if(activity.histogramData!=null)
			activity.histogram.setRGBValues(activity.histogramData);
		// postInvalidate is used because doInBackground runs on a worker thread.
		activity.histogram.postInvalidate();

		return result;
	}

	/**
	 * Maps the result to "step" "1" or "2" for histogramHandler. With the current doInBackground
	 * only "1" is sent.
	 */
	protected final void onPostExecute(Object obj)
	{
		final Boolean result = (Boolean)obj;
		Message message = new Message();
		Bundle bundle = new Bundle();
		if ((result).booleanValue())
			bundle.putString("step", "1");
		else
			bundle.putString("step", "2");
		message.setData(bundle);
		activity.histogramHandler.sendMessage(message);
	}

	/**
	 * Forwards the first progress value to histogramHandler under the key "progress".
	 */
	protected final void onProgressUpdate(Object obj[]) //onProgressUpdate
	{
		final String[] loadParameters =(String[])obj;
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("progress", loadParameters[0]);
		message.setData(bundle);
		activity.histogramHandler.sendMessage(message);
	}

	final Cr2PhotoActivity activity;

}
