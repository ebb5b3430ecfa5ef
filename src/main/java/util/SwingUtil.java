package util;

import entity.AnswerScale;
import entity.AnswerScalePoint;
import entity.Instruction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import persister.PersisterFactory;

/**
 * Hilfsfunktionen für die Oberfläche: Fenster platzieren, Schriftgröße, und die Umsetzung der
 * eigenen Textauszeichnung (&lt;bold&gt;, &lt;italic&gt;, &lt;underline&gt;, &lt;big&gt;, &lt;small&gt;)
 * in formatierte Textfelder, HTML und reinen Text.
 * Gespeicherte Texte enthalten nur diese eigenen Tags und "\n" als Zeilenumbruch; HTML-Tags
 * und Platzhalter wie {Skala} bleiben unverändert im Text.
 */
public final class SwingUtil {

	/** Beginn eines HTML-Dokuments; enthält immer "&lt;body&gt;" */
	public static final String HTML_PREFIX = "<html><body>";

	/** Ende eines HTML-Dokuments; enthält immer "&lt;/body&gt;" */
	public static final String HTML_SUFFIX = "</body></html>";

	/** Attribut-Schlüssel für die Schriftgröße als eigenes Tag ("big" oder "small") */
	private static final String SIZE_KEY = "testbaum.size";

	/** Schriftgrößenabstand für groß/klein gegenüber der normalen Schrift */
	private static final int SIZE_STEP = 4;

	public static final MutableAttributeSet styleBold = new SimpleAttributeSet();
	public static final MutableAttributeSet styleItalic = new SimpleAttributeSet();
	public static final MutableAttributeSet styleUnderline = new SimpleAttributeSet();
	public static final MutableAttributeSet styleBig = new SimpleAttributeSet();
	public static final MutableAttributeSet styleNormalSize = new SimpleAttributeSet();
	public static final MutableAttributeSet styleSmall = new SimpleAttributeSet();

	static {
		StyleConstants.setBold(styleBold, true);
		StyleConstants.setItalic(styleItalic, true);
		StyleConstants.setUnderline(styleUnderline, true);
		styleBig.addAttribute(SIZE_KEY, "big");
		styleSmall.addAttribute(SIZE_KEY, "small");
		styleNormalSize.addAttribute(SIZE_KEY, "normal");
	}

	/** die eigenen Tags und ihre HTML-Entsprechung */
	private static final String[][] CUSTOM_TAGS = {
		{ "bold", "b" }, { "italic", "i" }, { "underline", "u" }, { "big", "big" }, { "small", "small" } };

	private static final Pattern CUSTOM_TAG_PATTERN =
		Pattern.compile("<(/?)(bold|italic|underline|big|small)>", Pattern.CASE_INSENSITIVE);

