/*
 * Edits the inclusive scale-value range of a simple decision node with two combo boxes filled from
 * the answer scale points of the question the node decides on. updateNodeView rebuilds the
 * scaleValues list and both combo boxes, then selects the entries holding the node's stored
 * scaleMin and scaleMax. updateNodeEntity maps the selected indices back through the same list.
 * The list and both combos must stay index-aligned, so combo index i always stands for
 * scaleValues.get(i).
 */
package screen.parts.editpanels;

import entity.AnswerScalePoint;
import entity.Item;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import screen.frames.RootFrame;

import testtree.BaseNode;
import testtree.QuestionNode;
import testtree.SimpleDecisionNode;

/**
 * Panel eines einfachen Entscheidungsknotens ({@link SimpleDecisionNode}): Name und der
 * Skalenwert-Bereich scaleMin..scaleMax (beide einschließlich), gewählt aus den Skalenpunkten der
 * übergeordneten Frage. Gespeichert wird über die TreeNode-Zeile des Knotens.
 */
public class SimpleDecisionEditPanel extends NodeEditPanel {

	JPanel fieldPanel = new JPanel();
	JLabel questionLabel = new JLabel();
	JTextField questionField = new JTextField();
	JLabel scaleMinLabel = new JLabel();
	/**
	 * Both combos hold the same entries in the same order as scaleValues.
	 */
	JComboBox scaleMinCombo = new JComboBox();
	JLabel scaleMaxLabel = new JLabel();
	JComboBox scaleMaxCombo = new JComboBox();
	/**
	 * Skalenwerte in der Reihenfolge der Einträge beider Auswahllisten.
	 */
	private List<Double> scaleValues = new ArrayList<Double>();

