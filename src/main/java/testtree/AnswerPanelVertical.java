/*
 * Lays out an answer area with an optional heading on top and scale point components stacked in
 * one column below it. The constructor puts a GridBagLayout panel in the centre of a BorderLayout;
 * setHeading swaps the north component, and addScalePointComponent appends rows in call order.
 * Each added component is made non-opaque so the parent background shows through.
 */
package testtree;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Antwortpanel mit optionaler Überschrift (Frage im Modus AI) und den Skalenpunkt-Schaltern
 * untereinander.
 */
public class AnswerPanelVertical extends JPanel {

	private JPanel answerPanelInside = new JPanel(new GridBagLayout());
	private JComponent heading;

	public AnswerPanelVertical() {
		super(new BorderLayout());
		setOpaque(false);
		answerPanelInside.setOpaque(false);
		add(answerPanelInside, BorderLayout.CENTER);
	}

	public void setHeading(JComponent heading) {
		// Only one heading can sit in NORTH, so the previous one is removed first; passing null
		// just clears it.
		if (this.heading != null)
			remove(this.heading);
		this.heading = heading;
		if (heading != null) {
			heading.setOpaque(false);
			add(heading, BorderLayout.NORTH);
		}
	}

	public void addScalePointComponent(JComponent c) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(1, 5, 1, 5);
		c.setOpaque(false);
		answerPanelInside.add(c, gbc);
	}

	/**
	 * Das innere Panel mit den Skalenpunkt-Schaltern.
	 */
	public JPanel getAnswerPanelInside() {
		return answerPanelInside;
	}
}
