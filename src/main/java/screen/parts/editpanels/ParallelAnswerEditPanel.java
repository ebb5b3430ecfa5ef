package screen.parts.editpanels;

import screen.frames.RootFrame;

import testtree.BaseNode;
import testtree.ParallelAnswerNode;
import testtree.QuestionNode;

/**
 * Panel eines Parallelantwort-Knotens ({@link ParallelAnswerNode}): der Name ist einstellbar, die
 * beiden Items werden nur angezeigt (Item 1 ist die übergeordnete Frage, Item 2 die Frage unter
 * den Entscheidungsknoten dieses Knotens). Aufbau und Speichern wie beim Doppelfrage-Panel.
 */
public class ParallelAnswerEditPanel extends DoubleQuestionEditPanel {

	public ParallelAnswerEditPanel(RootFrame rootFrame, ParallelAnswerNode node) {
		super(rootFrame, node, "Parallelantwort: Item 2 wird parallel zu Item 1 beantwortet.");
	}

	@Override
	protected void updateNodeView(BaseNode node) {
		QuestionNode q1 = null;
		if (node.getParent() instanceof QuestionNode) {
			q1 = (QuestionNode) node.getParent();
		}
		item1Field.setText(getItemText(q1));
		item2Field.setText(getItemText(getQuestionBelowDecisions(node)));
	}
}
