/*
 * Draws the parent's dataset as separate points, changing only the step that builds the chart.
 */
package com.velrerix.reporter.view.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.IntervalXYDataset;

/**
 * Scatter view of the same data as the histogram.
 */
public class ChartPoints extends ChartHistogram {

    public ChartPoints(String xLabel, String yLabel) {
        super(xLabel, yLabel);
    }

    @Override
    protected JFreeChart createChart(IntervalXYDataset dataset) {
        // No title or axis labels go to the factory, and the flags turn off the legend and URLs
        // while keeping tooltips.
        return ChartFactory.createScatterPlot(null, null, null, dataset,
            PlotOrientation.VERTICAL, false, true, false);
    }
}
