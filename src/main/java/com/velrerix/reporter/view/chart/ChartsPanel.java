/*
 * Shows three views of the same data in tabs: a histogram, a point chart and a line chart. One
 * static list of RowChart rows is shared by all instances. update(List, String) swaps that list in
 * on the event thread and redraws every chart, while a tab change redraws only the selected chart.
 * Each redraw also recomputes four x markers from markerBegin and markerEnd. Tab and title texts
 * come from the Language message bundle.
 */
package com.velrerix.reporter.view.chart;

import com.velrerix.reporter.res.lang.Language;
import com.velrerix.reporter.view.chart.components.CWTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChartsPanel extends JPanel { 

	
	private static final long serialVersionUID = -7143293858387532899L;
	
	//данные для графиков
    private static List<RowChart> chartData = new ArrayList<>();
    //переключение между типами графика
    private static final int HISTOGRAM = 0;
    private static final int LINE = 2;
    private static final int POINTS = 1;
        
    /**
     * Keys must match HISTOGRAM, LINE and POINTS, which follow the tab order, as a tab change looks
     * its chart up by the tab's index. The constructor fills all three before any lookup.
     */
    private Map<Integer,Chart> charts = new HashMap<>();

    public ChartsPanel() {

        super(new GridLayout(1, 1));
        setLayout(new BorderLayout());

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setUI(new CWTabbedPaneUI());
        
        String x = "Канал";
        String y = "Пересчетка";
        charts.put(HISTOGRAM, new ChartHistogram(x,y));
        charts.put(LINE, new ChartLine(x,y));
        charts.put(POINTS, new ChartPoints(x,y));
        // All three charts use one series key from the bundle.
        String chart = getString("chart");
        
        //интернационализация
        String histogram = getString("histogram");
        String points = getString("points");
        String line = getString("line");
        
        tabbedPane.addTab(histogram, null, charts.get(HISTOGRAM).getPanel(chart), histogram);
        // Mnemonic digits follow tab order (histogram, points, line), as the chart keys do.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);

        tabbedPane.addTab(points, null, charts.get(POINTS).getPanel(chart), points);
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);

        tabbedPane.addTab(line, null, charts.get(LINE).getPanel(chart), line);
        tabbedPane.setMnemonicAt(2, KeyEvent.VK_3);
        
        add(tabbedPane, BorderLayout.CENTER);
        
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setSelectedIndex(0);

        ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent changeEvent) {
			  JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
			  int key = sourceTabbedPane.getSelectedIndex();
			  // The selected tab's index is the map key, so only the chart now shown is redrawn
			  // with the current shared data and markers.
			  update(charts.get(key));
			}
	    };
	    tabbedPane.addChangeListener(changeListener);
        
        // Titles can only be set after getPanel has run, because getPanel creates each chart that
        // setTitle changes.
        charts.get(HISTOGRAM).setTitle(histogram);
        charts.get(LINE).setTitle(line);
        charts.get(POINTS).setTitle(points);
    }
    
    /**
     * Neither value is changed anywhere in this class, so both stay 0 and every redraw places all
     * four markers at x 0.
     */
    private int markerBegin = 0;
	private int markerEnd = 0;
	
	/**
	 * Titles are set at once on the calling thread, while the data swap and redraw run later on
	 * the event thread. An empty strData keeps the current titles.
	 */
	public synchronized void update(List<RowChart> data, String strData) {
		String histogram = getString("histogram");
		String points = getString("points");
		String line = getString("line");
    	if (!strData.isEmpty()) {
	    	charts.get(HISTOGRAM).setTitle(histogram+", "+strData);
	    	charts.get(LINE).setTitle(line+", "+strData);
	    	charts.get(POINTS).setTitle(points+", "+strData);
    	}
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            	// Stores the caller's list itself in a static field, so every ChartsPanel draws
            	// this list from now on.
            	ChartsPanel.chartData = data;
                Set<Map.Entry<Integer, Chart>> set = charts.entrySet();
                for (Map.Entry<Integer, Chart> item: set) {
                	update(item.getValue());
                }
            }
        });
    }
    
    public synchronized void update(Chart chart) {
    	try {
	    	int begin = markerBegin;
			int end = markerEnd;
			int leftDevider = (begin+end)/2;
	    	int rightDevider = 0;
	    	// The dividers split [begin, end] around its middle. With an even count, begin 0 and
	    	// end 9 give left 4 and right 5. With an odd count, begin 0 and end 10 give left 4 and
	    	// right 6, leaving 5 between them.
	    	if ((end-begin+1)%2 != 0) { 
	    		leftDevider = (begin+end)/2 -1;
	    		rightDevider = (begin+end)/2 +1;
	    	} else {
	    		leftDevider = (begin+end)/2;
	    		rightDevider = (begin+end)/2 +1;
	    	} 
	    	// Handles one-point ranges: begin 5 and end 5 give left 4 and right 6, then right is
	    	// clamped to 5 here and left is moved to 5 below, so all markers coincide.
	    	if (rightDevider > end) { rightDevider = end; }
	    	if (leftDevider+1 == end) { leftDevider = begin; }
	    	// Markers are updated before the data, and any exception either step throws is printed
	    	// without stopping the other charts in the caller's loop.
	    	chart.updateMarker(markerBegin,markerEnd,leftDevider,rightDevider);
	    	chart.update(chartData);
	    } catch (Exception ex) { ex.printStackTrace(); }
    }

	public synchronized void update(String result) { 
    }
    
    /**
     * Posts to the event thread, and each chart's title is replaced by value alone, with no chart
     * type prefix.
     */
    public void setTitle(String value) {
    	SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Set<Map.Entry<Integer, Chart>> set = charts.entrySet();
                for (Map.Entry<Integer, Chart> item: set) {
                	item.getValue().setTitle(value);
                }
            }
        });
    }
    
    /**
     * If the bundle lookup throws, for example on a missing key, the stack trace is printed and
     * empty text is returned.
     */
    private static String getString(String val) {
        String mes = "";
        try {
            mes = Language.getInstance().getMessages().getString(val);
        } catch (Exception ex) { ex.printStackTrace(); }
        return mes;
    }
    
}
