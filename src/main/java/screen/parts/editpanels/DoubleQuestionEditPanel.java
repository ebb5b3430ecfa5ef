/*
 * Shows a double-question node whose only editable field is the name. Item 1 comes from the node's
 * first child when that child is a question, and item 2 from the first question found under a
 * simple decision node among that question's children. updateNodeView resolves both questions, and
 * getItemText turns each into a "Nr - Name" string through the panel's persister factory. This
 * class has no updateNodeEntity, so saving writes back only the name through the base class.
 */
package screen.parts.editpanels;

import entity.Item;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import screen.frames.RootFrame;

import testtree.BaseNode;
import testtree.DoubleQuestionNode;
import testtree.QuestionNode;
import testtree.SimpleDecisionNode;

/**
 * Panel eines Doppelfrage-Knotens ({@link DoubleQuestionNode}): der Name ist einstellbar, die
 * beiden Items werden nur angezeigt (Item 1 ist die erste Unterfrage, Item 2 die Frage unter
 * deren Entscheidungsknoten). Gespeichert wird über die TreeNode-Zeile des Knotens. Dieselbe
 * Anzeige nutzt das Parallelantwort-Panel ({@link ParallelAnswerEditPanel}).
 */
public class DoubleQuestionEditPanel extends NodeEditPanel {

	JPanel fieldPanel = new JPanel();
	JLabel item1Label = new JLabel();
	JTextField item1Field = new JTextField();
	JLabel item2Label = new JLabel();
	JTextField item2Field = new JTextField();

	public DoubleQuestionEditPanel(RootFrame rootFrame, DoubleQuestionNode node) {
		this(rootFrame, node, "<html>Doppelfrage: die Frage von Item 1 wird am linken Rand, die von Item 2 am oberen Rand<br>"
				+ "angezeigt und beide werden gleichzeitig beantwortet.</html>");
	}

	/**
	 * Für Panels mit derselben Anzeige und eigener Titelzeile (title).
	 */
	protected DoubleQuestionEditPanel(RootFrame rootFrame, BaseNode node, String title) {
		super(rootFrame, node);
		try {
			jbInit(title);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after jbInit so the item fields exist when the base class first calls
		// updateView. A failed jbInit is only printed and still reaches this call.
		setInitComplete(true);
	}

	private void jbInit(String title) throws Exception {
		setLayout(new BorderLayout());
		item1Label.setText("Item 1:");
		item1Field.setName("item1Field");
		// Both item fields are display-only, because their text is derived from the child nodes
		// each time the view is updated.
		item1Field.setEditable(false);
		item2Label.setText("Item 2:");
		item2Field.setName("item2Field");
		item2Field.setEditable(false);
		addTitleAndNameRows(fieldPanel, title, 2);
		fieldPanel.add(item1Label, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(item1Field, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(item2Label, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(item2Field, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		add(fieldPanel, BorderLayout.NORTH);
	}

	/**
	 * Die erste Frage unter einem Entscheidungsknoten von parent, oder null.
	 */
	static QuestionNode getQuestionBelowDecisions(BaseNode parent) {
		// Children are checked in order, and for each simple decision node only its first child is
		// tested. The first match wins, so later decision branches are ignored once an earlier one
		// yields a question.
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof SimpleDecisionNode) {
				SimpleDecisionNode d = (SimpleDecisionNode) parent.getChildAt(i);
				if (d.getChildCount() > 0 && d.getChildAt(0) instanceof QuestionNode) {
					return (QuestionNode) d.getChildAt(0);
				}
			}
		}
		return null;
	}

	/**
	 * "Nr - Name" des Items einer Frage, leer ohne Frage.
	 */
	String getItemText(QuestionNode q) {
		if (q == null || getPersisterFactory() == null) {
			return "";
		}
		// The question is given the panel's factory before getItem is called. A missing question
		// or factory returns "" without a lookup, and a question without an item also gives "".
		// For example, item 7 named Age gives "7 - Age".
		q.setPersisterFactory(getPersisterFactory());
		Item item = q.getItem();
		return item != null ? item.dbItemNo + " - " + item.dbItemName : "";
	}

	@Override
	protected void updateNodeView(BaseNode node) {
		QuestionNode q1 = null;
		if (node.getChildCount() > 0 && node.getChildAt(0) instanceof QuestionNode) {
			q1 = (QuestionNode) node.getChildAt(0);
		}
		item1Field.setText(getItemText(q1));
		// Item 2 is searched only below item 1's question, so without a first question both fields
		// stay empty.
		item2Field.setText(q1 != null ? getItemText(getQuestionBelowDecisions(q1)) : "");
	}
}
