package screen.wizzard;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Label, das seinen Text in einer Sprechblase in der Hintergrundfarbe zeigt. Die Spitze der Blase
 * zeigt nach unten, auf das darunter liegende Wizzard-Icon.
 */
public class BalloonLabel extends JLabel {

	private static final int ARC = 16;

	private static final int TIP = 12;

	public BalloonLabel() {
		super();
		setOpaque(false);
		// Platz für Rand und Spitze der Blase
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8 + TIP, 8));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth() - 1;
		int h = getHeight() - 1 - TIP;
		if (w > 2 * ARC && h > ARC) {
			Polygon tip = new Polygon();
			tip.addPoint(w / 2 - TIP, h - 1);
			tip.addPoint(w / 2 + TIP, h - 1);
			tip.addPoint(w / 2, h + TIP);
			g2.setColor(getBackground());
			g2.fillRoundRect(0, 0, w, h, ARC, ARC);
			g2.fillPolygon(tip);
			g2.setColor(Color.GRAY);
			g2.drawRoundRect(0, 0, w, h, ARC, ARC);
			g2.drawLine(w / 2 - TIP, h, w / 2, h + TIP);
			g2.drawLine(w / 2 + TIP, h, w / 2, h + TIP);
			g2.setColor(getBackground());
			g2.drawLine(w / 2 - TIP + 1, h, w / 2 + TIP - 1, h);
		}
		g2.dispose();
		super.paintComponent(g);
	}
}
