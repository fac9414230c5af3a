/*
 * Holds one chart point: an int x and a boxed Double y that stays null until set.
 */
package com.velrerix.reporter.view.chart;

/**
 * One point of a chart.
 */
public class RowChart {

	private int x;

	private Double y;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(Double y) {
		this.y = y;
	}
}
