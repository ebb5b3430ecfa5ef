package testtree;

import persister.PersisterFactory;

/**
 * Einfache Entscheidung unter einem Frageknoten (oder ParallelAnswerNode): der Zweig wird
 * betreten, wenn eine Antwort auf die Frage im Bereich scaleMin..scaleMax (beide einschließlich)
 * liegt (vgl. MenuHelper.getChildNodeForScalePoint).
 */
public class SimpleDecisionNode extends DecisionNode {

	public double scaleMin;
	public double scaleMax;

	public SimpleDecisionNode() {
		super();
	}

	public SimpleDecisionNode(PersisterFactory pf, String name) {
		super(pf, name);
	}

	/**
	 * Frage, deren Antwort entscheidet: der übergeordnete Frageknoten, bei einer Parallelantwort
	 * dessen übergeordnete Frage.
	 */
	public QuestionNode getDecidingQuestionNode() {
		javax.swing.tree.TreeNode p = getParent();
		if (p instanceof ParallelAnswerNode)
			p = p.getParent();
		if (p instanceof QuestionNode)
			return (QuestionNode) p;
		return null;
	}

	public boolean isInRange(double value) {
		return scaleMin <= value && value <= scaleMax;
	}

	public boolean isConditionFulfilled() {
		double[] values = getAnsweredValues(getDecidingQuestionNode());
		if (values == null)
			return false;
		for (int i = 0; i < values.length; i++) {
			if (isInRange(values[i]))
				return true;
		}
		return false;
	}

	protected void refreshMapFromAttributes() {
		attributeMap.put("scaleMin", Double.valueOf(scaleMin));
		attributeMap.put("scaleMax", Double.valueOf(scaleMax));
	}

	protected void refreshAttributesFromMap() {
		scaleMin = getDoubleAttribute("scaleMin", 0);
		scaleMax = getDoubleAttribute("scaleMax", 0);
	}

	public String getToolTipText() {
		return name + " [" + util.SQLString.double2String(scaleMin) + " .. "
				+ util.SQLString.double2String(scaleMax) + "]";
	}
}
