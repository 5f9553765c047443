/*
 * An androidplot XYPlot that shows up to four histograms from one array of counts. setRGBValues
 * copies the first 256 counts of each row, scales every row to its own peak and builds fresh
 * series, then only raises a flag. onDraw swaps the plotted series on the next draw. It also reads
 * the four public formatters, so the caller sets them before that draw.
 */
package it.fc.cr2downloaddemo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Holds four 256-bin histograms, numbered 0 to 3, each drawn with the matching formatter.
 */
public class HistogramGraph extends XYPlot{
    /**
     * Slot 256 is zeroed on every update but never filled, so each series ends in an extra point
     * at zero.
     */
    private Number[] counts0 = new Number[257];  // 0 to 256 
    private Number[] counts1 = new Number[257];  // 0 to 256 
    private Number[] counts2 = new Number[257];  // 0 to 256 
    private Number[] counts3 = new Number[257];  // 0 to 256 
    
    private XYSeries series0;
    private XYSeries series1;
    private XYSeries series2;
    private XYSeries series3;
    
    public StepFormatter redFormatter;
    public StepFormatter greenFormatter;
    public StepFormatter blueFormatter;
    public StepFormatter grayFormatter;
    
    /**
     * Holds the four series built by the last setRGBValues, in channel order; onDraw reads it by
     * index.
     */
    private List seriesList = new ArrayList();
    /**
     * Raised by setRGBValues and cleared by onDraw, so series are replaced once per update rather
     * than on every frame.
     */
    private boolean needsRedraw = false;
    private int maxCount0 = 0;
    private int maxCount1 = 0;
    private int maxCount2 = 0;
    private int maxCount3 = 0;

    public HistogramGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.needsRedraw){
            // Every series in getSeriesSet goes through removeSeries first. Then each new series is
            // paired with its formatter by list position: entries 0..3 go with red, green, blue, gray.
            for (XYSeries aSeries : (Set<XYSeries>) this.getSeriesSet()){
                removeSeries(aSeries);    
            }
            
            addSeries((XYSeries)(this.seriesList.get(0)), this.redFormatter);
            
            addSeries((XYSeries)(this.seriesList.get(1)), this.greenFormatter);
            
            addSeries((XYSeries)(this.seriesList.get(2)), this.blueFormatter);

            addSeries((XYSeries)(this.seriesList.get(3)), this.grayFormatter);
            
            this.needsRedraw=false;
        }
        // The flag alone does not request a draw; the new series show only when the view is next
        // drawn for any reason.
        super.onDraw(canvas);
    }


    /**
     * Expects at least four rows of at least 256 entries each; fewer throws
     * ArrayIndexOutOfBoundsException, while extra rows and entries are ignored.
     */
    public void setRGBValues(int[][] intCounts) {
        
        this.maxCount0 = 0;
        this.maxCount1 = 0;
        this.maxCount2 = 0;
        this.maxCount3 = 0;
        
        // Clearing first resets slot 256 and drops the previous update's scaled doubles before the
        // loop below refills slots 0 to 255.
        for (int i = 0; i < counts0.length; i++) {
            this.counts0[i] = 0;
            this.counts1[i] = 0;
            this.counts2[i] = 0;
            this.counts3[i] = 0;
        }

        for (int j = 0; j < 4; j++)
        {
            // Each maximum is taken from the raw integer counts before any scaling.
            for (int i = 0; i < 256; i++) {
                if (j==0)
                {
                    this.counts0[i] = intCounts[j][i];
                    if (this.counts0[i].intValue() > this.maxCount0){
                        this.maxCount0 = this.counts0[i].intValue();
                    }
                }
                if (j==1)
                {
                    this.counts1[i] = intCounts[j][i];
                    if (this.counts1[i].intValue() > this.maxCount1){
                        this.maxCount1 = this.counts1[i].intValue();
                    }
                }
                if (j==2)
                {
                    this.counts2[i] = intCounts[j][i];
                    if (this.counts2[i].intValue() > this.maxCount2){
                        this.maxCount2 = this.counts2[i].intValue();
                    }
                }
                if (j==3)
                {
                        this.counts3[i] = intCounts[j][i];
                        if (this.counts3[i].intValue() > this.maxCount3){
                            this.maxCount3 = this.counts3[i].intValue();
                        }
                }
                                
            }
        }

        //control Y-Axis
        for (int i = 0; i < 256; i++) {
            double countDouble0 =this.counts0[i].intValue();
            double countDouble1 =this.counts1[i].intValue();
            double countDouble2 =this.counts2[i].intValue();
            double countDouble3 =this.counts3[i].intValue();

            // Division runs in double, so a channel peaks at exactly 100: with a peak of 120, a
            // count of 30 becomes 25.
            countDouble0= countDouble0 / maxCount0 * 100;
            countDouble1= countDouble1 / maxCount1 * 100;
            countDouble2= countDouble2 / maxCount2 * 100;
            // The fourth row peaks at 50 instead, half the height of the others: the same 30 of
            // 120 becomes 12.5.
            countDouble3= countDouble3 / maxCount3 * 50;
            
            this.counts0[i] = countDouble0;
            this.counts1[i] = countDouble1;
            this.counts2[i] = countDouble2;
            this.counts3[i] = countDouble3;
        }

        this.seriesList.clear();
        // Y_VALS_ONLY plots each value at its array index, and Arrays.asList views the array
        // without copying it, so the next update rewrites these same arrays.
        this.series0 = new SimpleXYSeries(Arrays.asList(this.counts0), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
        this.series1 = new SimpleXYSeries(Arrays.asList(this.counts1), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
        this.series2 = new SimpleXYSeries(Arrays.asList(this.counts2), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
        this.series3 = new SimpleXYSeries(Arrays.asList(this.counts3), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
        this.seriesList.add(this.series0);
        this.seriesList.add(this.series1);
        this.seriesList.add(this.series2);
        this.seriesList.add(this.series3);
        
        this.needsRedraw=true;

    }
}
