package com.velrerix.reporter.view.chart.components;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Look of the chart tabs.
 */
public class CWTabbedPaneUI extends BasicTabbedPaneUI {
}
