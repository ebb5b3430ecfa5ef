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
import testtree.ComplexDecisionNode;

/**
 * Panel eines komplexen Entscheidungsknotens ({@link ComplexDecisionNode}): Name und Bedingung
 * (Teilbedingungen "ItemNr:Min-Max" bzw. "ItemNr:Wert", durch ";" getrennt). Gespeichert wird über
 * die TreeNode-Zeile des Knotens.
 */
public class ComplexDecisionEditPanel extends NodeEditPanel {

	JLabel titleLabel = new JLabel();
	JPanel fieldPanel = new JPanel();
	JLabel nameLabel = new JLabel();
	JTextField nameField = new JTextField();
	JLabel conditionLabel = new JLabel();
	JTextField conditionField = new JTextField();
	JLabel conditionHintLabel = new JLabel();

	public ComplexDecisionEditPanel(RootFrame rootFrame, ComplexDecisionNode node) {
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
		titleLabel.setText("Komplexe Entscheidung: der Zweig wird durchlaufen, wenn alle Teilbedingungen erf\u00fcllt sind.");
		fieldPanel.setLayout(new GridBagLayout());
		nameLabel.setText("Name:");
		nameLabel.setLabelFor(nameField);
		nameField.setName("nameField");
		conditionLabel.setText("Bedingung:");
		conditionLabel.setLabelFor(conditionField);
		conditionField.setName("conditionField");
		conditionHintLabel.setText("<html>Teilbedingungen durch ; getrennt, jede als ItemNr:Min-Max oder ItemNr:Wert,<br>"
				+ "z.B. 3:1-2;5:4 (Grenzen einschlie\u00dflich). Eine leere Bedingung ist immer erf\u00fcllt.</html>");
		fieldPanel.add(titleLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
		fieldPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(nameField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(conditionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(conditionField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(conditionHintLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 3, 5), 0, 0));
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
		ComplexDecisionNode node = (ComplexDecisionNode) getCurrentTreeNode();
		if (node != null && nameField != null) {
			nameField.setText(node.name);
			conditionField.setText(node.condition);
		}
	}

	@Override
	protected void updateEntity() {
		ComplexDecisionNode node = (ComplexDecisionNode) getCurrentTreeNode();
		if (node != null) {
			node.name = nameField.getText();
			node.condition = conditionField.getText().trim();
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