	/**
	 * A failure in jbInit is printed and swallowed, so construction always reaches
	 * setInitComplete(true).
	 */
	public SimpleDecisionEditPanel(RootFrame rootFrame, SimpleDecisionNode node) {
		super(rootFrame, node);
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		setInitComplete(true);
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		questionLabel.setText("Frage:");
		questionField.setName("questionField");
		questionField.setEditable(false);
		scaleMinLabel.setText("Von Skalenwert:");
		scaleMinLabel.setLabelFor(scaleMinCombo);
		scaleMinCombo.setName("scaleMinCombo");
		scaleMaxLabel.setText("Bis Skalenwert:");
		scaleMaxLabel.setLabelFor(scaleMaxCombo);
		scaleMaxCombo.setName("scaleMaxCombo");
		addTitleAndNameRows(fieldPanel, "<html>Einfache Entscheidung: der Zweig wird durchlaufen, wenn der Skalenwert der Antwort<br>"
				+ "auf die \u00fcbergeordnete Frage im gew\u00e4hlten Bereich liegt (einschlie\u00dflich der Grenzen).</html>", 2);
		// The question row and the two range rows sit at gridy 2 to 4, with labels in column 0 and
		// stretching fields in column 1.
		fieldPanel.add(questionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(questionField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(scaleMinLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(scaleMinCombo, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(scaleMaxLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(scaleMaxCombo, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		add(fieldPanel, BorderLayout.NORTH);
	}

	/**
	 * Zeigt einen Skalenwert ohne ".0", wenn er ganzzahlig ist.
	 */
	private static String formatValue(double v) {
		// Math.rint gives the nearest whole number, so equality holds only for integral values:
		// 3.0 shows as "3", 2.5 stays "2.5".
		return (v == Math.rint(v)) ? String.valueOf((long) v) : String.valueOf(v);
	}

	/**
	 * Füllt beide Auswahllisten mit den Skalenpunkten der übergeordneten Frage. Gespeicherte Werte,
	 * die kein Skalenpunkt sind, werden zusätzlich angeboten, damit nichts verloren geht.
	 */
	private void fillScaleCombos(SimpleDecisionNode node) {
		// The list and both combos are cleared together, so their indices stay aligned when the
		// view is refreshed for another node.
		scaleValues.clear();
		scaleMinCombo.removeAllItems();
		scaleMaxCombo.removeAllItems();
		questionField.setText("");
		// Without a deciding question or persister factory, the combos get only the node's own
		// stored bounds below and the question field stays empty. The question receives the
		// factory before its item is read.
		QuestionNode question = node.getDecidingQuestionNode();
		if (question != null && getPersisterFactory() != null) {
			question.setPersisterFactory(getPersisterFactory());
			Item item = question.getItem();
			if (item != null) {
				questionField.setText(item.dbItemNo + " - " + item.dbItemName);
				List points = getPersisterFactory().getAnswerScalePoints(item);
				for (Object o : points) {
					AnswerScalePoint p = (AnswerScalePoint) o;
					// A non-empty point name is preferred over the answer text, and a null text
					// leaves only the number. For example, value 2.0 named "oft" shows "2 - oft".
					String text = p.dbPointName != null && p.dbPointName.length() > 0 ? p.dbPointName : p.dbAnswerText;
					addScaleValue(p.dbScaleValue, formatValue(p.dbScaleValue) + (text != null ? " - " + text : ""));
				}
			}
		}
		// Stored bounds that are not scale points are appended so indexOf in updateNodeView finds
		// them. If scaleMin equals scaleMax, only one entry is added, because the second contains
		// check sees the first. Points 1 to 5 with a stored scaleMin of 0 give a sixth entry "0".
		if (!scaleValues.contains(node.scaleMin)) {
			addScaleValue(node.scaleMin, formatValue(node.scaleMin));
		}
		if (!scaleValues.contains(node.scaleMax)) {
			addScaleValue(node.scaleMax, formatValue(node.scaleMax));
		}
	}

	/**
	 * Appends to the list and to both combos in the same order, which keeps the three
	 * index-aligned.
	 */
	private void addScaleValue(double value, String text) {
		scaleValues.add(value);
		scaleMinCombo.addItem(text);
		scaleMaxCombo.addItem(text);
	}

	@Override
	protected void updateNodeView(BaseNode n) {
		SimpleDecisionNode node = (SimpleDecisionNode) n;
		fillScaleCombos(node);
		// indexOf cannot return -1 here, because fillScaleCombos has just added any stored bound
		// that was missing.
		scaleMinCombo.setSelectedIndex(scaleValues.indexOf(node.scaleMin));
		scaleMaxCombo.setSelectedIndex(scaleValues.indexOf(node.scaleMax));
	}

	@Override
	protected void updateNodeEntity(BaseNode n) {
		SimpleDecisionNode node = (SimpleDecisionNode) n;
		// A negative index means nothing is selected, and the stored bound is then left unchanged.
		if (scaleMinCombo.getSelectedIndex() >= 0) {
			node.scaleMin = scaleValues.get(scaleMinCombo.getSelectedIndex());
		}
		if (scaleMaxCombo.getSelectedIndex() >= 0) {
			node.scaleMax = scaleValues.get(scaleMaxCombo.getSelectedIndex());
		}
	}

	/**
	 * Ein Bereich mit Untergrenze über der Obergrenze träfe nie zu und wird abgelehnt.
	 */
	@Override
	public boolean isInputValid() {
		// The check compares scale values rather than combo indices, because appended out-of-scale
		// bounds sit at the end whatever their size. With points 1 to 5 plus an appended 0, index
		// 5 holds the smallest value.
		int min = scaleMinCombo.getSelectedIndex();
		int max = scaleMaxCombo.getSelectedIndex();
		if (min >= 0 && max >= 0 && scaleValues.get(min) > scaleValues.get(max)) {
			JOptionPane.showMessageDialog(this,
					"Der Wert 'Von Skalenwert' darf nicht gr\u00f6\u00dfer als 'Bis Skalenwert' sein.",
					"Eingabefehler", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
}
