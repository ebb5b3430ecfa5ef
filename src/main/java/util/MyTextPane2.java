package util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Darstellung eines Knotens: stapelt die hinzugefügten Komponenten (Instruktion, Frage,
 * Antwortskala, Kommentar, Hinweise) in Einfügereihenfolge untereinander, jede über die volle
 * Breite. In einem JScrollPane folgt die Breite dem Sichtbereich, so dass Texte umbrechen.
 */
public class MyTextPane2 extends JPanel implements Scrollable {

	/** Komponente, die beim Anzeigen den Fokus erhalten soll, oder null */
	public JComponent focusComponent;

	public MyTextPane2() {
		super(new GridBagLayout());
	}

	/**
	 * Ohne eigene Constraints kommt jede Komponente in eine neue Zeile über die volle Breite.
	 */
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (constraints == null) {
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(3, 5, 3, 5);
			constraints = gbc;
		}
		super.addImpl(comp, constraints, index);
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return Math.max(16, orientation == javax.swing.SwingConstants.VERTICAL
			? visibleRect.height - 16 : visibleRect.width - 16);
	}

	/** Die Breite folgt immer dem Sichtbereich. */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
