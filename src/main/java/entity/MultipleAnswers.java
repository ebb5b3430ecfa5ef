package entity;

import testtree.QuestionNode;

/**
 * Alle Antworten, die eine Person in einer Testsitzung zu einem Frageknoten gegeben hat.
 * Bei Mehrfachantworten enthält {@code answers} mehrere Einträge, sonst genau einen.
 */
public class MultipleAnswers {
	/**
	 * Der beantwortete Frageknoten; kann null sein, wenn die Antworten ohne Testbaum geladen wurden.
	 */
	public QuestionNode node;
	/**
	 * Die Antworten zu diesem Knoten; null, solange noch nichts gesetzt ist.
	 */
	public Answer[] answers;

	public MultipleAnswers() {
	}

	public MultipleAnswers(QuestionNode node) {
		this.node = node;
	}
}
