package com.velrerix.reporter.view.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Scatter view of the same data as the histogram.
 */
public class ChartPoints extends ChartLine {

    public ChartPoints(String xLabel, String yLabel) {
        super(xLabel, yLabel);
    }

    @Override
    protected JFreeChart createChart(XYSeriesCollection dataset) {
        return ChartFactory.createScatterPlot(null, getXAxisLabel(), getYAxisLabel(), dataset,
            PlotOrientation.VERTICAL, false, true, false);
    }
}
