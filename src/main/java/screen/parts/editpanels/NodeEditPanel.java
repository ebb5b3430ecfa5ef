package screen.parts.editpanels;

import entity.TreeNode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import screen.frames.RootFrame;

import testtree.BaseNode;

/**
 * Basisklasse der Edit-Panels für Testbaum-Knoten: merkt sich den Knoten und lädt dessen Entity
 * über retrieveEntity. Angezeigt wird sie, sobald die Unterklasse den Aufbau abgeschlossen hat
 * (setInitComplete). Vorgabe für die Knoten-Panels: die Entity ist die TreeNode-Zeile des Knotens
 * (gespeichert über Editor.storeEntity), das Panel zeigt Titel und Namen (addTitleAndNameRows) und
 * überträgt den Namen; die übrigen Felder der Unterklasse laufen über updateNodeView und
 * updateNodeEntity. Das Test-Panel ersetzt diese Vorgaben.
 */
public abstract class NodeEditPanel extends Editor {

	protected JTextField nameField = new JTextField();

	public NodeEditPanel(RootFrame rootFrame, BaseNode currentTreeNode) {
		super(rootFrame);
		setCurrentTreeNode(currentTreeNode);
		retrieveEntity(currentTreeNode);
	}

	/**
	 * Lädt die Entity des Knotens und setzt sie mit setEntity; ein null-Knoten lässt die Entity
	 * unverändert. Vorgabe: die TreeNode-Zeile des Knotens.
	 */
	protected void retrieveEntity(BaseNode currentTreeNode) {
		if (currentTreeNode != null) {
			setEntity(currentTreeNode.getTreeNode());
		}
	}

	/**
	 * @return der Knotenname, wie er sich aus der Entity ergibt (für die Beschriftung im Baum)
	 */
	public String getNodeNameFromEntityValue() {
		return ((TreeNode) getEntity()).dbNodeName;
	}

	/**
	 * Setzt das GridBagLayout von fieldPanel und legt darin die Titelzeile (Zeile 0) und die
	 * Namenszeile (Zeile 1, Feld "nameField") an; columns ist die Spaltenzahl des Panels, das
	 * Namensfeld reicht bis zur letzten Spalte.
	 */
	protected void addTitleAndNameRows(JPanel fieldPanel, String title, int columns) {
		JLabel titleLabel = new JLabel(title);
		JLabel nameLabel = new JLabel("Name:");
		nameLabel.setLabelFor(nameField);
		nameField.setName("nameField");
		fieldPanel.setLayout(new GridBagLayout());
		fieldPanel.add(titleLabel, new GridBagConstraints(0, 0, columns, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
		fieldPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(nameField, new GridBagConstraints(1, 1, columns - 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
	}

	/**
	 * Zeigt den Namen des Knotens und danach die übrigen Felder (updateNodeView).
	 */
	@Override
	protected void updateView() {
		BaseNode node = getCurrentTreeNode();
		if (node != null && nameField != null) {
			nameField.setText(node.name);
			updateNodeView(node);
		}
	}

	/** Füllt die übrigen Felder der Unterklasse aus dem Knoten. */
	protected void updateNodeView(BaseNode node) {
	}

	/**
	 * Überträgt Namen und übrige Felder (updateNodeEntity) in den Knoten und dann in seine
	 * TreeNode-Zeile.
	 */
	@Override
	protected void updateEntity() {
		BaseNode node = getCurrentTreeNode();
		if (node != null) {
			node.name = nameField.getText();
			updateNodeEntity(node);
			node.refreshTreeNodeEntity(getRootFrame().getTest());
		}
	}

	/** Überträgt die übrigen Felder der Unterklasse in den Knoten. */
	protected void updateNodeEntity(BaseNode node) {
	}
}
