/*
 * Draws a histogram over a single XYSeries and refills that series from RowChart rows. getPanel
 * must run first, because it creates the chart and the series that update, setTitle and
 * updateMarker work on. Each getPanel call replaces both, so later updates reach only the newest
 * panel. Axis labels come from the base class, and the x axis uses whole-number ticks.
 */
package com.velrerix.reporter.view.chart;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ChartHistogram extends Chart {
    
    private ChartPanel chartPanel;
    /**
     * Assigned by createChart(String) and null until getPanel has run, so setTitle and
     * updateMarker depend on that call.
     */
    private JFreeChart chart;
    /**
     * Created by createDataset; the chart's dataset wraps this same series, so adding to it or
     * clearing it redraws the plot.
     */
    private XYSeries series;
    
    public ChartHistogram(String xLabel, String yLabel) {
        super(xLabel, yLabel);
    }

    @Override
    public ChartPanel getPanel(String key) {
        // This local shadows the field, but createChart also stores the new chart in the field.
        JFreeChart chart = createChart(key);
        chartPanel = new ChartPanel(chart);
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(true);
        chartPanel.setMouseWheelEnabled(true);
        return chartPanel;
    }
    
    /**
     * Holds both this object's lock and the series lock, so one refill's writes do not interleave
     * with another thread's.
     */
    private synchronized void add(double x, double y) {
        synchronized(series) { series.add(x, y); }
    }
    
    private synchronized void clear() {
        synchronized(series) { if (series != null) { series.clear(); }}
    }

    private JFreeChart createChart(String key) {
        // The default axes are replaced below so they carry the labels given to the constructor.
        chart = createChart(createDataset(key));
        
        // A null background paint leaves the area behind the chart undrawn, so the panel's own
        // background shows through.
        chart.setBackgroundPaint(null);
        XYPlot xyplot = chart.getXYPlot();
        NumberAxis yAxis = new NumberAxis(getYAxisLabel());
        NumberAxis xAxis = new NumberAxis(getXAxisLabel());
        // Integer tick units keep x-axis labels on whole numbers even when the plot is zoomed.
        xAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        xyplot.setRangeAxis(yAxis);
        xyplot.setDomainAxis(xAxis);
        // Series 0 is the only series in the dataset built by createDataset.
        xyplot.getRenderer().setSeriesPaint(0, new Color(91, 138, 255));
        return chart;
    }
    
    /**
     * No titles, no legend, tooltips on, no URLs. The line and point views change only this.
     */
    protected JFreeChart createChart(IntervalXYDataset dataset) {
        return ChartFactory.createHistogram(
            null,
            null,
            null,
            dataset,
            PlotOrientation.VERTICAL,
            false,
            true,
            false
        );
    }
    
    @Override
    public synchronized void update(List<RowChart> data) {
        // Clearing first makes the series hold exactly the given rows; an empty list leaves the
        // histogram empty.
        clear();
        for (RowChart item: data) {
            add(item.getX(), item.getY());
        }
    }
    
    @Override
    public void setTitle(String value) {
        TextTitle title = new TextTitle(value, new Font("Arial", Font.BOLD, 16));
        chart.setTitle(title);
    }

    @Override
    public void updateMarker(int begin, int end, int leftDevider, int rightDevider) {
        XYPlot xyplot = chart.getXYPlot();
        // Clears the old markers first, because each set call adds a new marker rather than moving
        // an existing one.
        xyplot.clearDomainMarkers();
        setMarker1(xyplot, begin);
        setMarkerCenter1(xyplot, leftDevider);
        setMarkerCenter2(xyplot, rightDevider);
        setMarker2(xyplot, end);
    }
    
    /**
     * Replaces the series field, so a series shown by an earlier panel stops receiving updates.
     */
    private synchronized IntervalXYDataset createDataset(String key) {
        series = new XYSeries(key);
        return new XYSeriesCollection(series);
    }
}
