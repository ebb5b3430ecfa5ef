package screen.parts.editpanels;

import entity.TreeNode;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import screen.frames.RootFrame;

import testtree.BaseNode;
import testtree.PathInterruptionNode;

/**
 * Panel eines Pfadunterbrechungs-Knotens ({@link PathInterruptionNode}). Der Knoten hat außer
 * seinem Namen nichts Einstellbares; gespeichert wird über die TreeNode-Zeile des Knotens.
 */
public class PathInterruptionEditPanel extends NodeEditPanel {

	JLabel titleLabel = new JLabel();
	JPanel fieldPanel = new JPanel();
	JLabel nameLabel = new JLabel();
	JTextField nameField = new JTextField();

	public PathInterruptionEditPanel(RootFrame rootFrame, PathInterruptionNode node) {
		super(rootFrame, node);
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		retrieveEntity(node);
		setInitComplete(true);
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		titleLabel.setText("Pfadunterbrechung: hier endet der aktuelle Pfad des Testbaums.");
		fieldPanel.setLayout(new GridBagLayout());
		nameLabel.setText("Name:");
		nameLabel.setLabelFor(nameField);
		nameField.setName("nameField");
		fieldPanel.add(titleLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
		fieldPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(nameField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		add(fieldPanel, BorderLayout.NORTH);
	}

	/**
	 * Die bearbeitete Entity ist die TreeNode-Zeile des Knotens; ein null-Knoten ändert nichts.
	 */
	protected void retrieveEntity(BaseNode currentTreeNode) {
		if (currentTreeNode != null) {
			setEntity(currentTreeNode.getTreeNode());
		}
	}

	public String getNodeNameFromEntityValue() {
		return ((TreeNode) getEntity()).dbNodeName;
	}

	@Override
	protected void updateView() {
		BaseNode node = getCurrentTreeNode();
		if (node != null && nameField != null) {
			nameField.setText(node.name);
		}
	}

	@Override
	protected void updateEntity() {
		BaseNode node = getCurrentTreeNode();
		if (node != null) {
			node.name = nameField.getText();
			node.refreshTreeNodeEntity(getRootFrame().getTest());
		}
	}

	/**
	 * Speichert die TreeNode-Zeile des Knotens.
	 */
	@Override
	protected void storeEntity() {
		BaseNode node = getCurrentTreeNode();
		if (node != null && getPersisterFactory() != null) {
			getPersisterFactory().getTreeNodePersister().update(node.getTreeNode());
		}
	}
}
