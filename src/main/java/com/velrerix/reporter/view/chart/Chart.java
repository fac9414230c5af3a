/*
 * Provides the base for the report's chart views: each subclass builds a JFreeChart panel, refills
 * it from a list of RowChart points and redraws four vertical markers. The base stores the axis
 * labels that subclasses read when they build their axes. It also supplies shared helpers that add
 * dotted domain markers to an XYPlot and save a chart as a PNG file.
 */
package com.velrerix.reporter.view.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;

abstract public class Chart {
    
    private String xAxisLabel = "";
    private String yAxisLabel = "";
    
    /**
     * Labels are stored before any panel exists, since subclasses read them through the getters
     * when they create their axes.
     */
    public Chart(String xLabel, String yLabel) {
        setXAxisLabel(xLabel);
        setYAxisLabel(yLabel);
    }
    
    abstract public ChartPanel getPanel(String key);
    
    abstract public void update(List<RowChart> data);
    
    /**
     * All four positions are x values on the plot; begin and end bound a range and the two
     * dividers sit inside it.
     */
    abstract public void updateMarker(int begin, int end, int leftDevider, int rightDevider);

    public String getXAxisLabel() {
        return xAxisLabel;
    }
    
    public void setXAxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }
    
    public String getYAxisLabel() {
        return yAxisLabel;
    }
    
    public void setYAxisLabel(String yAxisLabel) {
        this.yAxisLabel = yAxisLabel;
    }
    
    /**
     * Does nothing here; a subclass that keeps its chart overrides it.
     */
    public void setTitle(String value) {}
    
    /**
     * Writes the chart as a PNG of the given pixel size; a failed write only prints its stack
     * trace, so the caller gets no sign of failure.
     */
    public void saveImg(JFreeChart chart, int width, int height, String fileName) {
        try {
           File lineChart = new File(fileName);
           ChartUtilities.saveChartAsPNG(lineChart, chart, width, height );
         } catch ( IOException ex) { ex.printStackTrace(); }
    }
    
    /**
     * A 1-unit dash followed by a 5-unit gap draws a dotted line, and this one Stroke is shared by
     * every marker the chart adds.
     */
    private float[] dashPattern = {1.0f, 5.0f};
    private Stroke stroke = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f, dashPattern, 0.0f);
    
    /**
     * Each call adds a marker and never replaces one, so callers clear the plot's domain markers
     * first or old markers pile up.
     */
    public void setMarker1(XYPlot xyplot, float pos) {
        Marker marker = new ValueMarker(pos);
        marker.setPaint(Color.RED);
        marker.setStroke(stroke);
        marker.setLabel(getString("marker") + " 1");
        xyplot.addDomainMarker(marker);
    }
    
    public void setMarkerCenter1(XYPlot xyplot, float pos) {
        Marker marker = new ValueMarker(pos);
        marker.setPaint(Color.GRAY);
        marker.setStroke(stroke);
        marker.setLabel(getString("marker") + " center");
        xyplot.addDomainMarker(marker);
    }
    
    /**
     * Same gray dotted line as the first center marker, but without a label.
     */
    public void setMarkerCenter2(XYPlot xyplot, float pos) {
        Marker marker = new ValueMarker(pos);
        marker.setPaint(Color.GRAY);
        marker.setStroke(stroke);
        marker.setLabel("");
        xyplot.addDomainMarker(marker);
    }
    
    public void setMarker2(XYPlot xyplot, float pos) {
        Marker marker = new ValueMarker(pos);
        marker.setPaint(Color.BLUE);
        marker.setStroke(stroke);
        marker.setLabel(getString("marker") + " 2");
        xyplot.addDomainMarker(marker);
    }
    
    private static String getString(String val) {
        return "";
    }
}
