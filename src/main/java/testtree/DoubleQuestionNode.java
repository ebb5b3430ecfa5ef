package testtree;

import entity.Item;

import persister.PersisterFactory;

import testtree.answerfassades.AnswerFassade;

/**
 * Doppelfrage: erstes Kind ist der Frageknoten von Item 1, darunter je Skalenpunkt eine einfache
 * Entscheidung mit dem Frageknoten von Item 2. Dargestellt wird ein Raster (Zeilen: Skalenpunkte
 * von Item 1, Spalten: Skalenpunkte von Item 2); der Teilbaum wird nicht einzeln durchlaufen.
 */
public class DoubleQuestionNode extends MultiQuestionNode {

	public DoubleQuestionNode() {
		super();
	}

	public DoubleQuestionNode(PersisterFactory pf, String name) {
		super(pf);
		this.name = name;
	}

	protected BaseNode getParentOfCascadedDescicionNodes() {
		return getFirstNode();
	}

	AnswerFassade createAnswerFassade() {
		BaseNode first = getFirstNode();
		if (!(first instanceof QuestionNode))
			return null;
		QuestionNode qn = (QuestionNode) first;
		Item item1 = qn.getItem();
		return createMultiQuestionAnswerPanel(item1.dbItemQuestion,
				getPersisterFactory().getAnswerScalePoints(item1), qn);
	}

	boolean traverseTest() {
		return false;
	}

	/**
	 * Markiert zusätzlich die Rollen der beteiligten Frageknoten.
	 */
	public void prepareTest(ralritix.TestProperties tp) {
		super.prepareTest(tp);
		BaseNode first = getFirstNode();
		if (first instanceof QuestionNode) {
			((QuestionNode) first).setDoubleQuestionPrimaryNode(true);
			DoubleQuestionNode.markSecondaryNodes(first);
		}
	}

	/**
	 * Markiert die Frageknoten unter den Entscheidungen von parent als zweite Frage (leere
	 * Entscheidungen werden übergangen).
	 */
	static void markSecondaryNodes(BaseNode parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			BaseNode d = (BaseNode) parent.getChildAt(i);
			if (d instanceof SimpleDecisionNode && d.getChildCount() > 0
					&& d.getChildAt(0) instanceof QuestionNode)
				((QuestionNode) d.getChildAt(0)).setDoubleQuestionSecondaryNode(true);
		}
	}
}
