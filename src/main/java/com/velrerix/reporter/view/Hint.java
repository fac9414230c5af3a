package com.velrerix.reporter.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * Text field that shows a grey hint while it is empty. The hint is only painted, so getText()
 * never returns it.
 */
public class Hint extends JTextField {

	private static final long serialVersionUID = 6483591066813254091L;

	private final String hint;

	public Hint(String hint) {
		this.hint = hint;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getText().isEmpty()) {
			Insets insets = getInsets();
			g.setColor(Color.GRAY);
			g.drawString(hint, insets.left, getHeight() - insets.bottom - g.getFontMetrics().getDescent());
		}
	}
}
