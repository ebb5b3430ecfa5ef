/*
 * Caps the text of a JFormattedTextField at maxLength characters. The formatter hands Swing its
 * own DocumentFilter, which sends every insert through replace and cuts the incoming text to the
 * remaining room. The value is the text itself.
 */
package util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DocumentFilter;

/**
 * Formatter für ein JFormattedTextField, der keine Eingabe über maxLength Zeichen hinaus annimmt
 * (z.B. Kurzbezeichnung des Tests, zweistelliges SPSS-Kürzel). Wert ist der Text selbst.
 */
public class LimitedLengthFormatter extends DefaultFormatter {

	private final int maxLength;

	private final DocumentFilter filter = new DocumentFilter() {
		@Override
		public void insertString(FilterBypass fb, int offset, String s, AttributeSet attr)
				throws BadLocationException {
			// An insert is a replacement of zero characters, so the limit is checked in one place.
			replace(fb, offset, 0, s, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet attrs)
				throws BadLocationException {
			if (s == null)
				s = "";
			// Room is the limit minus what stays after removing the replaced span, e.g. maxLength
			// 2, "ab", replacing 1 character: 2-(2-1)=1.
			int room = maxLength - (fb.getDocument().getLength() - length);
			// If the document is already longer than maxLength, room is negative, and Math.max
			// makes the inserted text empty.
			if (s.length() > room)
				s = s.substring(0, Math.max(0, room));
			fb.replace(offset, length, s, attrs);
		}
	};

	public LimitedLengthFormatter(int maxLength) {
		super();
		this.maxLength = maxLength;
		setOverwriteMode(false);
		setCommitsOnValidEdit(true);
		setValueClass(String.class);
	}

	@Override
	protected DocumentFilter getDocumentFilter() {
		return filter;
	}

	@Override
	public Object stringToValue(String s) {
		return s;
	}

	@Override
	public String valueToString(Object value) {
		return value == null ? "" : value.toString();
	}
}
