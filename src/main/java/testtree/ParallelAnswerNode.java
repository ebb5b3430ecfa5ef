package testtree;

import entity.Item;

import persister.PersisterFactory;

import testtree.answerfassades.AnswerFassade;

/**
 * Parallelantwort: hängt unter dem Frageknoten von Item 1; darunter je Skalenpunkt von Item 1
 * eine einfache Entscheidung mit dem Frageknoten von Item 2, das parallel zu Item 1 beantwortet
 * wird. Die Frage von Item 1 wird zusammen mit Item 2 als Raster dargestellt, nicht einzeln.
 */
public class ParallelAnswerNode extends MultiQuestionNode {

	public ParallelAnswerNode() {
		super();
	}

	public ParallelAnswerNode(PersisterFactory pf, String name) {
		super(pf);
		this.name = name;
	}

	protected BaseNode getParentOfCascadedDescicionNodes() {
		return this;
	}

	/**
	 * Die erste Frage ist der übergeordnete Frageknoten.
	 */
	protected BaseNode getFirstNode() {
		return (BaseNode) getParent();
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
	 * Die übergeordnete Frage wird nicht mehr selbständig dargestellt.
	 */
	public void prepareTest(ralritix.TestProperties tp) {
		super.prepareTest(tp);
		BaseNode first = getFirstNode();
		if (first instanceof QuestionNode) {
			((QuestionNode) first).setParallelAnswer(true);
			first.setDisplayable(false);
			DoubleQuestionNode.markSecondaryNodes(this);
		}
	}
}
