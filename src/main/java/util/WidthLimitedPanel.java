package util;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Panel mit fester bevorzugter Breite; die bevorzugte Höhe ergibt sich aus dem Layout bei
 * dieser Breite (z.B. für die Hinweisspalte des Assistenten).
 */
public class WidthLimitedPanel extends JPanel {

	/** feste bevorzugte Breite, 0 = keine */
	private int preferredWidth = 0;

	public WidthLimitedPanel() {
		super();
	}

	public void setPreferredWidth(int width) {
		this.preferredWidth = width;
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (preferredWidth > 0)
			d.width = preferredWidth;
		return d;
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		if (preferredWidth > 0)
			d.width = preferredWidth;
		return d;
	}
}
