package com.velrerix.reporter.view;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for number fields: refuses text longer than maxLength, characters outside the allowed
 * ones and, for a numeric field, values above the upper limit. The lower limit is not checked
 * while typing, since a value is typed one digit at a time; the upper limit never drops below it.
 */
public class JTextFieldCustom extends PlainDocument {

	private static final long serialVersionUID = -3178470263185741520L;

	private final int maxLength;

	private final boolean numeric;

	private final String allowedChars;

	private final int minVal;

	private int maxVal;

	public JTextFieldCustom(int maxLength, boolean numeric, String allowedChars, int maxVal, int minVal) {
		this.maxLength = maxLength;
		this.numeric = numeric;
		this.allowedChars = allowedChars;
		this.minVal = minVal;
		setMaxVal(maxVal);
	}

	public void setMaxVal(int maxVal) {
		this.maxVal = Math.max(maxVal, minVal);
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null)
			return;
		for (char c : str.toCharArray()) {
			if (allowedChars.indexOf(c) < 0)
				return;
		}
		String text = new StringBuilder(getText(0, getLength())).insert(offs, str).toString();
		if (text.length() > maxLength)
			return;
		if (numeric && !text.isEmpty() && Long.parseLong(text) > maxVal)
			return;
		super.insertString(offs, str, a);
	}
}
