/*
 * Shows and edits a complex decision node: the inherited title and name rows plus one condition
 * field with a hint below it. The base class fills the name and calls updateNodeView, which copies
 * the node's condition string into the field. On save, updateNodeEntity writes the trimmed text
 * back to the node, e.g. " 3:1-2;5:4 " becomes "3:1-2;5:4", before the base class refreshes the
 * node's tree-node row.
 */
package screen.parts.editpanels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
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

	JPanel fieldPanel = new JPanel();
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
		// This is set last because the subclass fields did not exist yet while the super
		// constructor loaded the entity, and this call triggers the first updateView. It is also
		// reached when jbInit failed, since that exception is only printed.
		setInitComplete(true);
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		conditionLabel.setText("Bedingung:");
		conditionLabel.setLabelFor(conditionField);
		conditionField.setName("conditionField");
		conditionHintLabel.setText("<html>Teilbedingungen durch ; getrennt, jede als ItemNr:Min-Max oder ItemNr:Wert,<br>"
				+ "z.B. 3:1-2;5:4 (Grenzen einschlie\u00dflich). Eine leere Bedingung ist immer erf\u00fcllt.</html>");
		addTitleAndNameRows(fieldPanel, "Komplexe Entscheidung: der Zweig wird durchlaufen, wenn alle Teilbedingungen erf\u00fcllt sind.", 2);
		// Rows 0 and 1 hold the title and name from addTitleAndNameRows, so the condition starts
		// at row 2 and its hint sits below the field in column 1.
		fieldPanel.add(conditionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(conditionField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(conditionHintLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 3, 5), 0, 0));
		add(fieldPanel, BorderLayout.NORTH);
	}

	@Override
	protected void updateNodeView(BaseNode node) {
		conditionField.setText(((ComplexDecisionNode) node).condition);
	}

	@Override
	protected void updateNodeEntity(BaseNode node) {
		((ComplexDecisionNode) node).condition = conditionField.getText().trim();
	}
}