	/** eigene Tags und einfache HTML-Tags (für die Anzeige von HTML im Textfeld) */
	private static final Pattern ANY_TAG_PATTERN =
		Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)(\\s[^>]*)?/?>");

	/** Zeichenreferenzen wie &amp;nbsp; oder &amp;#228; */
	private static final Pattern ENTITY_PATTERN = Pattern.compile("&(#?[a-zA-Z0-9]+);");

	private SwingUtil() {
	}

	// ------------------------------------------------------------------ Fenster

	/**
	 * Ändert alle Schriften der Oberfläche um delta Punkte; muss vor dem Erzeugen der Komponenten laufen.
	 */
	public static void setDefaultFontSize(float delta) {
		if (delta == 0)
			return;
		// jeder Schlüssel nur einmal (er kann in mehreren Tabellen stehen)
		Set<Object> keys = new LinkedHashSet<Object>();
		for (Enumeration<Object> e = UIManager.getDefaults().keys(); e.hasMoreElements();)
			keys.add(e.nextElement());
		for (Object key : keys) {
			Object value = UIManager.get(key);
			if (value instanceof Font) {
				Font f = (Font) value;
				float size = Math.max(6f, f.getSize2D() + delta);
				UIManager.put(key, new FontUIResource(f.deriveFont(size)));
			}
		}
	}

	/**
	 * Zentriert das Fenster auf dem Bildschirm.
	 */
	public static void centerWindow(Window w) {
		anchorWindow(w, GridBagConstraints.CENTER, null, false);
	}

	/**
	 * Platziert das Fenster an einer Seite oder Ecke (anchor wie GridBagConstraints, z.B. CENTER, SOUTH)
	 * des Bildschirms bzw. der Bezugskomponente.
	 * @param reference Bezugskomponente, null für den Bildschirm
	 * @param outside true: das Fenster wird außen neben die Bezugskomponente gelegt
	 */
	public static void anchorWindow(Window w, int anchor, Component reference, boolean outside) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Rectangle area = screen;
		if (reference != null && reference.isShowing())
			area = new Rectangle(reference.getLocationOnScreen(), reference.getSize());
		Dimension size = w.getSize();
		boolean out = outside && reference != null;
		int left = out ? area.x - size.width : area.x;
		int right = out ? area.x + area.width : area.x + area.width - size.width;
		int top = out ? area.y - size.height : area.y;
		int bottom = out ? area.y + area.height : area.y + area.height - size.height;
		int x = area.x + (area.width - size.width) / 2;
		int y = area.y + (area.height - size.height) / 2;
		switch (anchor) {
		case GridBagConstraints.NORTH: y = top; break;
		case GridBagConstraints.NORTHEAST: y = top; x = right; break;
		case GridBagConstraints.EAST: x = right; break;
		case GridBagConstraints.SOUTHEAST: y = bottom; x = right; break;
		case GridBagConstraints.SOUTH: y = bottom; break;
		case GridBagConstraints.SOUTHWEST: y = bottom; x = left; break;
		case GridBagConstraints.WEST: x = left; break;
		case GridBagConstraints.NORTHWEST: y = top; x = left; break;
		default: break;
		}
		// nicht über den Bildschirmrand hinaus
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
		w.setLocation(x, y);
	}

	/**
	 * Legt die Hilfe-Taste (F1) auf die Komponente; ohne HelpBroker geschieht nichts.
	 */
	public static void enableHelpKey(HelpBroker hb, Component comp) {
		if (hb == null || comp == null)
			return;
		HelpSet hs = hb.getHelpSet();
		if (hs == null || hs.getHomeID() == null)
			return;
		try {
			hb.enableHelpKey(comp, hs.getHomeID().getIDString(), hs);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ Textumwandlung

	/**
	 * Setzt die eigenen Tags in HTML-Tags um; vorhandenes HTML und Platzhalter bleiben.
	 * @param convertLineBreaks true: "\n" wird zu &lt;br&gt;, führende Leerzeichen zu &amp;nbsp;
	 * @return HTML-Text, "" für null
	 */
	public static String convertCustomTags2HTMLTags(String s, boolean convertLineBreaks) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer();
		Matcher m = CUSTOM_TAG_PATTERN.matcher(s);
		while (m.find()) {
			String name = m.group(2).toLowerCase();
			String html = name;
			for (int i = 0; i < CUSTOM_TAGS.length; i++)
				if (CUSTOM_TAGS[i][0].equals(name))
					html = CUSTOM_TAGS[i][1];
			m.appendReplacement(sb, Matcher.quoteReplacement("<" + m.group(1) + html + ">"));
		}
		m.appendTail(sb);
		String result = sb.toString();
		if (convertLineBreaks) {
			result = result.replace("\r\n", "\n");
			String[] lines = result.split("\n", -1);
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < lines.length; i++) {
				if (i > 0)
					b.append("<br>");
				String line = lines[i];
				int n = 0;
				while (n < line.length() && line.charAt(n) == ' ') {
					b.append("&nbsp;");
					n++;
				}
				b.append(line.substring(n));
			}
			result = b.toString();
		}
		return result;
	}

	/**
	 * Vollständiges HTML-Dokument mit genau einem &lt;html&gt;&lt;body&gt;-Rahmen.
	 */
	public static String getHtmlText(String t) {
		if (t == null)
			t = "";
		String body = t.replaceAll("(?i)</?(html|body)(\\s[^>]*)?>", "");
		return HTML_PREFIX + convertCustomTags2HTMLTags(body, true) + HTML_SUFFIX;
	}

	/**
	 * Entfernt alle eigenen und HTML-Tags und ersetzt Zeichenreferenzen; Zeilenstruktur bleibt.
	 */
	public static String getRawText(String s) {
		return getRawText(s, false);
	}

	/**
	 * Entfernt alle eigenen und HTML-Tags und ersetzt Zeichenreferenzen.
	 * @param singleLine true: eine Zeile ohne Umbrüche und doppelte Leerzeichen, getrimmt
	 * @return reiner Text, null für null
	 */
	public static String getRawText(String s, boolean singleLine) {
		if (s == null)
			return null;
		String t = s.replace("\r\n", "\n");
		String lineBreak = singleLine ? " " : "\n";
		// Zeilenumbrüche aus HTML-Struktur
		t = t.replaceAll("(?i)<(br|hr|/p|/tr|/li|/div|/h[1-6])(\\s[^>]*)?/?>", Matcher.quoteReplacement(lineBreak));
		t = t.replaceAll("(?i)<(/td|/th)(\\s[^>]*)?>", "\t");
		// Absatzanfang: Umbruch nur, wenn nicht schon am Zeilenanfang
		t = t.replaceAll("(?i)(?<=[^\\n])<p(\\s[^>]*)?>", Matcher.quoteReplacement(lineBreak));
		t = ANY_TAG_PATTERN.matcher(t).replaceAll("");
		t = decodeEntities(t);
		if (singleLine) {
			t = t.replaceAll("\\s+", " ").trim();
		} else {
			t = t.replaceAll("[ \\t]+\\n", "\n");
			t = t.replaceAll("\\n{3,}", "\n\n");
			if (t.startsWith("\n"))
				t = t.substring(1);
			while (t.endsWith("\n"))
				t = t.substring(0, t.length() - 1);
		}
		return t;
	}

	/**
	 * Reiner Text des Textfeldes, getrimmt.
	 */
	public static String getRawText(JTextPane pane) {
		StyledDocument doc = pane.getStyledDocument();
		try {
			return doc.getText(0, doc.getLength()).trim();
		} catch (BadLocationException e) {
			return "";
		}
	}

	private static String decodeEntities(String t) {
		if (t.indexOf('&') < 0)
			return t;
		StringBuffer sb = new StringBuffer();
		Matcher m = ENTITY_PATTERN.matcher(t);
		while (m.find()) {
			String e = m.group(1);
			String r = null;
			if (e.startsWith("#")) {
				try {
					int code = e.startsWith("#x") || e.startsWith("#X")
						? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
					r = new String(Character.toChars(code));
				} catch (IllegalArgumentException ex) {
					r = null;
				}
			} else if (e.equalsIgnoreCase("nbsp")) r = " ";
			else if (e.equalsIgnoreCase("lt")) r = "<";
			else if (e.equalsIgnoreCase("gt")) r = ">";
			else if (e.equalsIgnoreCase("amp")) r = "&";
			else if (e.equalsIgnoreCase("quot")) r = "\"";
			else if (e.equalsIgnoreCase("apos")) r = "'";
			else if (e.equals("auml")) r = "\u00e4";
			else if (e.equals("ouml")) r = "\u00f6";
			else if (e.equals("uuml")) r = "\u00fc";
			else if (e.equals("Auml")) r = "\u00c4";
			else if (e.equals("Ouml")) r = "\u00d6";
			else if (e.equals("Uuml")) r = "\u00dc";
			else if (e.equals("szlig")) r = "\u00df";
			m.appendReplacement(sb, Matcher.quoteReplacement(r != null ? r : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// ------------------------------------------------------------------ formatierte Textfelder

	/**
	 * Zeigt den Text mit eigenen Tags formatiert im Textfeld an; null gibt ein leeres Feld.
	 */
	public static void setStyledText(JTextPane pane, String s) {
		setStyledText(pane, s, false);
	}

	/**
	 * Zeigt den Text mit eigenen Tags formatiert im Textfeld an.
	 * @param interpretHtml true: auch HTML (b, i, u, br, p, hr, Tabellen, Zeichenreferenzen) wird
	 *        umgesetzt, übrige HTML-Tags entfallen (für die Anzeige von Listen und Auswertungstexten)
	 */
	public static void setStyledText(JTextPane pane, String s, boolean interpretHtml) {
		StyledDocument doc = pane.getStyledDocument();
		try {
			doc.remove(0, doc.getLength());
			if (s == null || s.length() == 0)
				return;
			String text = s.replace("\r\n", "\n");
			if (interpretHtml)
				text = text.replaceAll("(?i)</?(html|body|head)(\\s[^>]*)?>", "");
			Pattern p = interpretHtml ? ANY_TAG_PATTERN : CUSTOM_TAG_PATTERN;
			Matcher m = p.matcher(text);
			int bold = 0, italic = 0, underline = 0;
			List<String> sizes = new ArrayList<String>();
			int pos = 0;
			while (m.find()) {
				insertRun(doc, text.substring(pos, m.start()), interpretHtml, bold, italic, underline, sizes);
				pos = m.end();
				boolean close = m.group(1).length() > 0;
				String name = m.group(2).toLowerCase();
				int d = close ? -1 : 1;
				if (name.equals("bold") || name.equals("b") || name.equals("strong"))
					bold = Math.max(0, bold + d);
				else if (name.equals("italic") || name.equals("i") || name.equals("em"))
					italic = Math.max(0, italic + d);
				else if (name.equals("underline") || name.equals("u"))
					underline = Math.max(0, underline + d);
				else if (name.equals("big") || name.equals("small")) {
					if (!close)
						sizes.add(name);
					else if (!sizes.isEmpty())
						sizes.remove(sizes.size() - 1);
				} else if (name.equals("br") || name.equals("tr") && close)
					insertRun(doc, "\n", false, 0, 0, 0, sizes);
				else if (name.equals("p") || name.equals("div")) {
					if (doc.getLength() > 0 && !doc.getText(doc.getLength() - 1, 1).equals("\n"))
						insertRun(doc, "\n", false, 0, 0, 0, sizes);
				} else if (name.equals("hr"))
					insertRun(doc, "\n____________________________________________________________\n", false, 0, 0, 0, sizes);
				else if ((name.equals("td") || name.equals("th")) && close)
					insertRun(doc, "\t", false, 0, 0, 0, sizes);
			}
			insertRun(doc, text.substring(pos), interpretHtml, bold, italic, underline, sizes);
			pane.setCaretPosition(0);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	private static void insertRun(StyledDocument doc, String s, boolean decode, int bold, int italic,
			int underline, List<String> sizes) throws BadLocationException {
		if (s.length() == 0)
			return;
		if (decode)
			s = decodeEntities(s);
		SimpleAttributeSet a = new SimpleAttributeSet();
		if (bold > 0)
			StyleConstants.setBold(a, true);
		if (italic > 0)
			StyleConstants.setItalic(a, true);
		if (underline > 0)
			StyleConstants.setUnderline(a, true);
		if (!sizes.isEmpty()) {
			String size = sizes.get(sizes.size() - 1);
			a.addAttribute(SIZE_KEY, size);
			StyleConstants.setFontSize(a, baseFontSize(doc) + (size.equals("big") ? SIZE_STEP : -SIZE_STEP / 2));
		}
		doc.insertString(doc.getLength(), s, a);
	}

	/**
	 * Schriftgröße des Standardstils des Dokuments.
	 */
	private static int baseFontSize(StyledDocument doc) {
		Style def = doc.getStyle(StyleContext.DEFAULT_STYLE);
		if (def != null && def.isDefined(StyleConstants.FontSize))
			return StyleConstants.getFontSize(def);
		Font f = UIManager.getFont("TextPane.font");
		return f != null ? f.getSize() : 12;
	}

	/**
	 * Liefert den Text des Textfeldes mit den eigenen Tags für die Formatierung; "" für ein leeres Feld.
	 */
	public static String getStyledText(JTextPane pane) {
		StyledDocument doc = pane.getStyledDocument();
		StringBuilder b = new StringBuilder();
		List<String> open = new ArrayList<String>();
		int len = doc.getLength();
		int pos = 0;
		try {
			while (pos < len) {
				Element run = doc.getCharacterElement(pos);
				int end = Math.min(run.getEndOffset(), len);
				AttributeSet a = run.getAttributes();
				List<String> wanted = new ArrayList<String>();
				if (StyleConstants.isBold(a))
					wanted.add("bold");
				if (StyleConstants.isItalic(a))
					wanted.add("italic");
				if (StyleConstants.isUnderline(a))
					wanted.add("underline");
				Object size = a.getAttribute(SIZE_KEY);
				if ("big".equals(size) || "small".equals(size))
					wanted.add((String) size);
				// von außen nach innen: das erste offene Tag, das nicht mehr gilt, und alle inneren schließen
				int keep = 0;
				while (keep < open.size() && wanted.contains(open.get(keep)))
					keep++;
				for (int i = open.size() - 1; i >= keep; i--)
					b.append("</").append(open.remove(i)).append('>');
				for (String tag : wanted)
					if (!open.contains(tag)) {
						open.add(tag);
						b.append('<').append(tag).append('>');
					}
				b.append(doc.getText(pos, end - pos));
				pos = end;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		for (int i = open.size() - 1; i >= 0; i--)
			b.append("</").append(open.get(i)).append('>');
		return b.toString();
	}

	/**
	 * Schaltet ein Format (styleBold, styleItalic, styleUnderline, styleBig, styleNormalSize,
	 * styleSmall) für die Markierung bzw. die weitere Eingabe um.
	 */
	public static void toggleAttribute(JTextPane pane, AttributeSet style) {
		StyledDocument doc = pane.getStyledDocument();
		int start = pane.getSelectionStart();
		int end = pane.getSelectionEnd();
		AttributeSet current = start < end ? doc.getCharacterElement(start).getAttributes() : pane.getInputAttributes();
		SimpleAttributeSet change = new SimpleAttributeSet();
		boolean removeSize = false;
		if (style == styleBold)
			StyleConstants.setBold(change, !StyleConstants.isBold(current));
		else if (style == styleItalic)
			StyleConstants.setItalic(change, !StyleConstants.isItalic(current));
		else if (style == styleUnderline)
			StyleConstants.setUnderline(change, !StyleConstants.isUnderline(current));
		else {
			String size = (String) style.getAttribute(SIZE_KEY);
			if ("normal".equals(size) || size == null || size.equals(current.getAttribute(SIZE_KEY)))
				removeSize = true;
			else {
				change.addAttribute(SIZE_KEY, size);
				StyleConstants.setFontSize(change, baseFontSize(doc) + (size.equals("big") ? SIZE_STEP : -SIZE_STEP / 2));
			}
		}
		if (start < end) {
			if (removeSize) {
				// Elementweise neu setzen, ohne Größenattribute
				int pos = start;
				while (pos < end) {
					Element run = doc.getCharacterElement(pos);
					int runEnd = Math.min(run.getEndOffset(), end);
					SimpleAttributeSet a = new SimpleAttributeSet(run.getAttributes());
					a.removeAttribute(SIZE_KEY);
					a.removeAttribute(StyleConstants.FontSize);
					doc.setCharacterAttributes(pos, runEnd - pos, a, true);
					pos = runEnd;
				}
			} else
				doc.setCharacterAttributes(start, end - start, change, false);
		}
		// die weitere Eingabe folgt dem neuen Format
		MutableAttributeSet input = pane.getInputAttributes();
		if (removeSize) {
			input.removeAttribute(SIZE_KEY);
			input.removeAttribute(StyleConstants.FontSize);
		} else
			input.addAttributes(change);
		pane.requestFocusInWindow();
	}

	/**
	 * Fügt Text (mit eigenen Tags) an der Schreibmarke ein bzw. ersetzt die Markierung.
	 */
	public static void insertTextAtCaretPosition(JTextPane pane, String s) {
		if (s == null)
			return;
		StyledDocument doc = pane.getStyledDocument();
		try {
			int start = pane.getSelectionStart();
			int end = pane.getSelectionEnd();
			if (end > start)
				doc.remove(start, end - start);
			doc.insertString(start, s, pane.getInputAttributes());
			pane.setCaretPosition(start + s.length());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setzt Tabulatoren im Abstand der angegebenen Spaltenbreiten (Pixel) für alle Absätze.
	 */
	public static void setTabWidths(JTextPane pane, int[] columnWidths) {
		TabStop[] stops = new TabStop[columnWidths.length];
		int x = 0;
		for (int i = 0; i < columnWidths.length; i++) {
			x += columnWidths[i];
			stops[i] = new TabStop(x);
		}
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setTabSet(a, new TabSet(stops));
		StyledDocument doc = pane.getStyledDocument();
		Style def = doc.getStyle(StyleContext.DEFAULT_STYLE);
		if (def != null)
			StyleConstants.setTabSet(def, new TabSet(stops));
		doc.setParagraphAttributes(0, doc.getLength() + 1, a, false);
	}

	/**
	 * Setzt die Grundschriftgröße des Textfeldes.
	 */
	public static void setJTextPaneFontSize(JTextPane pane, int size) {
		pane.setFont(pane.getFont().deriveFont((float) size));
		Style def = pane.getStyledDocument().getStyle(StyleContext.DEFAULT_STYLE);
		if (def != null)
			StyleConstants.setFontSize(def, size);
	}

	/**
	 * Text mit eigenen Tags als HTML-Beschriftung eines Labels.
	 * @return das Label
	 */
	public static JLabel setStyledText(JLabel label, String s) {
		label.setText(toHtmlLabel(s));
		return label;
	}

	/**
	 * wie setStyledText(JLabel, String), mit horizontaler Ausrichtung (z.B. JLabel.CENTER)
	 */
	public static JLabel setStyledText(JLabel label, String s, int horizontalAlignment) {
		label.setHorizontalAlignment(horizontalAlignment);
		String html = convertCustomTags2HTMLTags(stripHtmlFrame(s), true);
		if (horizontalAlignment == JLabel.CENTER)
			html = "<div align=\"center\">" + html + "</div>";
		label.setText("<html>" + html + "</html>");
		return label;
	}

	/**
	 * Text mit eigenen Tags als HTML-Beschriftung eines Knopfes.
	 * @return der Knopf
	 */
	public static AbstractButton setStyledText(AbstractButton button, String s) {
		button.setText(toHtmlLabel(s));
		return button;
	}

	/**
	 * Beschriftung eines Menüs oder Menüeintrags; "\n" wird zum Zeilenumbruch.
	 */
	public static void setText(AbstractButton button, String s) {
		button.setText(toHtmlLabel(s));
	}

	private static String toHtmlLabel(String s) {
		return "<html>" + convertCustomTags2HTMLTags(stripHtmlFrame(s), true) + "</html>";
	}

	private static String stripHtmlFrame(String s) {
		if (s == null)
			return "";
		return s.replaceAll("(?i)</?(html|body)(\\s[^>]*)?>", "");
	}

	/**
	 * Bricht den Text an Wortgrenzen um, so dass keine Zeile länger als maxLen ist
	 * (ein einzelnes längeres Wort bleibt ganz).
	 */
	public static String wordWrap(String s, int maxLen, String lineBreak) {
		if (s == null)
			return null;
		StringBuilder b = new StringBuilder();
		String[] lines = s.split("\n", -1);
		for (int l = 0; l < lines.length; l++) {
			if (l > 0)
				b.append(lineBreak);
			int lineLen = 0;
			String[] words = lines[l].split(" ");
			for (int i = 0; i < words.length; i++) {
				String w = words[i];
				if (i > 0) {
					if (lineLen > 0 && lineLen + 1 + w.length() > maxLen) {
						b.append(lineBreak);
						lineLen = 0;
					} else {
						b.append(' ');
						lineLen++;
					}
				}
				b.append(w);
				lineLen += w.length();
			}
		}
		return b.toString();
	}

	/**
	 * Setzt den Text; zu lange Texte werden auf maxLen Zeichen mit "..." gekürzt, der volle Text
	 * steht dann im Tooltip.
	 */
	public static void setTextWithEllipse(JLabel label, String s, int maxLen) {
		String raw = s == null ? "" : getRawText(s, true);
		if (raw.length() > maxLen && maxLen > 3) {
			label.setText(raw.substring(0, maxLen - 3) + "...");
			label.setToolTipText(raw);
		} else {
			label.setText(raw);
			label.setToolTipText(null);
		}
	}

	// ------------------------------------------------------------------ Komponentengruppen

	/**
	 * Zeigt oder verbirgt alle Komponenten des Containers.
	 */
	public static void setVisible4ContainerComponents(Container c, boolean visible) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++)
			comps[i].setVisible(visible);
	}

	/**
	 * (De-)Aktiviert alle Komponenten des Containers, auch verschachtelte.
	 */
	public static void setEnabled4ContainerComponents(Container c, boolean enabled) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			comps[i].setEnabled(enabled);
			if (comps[i] instanceof Container)
				setEnabled4ContainerComponents((Container) comps[i], enabled);
		}
	}

	/**
	 * (De-)Aktiviert alle Komponenten der Liste.
	 */
	public static void setEnabled4ListComponents(List components, boolean enabled) {
		for (Iterator it = components.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Component)
				((Component) o).setEnabled(enabled);
		}
	}

	/**
	 * Zeigt oder verbirgt alle Komponenten der Liste.
	 */
	public static void setVisible4ListComponents(List components, boolean visible) {
		for (Iterator it = components.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Component)
				((Component) o).setVisible(visible);
		}
	}

	// ------------------------------------------------------------------ Anzeigefelder

	/**
	 * Zeigt Nummer und Name der Instruktion im Feld, den Text im Tooltip; null leert das Feld.
	 */
	public static void updateInstructionField(JTextField field, Instruction ins) {
		if (ins == null) {
			field.setText("");
			field.setToolTipText(null);
		} else {
			field.setText(ins.dbInstructionNo + ": " + (ins.dbInstructionName != null ? ins.dbInstructionName : ""));
			String raw = getRawText(ins.dbInstructionText);
			field.setToolTipText(raw == null || raw.length() == 0 ? null : toHtmlLabel(ins.dbInstructionText));
		}
		field.setCaretPosition(0);
	}

	/**
	 * Zeigt Nummer und Name der Antwortskala im Feld und ihre Stufen im Tooltip; null leert das Feld.
	 * Der Knopf zum Bearbeiten ist nur mit einer Skala aktiv.
	 */
	public static void updateAnswerScaleField(JTextField field, AnswerScale scale, PersisterFactory pf,
			JButton editButton) {
		if (scale == null) {
			field.setText("");
			field.setToolTipText(null);
		} else {
			field.setText(scale.dbScaleNo + ": " + (scale.dbScaleName != null ? scale.dbScaleName : ""));
			StringBuilder tip = new StringBuilder();
			if (pf != null) {
				List<AnswerScalePoint> points = pf.getAnswerScalePoints(scale);
				for (Iterator<AnswerScalePoint> it = points.iterator(); it.hasNext();) {
					AnswerScalePoint p = it.next();
					if (tip.length() > 0)
						tip.append("\n");
					tip.append(SQLString.double2String(p.dbScaleValue)).append(" - ")
						.append(p.dbAnswerText != null ? p.dbAnswerText : "");
				}
			}
			field.setToolTipText(tip.length() > 0 ? toHtmlLabel(tip.toString()) : null);
		}
		field.setCaretPosition(0);
		if (editButton != null)
			editButton.setEnabled(scale != null);
	}

	// ------------------------------------------------------------------ label-artige Textfelder

	/**
	 * Textfeld, das wie ein JLabel aussieht, aber umbricht und Komponenten aufnehmen kann.
	 */
	public static MyTextPane createTextPaneSimilar2JLabel() {
		return new MyTextPane();
	}

	/**
	 * Zentriert alle Absätze des Textfeldes.
	 */
	public static void centerTextInTextPane(JTextPane pane) {
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setAlignment(a, StyleConstants.ALIGN_CENTER);
		StyledDocument doc = pane.getStyledDocument();
		doc.setParagraphAttributes(0, doc.getLength() + 1, a, false);
	}
}
