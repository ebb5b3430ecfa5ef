/*
 * Shows the wizard's first slide, a static HTML introduction listing what the wizard sets up. It
 * reads and writes no entity data, so updateView, updateData and focusFirstComponent do nothing.
 */
package screen.wizzard;

import entity.Entity;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

public class WelcomeSlide extends Slide<Entity> {

	private JLabel welcomeLabel = null;

	/**
	 * This is the default constructor
	 */
	public WelcomeSlide() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridBagConstraints welcomeConstraints = new GridBagConstraints();
		welcomeConstraints.gridx = 0;
		welcomeConstraints.ipadx = 0;
		welcomeConstraints.ipady = 0;
		welcomeConstraints.insets = new Insets(3, 5, 3, 5);
		welcomeConstraints.fill = GridBagConstraints.BOTH;
		// Equal small weights with fill BOTH let the single label take all free space, so the text
		// wraps within the panel.
		welcomeConstraints.weightx = 0.1;
		welcomeConstraints.weighty = 0.1;
		welcomeConstraints.anchor = GridBagConstraints.CENTER;
		welcomeConstraints.gridy = 0;
		welcomeLabel = new JLabel();
		welcomeLabel
				.setText("<html>Dieser Assistent unterst\u00FCtzt Sie bei der Definition eines einfachen Tests."
						+ "<br><br>Sie k\u00F6nnen hiermit folgende ausgew\u00E4hlten Informationen festlegen:"
						+ "<ul><li>Testname und Basis-Testinformationen"
						+ "<li>Items"
						+ "<li>Antwortskalen"
						+ "</ul>"
						+ "Der dabei entstehende Test enth\u00E4lt alle von Ihnen angegebenen Items und ist voll funktionsf\u00E4hig. Sie k\u00F6nnen ihn jederzeit \u00FCber den Test-Designer nach Ihren Vorstellungen genauer anpassen."
						+ "<br><br><b>Klicken Sie auf 'Weiter &gt;', um mit der Definition zu beginnen.</b></html>");
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(643, 470));
		// The small preferred size lets layouts shrink the slide; setSize above only sets its
		// initial size.
		this.setPreferredSize(new Dimension(200, 200));
		this.add(welcomeLabel, welcomeConstraints);
	}

	@Override
	public void focusFirstComponent() {
		// do nothing
	}

	@Override
	public String getInfoText() {
		return "<html><h1>Willkommen beim Test-Assistenten</h1></html>";
	}

	@Override
	public void updateData(WizzardIterator<Entity> wizzardIterator) {
		// do nothing
	}

	@Override
	public void updateView(WizzardIterator<Entity> wizzardIterator) {
		// do nothing
	}

}
