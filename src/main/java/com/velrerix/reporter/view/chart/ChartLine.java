package com.velrerix.reporter.view.chart;

import java.awt.Font;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Line view of the same data as the histogram. getPanel must be called before update, setTitle or
 * updateMarker.
 */
public class ChartLine extends Chart {

    private JFreeChart chart;
    private XYSeries series;

    public ChartLine(String xLabel, String yLabel) {
        super(xLabel, yLabel);
    }

    @Override
    public ChartPanel getPanel(String key) {
        series = new XYSeries(key);
        chart = createChart(new XYSeriesCollection(series));
        chart.setBackgroundPaint(null);
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setMouseWheelEnabled(true);
        return chartPanel;
    }

    /**
     * No title and no legend, tooltips on.
     */
    protected JFreeChart createChart(XYSeriesCollection dataset) {
        return ChartFactory.createXYLineChart(null, getXAxisLabel(), getYAxisLabel(), dataset,
            PlotOrientation.VERTICAL, false, true, false);
    }

    @Override
    public synchronized void update(List<RowChart> data) {
        series.clear();
        for (RowChart item: data) {
            series.add(item.getX(), item.getY());
        }
    }

    @Override
    public void setTitle(String value) {
        chart.setTitle(new TextTitle(value, new Font("Arial", Font.BOLD, 16)));
    }

    @Override
    public void updateMarker(int begin, int end, int leftDevider, int rightDevider) {
        XYPlot xyplot = chart.getXYPlot();
        xyplot.clearDomainMarkers();
        setMarker1(xyplot, begin);
        setMarkerCenter1(xyplot, leftDevider);
        setMarkerCenter2(xyplot, rightDevider);
        setMarker2(xyplot, end);
    }
}
