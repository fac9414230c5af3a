/*
 * Draws the parent's dataset as connected lines, changing only the step that builds the chart.
 */
package com.velrerix.reporter.view.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.IntervalXYDataset;

/**
 * Line view of the same data as the histogram.
 */
public class ChartLine extends ChartHistogram {

    public ChartLine(String xLabel, String yLabel) {
        super(xLabel, yLabel);
    }

    @Override
    protected JFreeChart createChart(IntervalXYDataset dataset) {
        // No title or axis labels go to the factory, and the flags turn off the legend and URLs
        // while keeping tooltips.
        return ChartFactory.createXYLineChart(null, null, null, dataset,
            PlotOrientation.VERTICAL, false, true, false);
    }
}
