package testtree;

import persister.PersisterFactory;

/**
 * Entscheidungsknoten: sein Teilbaum (Zweig) wird bei der Durchführung nur betreten, wenn seine
 * Bedingung erfüllt ist (isEnteredInPerformance).
 */
public abstract class DecisionNode extends FolderNode {

	public DecisionNode() {
		super();
	}

	public DecisionNode(PersisterFactory pf, String name) {
		super(pf, name);
	}

	/**
	 * Bedingung des Zweigs gegen die bisherigen Antworten.
	 */
	public abstract boolean isConditionFulfilled();

	public boolean isEnteredInPerformance() {
		return isConditionFulfilled();
	}

	/**
	 * Antwortwerte des Frageknotens aus dem AnswerStore der laufenden Durchführung, oder null.
	 */
	protected double[] getAnsweredValues(QuestionNode qn) {
		if (qn == null || testProperties == null || testProperties.answerStore == null)
			return null;
		entity.MultipleAnswers ma = testProperties.answerStore.getAnswer(qn);
		if (ma == null || ma.answers == null)
			return null;
		double[] v = new double[ma.answers.length];
		for (int i = 0; i < v.length; i++)
			v[i] = ma.answers[i].dbAnswerScaleValue;
		return v;
	}
}
