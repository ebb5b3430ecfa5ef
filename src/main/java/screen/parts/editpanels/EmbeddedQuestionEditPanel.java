/*
 * Edits a node with embedded questions: its name, an optional instruction chosen in a browse
 * dialog, and a styled text into which "{Skala}" markers are inserted. The chosen instruction
 * number is held in instructionNo between the dialog and the save. updateNodeView loads that
 * number and the text from the node and resolves the instruction for display. updateNodeEntity
 * writes both back before the base class refreshes the node's tree-node row.
 */
package screen.parts.editpanels;

import entity.Instruction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import screen.dialogs.SelectionDialog;
import screen.frames.RootFrame;
import screen.parts.browser.InstructionBrowsePanel;

import testtree.BaseNode;
import testtree.EmbeddedScaleQuestionNode;

import util.SwingUtil;

/**
 * Panel eines Knotens mit eingebetteten Fragen ({@link EmbeddedScaleQuestionNode}): Name,
 * Instruktion und der Text, in den die Skalen der enthaltenen Fragen an den Stellen "{Skala}"
 * eingebettet werden. Gespeichert wird über die TreeNode-Zeile des Knotens.
 */
public class EmbeddedQuestionEditPanel extends NodeEditPanel {

	JPanel fieldPanel = new JPanel();
	JLabel instructionLabel = new JLabel();
	JTextField instructionField = new JTextField();
	JButton instructionSelectButton = new JButton();
	JLabel instructionTextLabel = new JLabel();
	JScrollPane instructionTextScrollPane = new JScrollPane();
	JTextPane instructionTextField = new JTextPane();
	JButton scaleButton = new JButton();
	/**
	 * Nummer der gewählten Instruktion (0 = keine); bis zum Speichern nur hier.
	 */
	private long instructionNo;

	public EmbeddedQuestionEditPanel(RootFrame rootFrame, EmbeddedScaleQuestionNode node) {
		super(rootFrame, node);
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// This is set last so the first updateView, which sets instructionNo and fills the text
		// pane, runs only after every subclass field exists.
		setInitComplete(true);
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		instructionLabel.setText("Instruktion:");
		instructionLabel.setLabelFor(instructionField);
		instructionField.setName("instructionField");
		// The field is read-only, so the instruction changes only through the select button, which
		// updates this field and instructionNo together.
		instructionField.setEditable(false);
		instructionSelectButton.setText("W\u00e4hlen...");
		instructionSelectButton.setName("instructionSelectButton");
		instructionSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				instructionSelectButton_actionPerformed();
			}
		});
		instructionTextLabel.setText("Text:");
		instructionTextLabel.setLabelFor(instructionTextField);
		instructionTextField.setName("instructionTextField");
		instructionTextScrollPane.setPreferredSize(new Dimension(300, 150));
		instructionTextScrollPane.getViewport().add(instructionTextField, null);
		scaleButton.setText("{Skala}");
		scaleButton.setName("scaleButton");
		scaleButton.setToolTipText("Eingebettete Skala einf\u00fcgen");
		scaleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Inserts the literal marker at the caret instead of replacing the pane's text.
				SwingUtil.insertTextAtCaretPosition(instructionTextField, "{Skala}");
			}
		});
		// Three columns are needed because the select button and the {Skala} button occupy column
		// 2, so the name field spans columns 1 and 2.
		addTitleAndNameRows(fieldPanel, "<html>Eingebettete Fragen: die Skalen der enthaltenen Fragen werden der Reihe nach<br>"
				+ "an den Stellen {Skala} in den Text eingebettet. Ist eine Instruktion gew\u00e4hlt,<br>"
				+ "wird deren Text verwendet, sonst der eigene Text.</html>", 3);
		fieldPanel.add(instructionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(instructionField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(instructionSelectButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(instructionTextLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		// Weight 1.0 in both directions with fill BOTH gives the text area the spare space.
		// Together with adding fieldPanel at CENTER instead of NORTH, this lets the text grow with
		// the panel.
		fieldPanel.add(instructionTextScrollPane, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(scaleButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		add(fieldPanel, BorderLayout.CENTER);
	}

	@Override
	protected void updateNodeView(BaseNode n) {
		EmbeddedScaleQuestionNode node = (EmbeddedScaleQuestionNode) n;
		instructionNo = node.instructionNo;
		Instruction ins = null;
		// Number 0 means no instruction and skips the lookup, which also needs the root frame for
		// the current test. Otherwise ins stays null, and the field is updated from null.
		if (instructionNo != 0 && getRootFrame() != null) {
			ins = getPersisterFactory().getInstruction(getRootFrame().getTest(), instructionNo);
		}
		SwingUtil.updateInstructionField(instructionField, ins);
		SwingUtil.setStyledText(instructionTextField, node.instructionText);
	}

	@Override
	protected void updateNodeEntity(BaseNode n) {
		EmbeddedScaleQuestionNode node = (EmbeddedScaleQuestionNode) n;
		node.instructionNo = instructionNo;
		// The node's own text is stored even when an instruction is chosen, so it is still on the
		// node if the instruction is later set back to 0.
		node.instructionText = SwingUtil.getStyledText(instructionTextField);
	}

	/**
	 * Abbruch lässt die bisherige Instruktion stehen; Bestätigen ohne Wahl entfernt sie (0).
	 */
	void instructionSelectButton_actionPerformed() {
		InstructionBrowsePanel ipanel = new InstructionBrowsePanel(getRootFrame(), instructionNo);
		SelectionDialog f = new SelectionDialog(getRootFrame(), ipanel, "Instruktion w\u00e4hlen");
		// The selection is read before the cancel check but applied only when the dialog was not
		// canceled. The change stays in instructionNo until updateNodeEntity runs on save.
		Instruction ins = (Instruction) f.getSelectedEntity();
		if (!f.isCanceled()) {
			instructionNo = ins != null ? ins.dbInstructionNo : 0;
			SwingUtil.updateInstructionField(instructionField, ins);
		}
	}
}
