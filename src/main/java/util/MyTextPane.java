package util;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.View;

/**
 * Nicht editierbares, durchsichtiges Textfeld, das wie ein JLabel aussieht, aber Text umbricht
 * und Komponenten (z.B. eine Antwortskala) im Text aufnehmen kann.
 * Mit setPreferredWidth wird die Breite festgelegt; die Höhe ergibt sich aus dem Umbruch.
 */
public class MyTextPane extends JTextPane {

	/** feste bevorzugte Breite, 0 = keine */
	private int preferredWidth = 0;

	public MyTextPane() {
		super();
		setEditable(false);
		setOpaque(false);
		setBorder(null);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
		setFocusable(false);
	}

	/**
	 * Legt die bevorzugte Breite fest; die bevorzugte Höhe ist die des umbrochenen Textes.
	 */
	public void setPreferredWidth(int width) {
		this.preferredWidth = width;
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		if (preferredWidth <= 0 || isPreferredSizeSet())
			return super.getPreferredSize();
		// Höhe des Textes bei der festen Breite bestimmen
		Insets in = getInsets();
		View root = getUI().getRootView(this);
		root.setSize(preferredWidth - in.left - in.right, Integer.MAX_VALUE);
		int height = (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS)) + in.top + in.bottom;
		return new Dimension(preferredWidth, height);
	}
}
