package testtree.answerfassades;

import entity.Answer;
import entity.AnswerScalePoint;
import entity.MultipleAnswers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import testtree.QuestionNode;

/**
 * Antworten einer Doppelfrage (bzw. Parallelantwort): je Skalenpunkt der ersten Frage eine Zeile
 * mit eigener Teilfassade für die zweite Frage dieser Zeile (deren Frageknoten null sein kann).
 * Eine Zeile mit Auswahl beantwortet die zweite Frage der Zeile und zugleich die erste Frage mit
 * dem Skalenwert der Zeile.
 */
public class DoubleQuestionAnswerFassade extends AnswerFassade {

	private List<AnswerScalePoint> scale1Points;
	private List<AnswerFassade> rows = new ArrayList<AnswerFassade>();

	public DoubleQuestionAnswerFassade(JPanel answerPanel, QuestionNode firstQuestionNode,
			List<AnswerScalePoint> scale1Points) {
		super(answerPanel, firstQuestionNode);
		this.scale1Points = scale1Points;
	}

	/**
	 * Fügt die Teilfassade der nächsten Zeile an (Reihenfolge der Skalenpunkte der ersten Frage).
	 */
	public void addSubAnswerFassade(AnswerFassade af) {
		rows.add(af);
	}

	private boolean isRowSelected(int i) {
		return rows.get(i).getScaleValues().length > 0;
	}

	/**
	 * Skalenwerte der ersten Frage: die Werte der Zeilen mit Auswahl.
	 */
	public double[] getScaleValues() {
		List<Double> l = new ArrayList<Double>();
		for (int i = 0; i < rows.size() && i < scale1Points.size(); i++) {
			if (isRowSelected(i))
				l.add(Double.valueOf(scale1Points.get(i).dbScaleValue));
		}
		double[] v = new double[l.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = l.get(i).doubleValue();
		return v;
	}

	/**
	 * Je beantwortetem Frageknoten ein MultipleAnswers (zweite Fragen und erste Frage); leer,
	 * wenn nichts ausgewählt ist.
	 */
	public List<MultipleAnswers> getMultipleAnswersList() {
		Map<QuestionNode, List<Answer>> byNode = new LinkedHashMap<QuestionNode, List<Answer>>();
		for (int i = 0; i < rows.size(); i++) {
			AnswerFassade row = rows.get(i);
			if (row.questionNode == null || !isRowSelected(i))
				continue;
			for (MultipleAnswers ma : row.getMultipleAnswersList()) {
				List<Answer> l = byNode.get(row.questionNode);
				if (l == null) {
					l = new ArrayList<Answer>();
					byNode.put(row.questionNode, l);
				}
				for (int j = 0; j < ma.answers.length; j++)
					l.add(ma.answers[j]);
			}
		}
		List<MultipleAnswers> result = new ArrayList<MultipleAnswers>();
		for (Map.Entry<QuestionNode, List<Answer>> e : byNode.entrySet()) {
			MultipleAnswers ma = new MultipleAnswers(e.getKey());
			ma.answers = e.getValue().toArray(new Answer[0]);
			result.add(ma);
		}
		double[] v = getScaleValues();
		if (questionNode != null && v.length > 0) {
			MultipleAnswers ma = new MultipleAnswers(questionNode);
			ma.answers = new Answer[v.length];
			for (int i = 0; i < v.length; i++)
				ma.answers[i] = new Answer(questionNode, 0L, v[i], getFreeComment());
			result.add(ma);
		}
		return result;
	}

	/**
	 * Setzt die Antworten eines zweiten Frageknotens in seine Zeile(n). Kommt der Knoten in
	 * mehreren Zeilen vor, werden nur die Zeilen gesetzt, deren Wert die gespeicherte Antwort auf
	 * die erste Frage enthält (falls bekannt).
	 */
	public boolean setMultipleAnswers(MultipleAnswers ma) {
		if (ma == null || ma.node == null || ma.answers == null)
			return false;
		if (ma.node == questionNode)
			return true; // ergibt sich aus den Zeilen
		double[] firstValues = getStoredFirstValues();
		boolean set = false;
		for (int i = 0; i < rows.size(); i++) {
			AnswerFassade row = rows.get(i);
			if (row.questionNode == null || !isSameNode(row.questionNode, ma.node))
				continue;
			if (firstValues != null && countRows(row.questionNode) > 1 && i < scale1Points.size()
					&& !contains(firstValues, scale1Points.get(i).dbScaleValue))
				continue;
			set |= row.setMultipleAnswers(ma);
		}
		return set;
	}

	private static boolean isSameNode(QuestionNode a, QuestionNode b) {
		return a == b || (a.getTreeNode() != null && b.getTreeNode() != null
				&& a.getTreeNode().dbTreeNodeNo == b.getTreeNode().dbTreeNodeNo
				&& a.getPathAsNodeNumberString().equals(b.getPathAsNodeNumberString()));
	}

	private int countRows(QuestionNode n) {
		int c = 0;
		for (AnswerFassade row : rows) {
			if (row.questionNode == n)
				c++;
		}
		return c;
	}

	private static boolean contains(double[] values, double v) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == v)
				return true;
		}
		return false;
	}

	private double[] getStoredFirstValues() {
		if (questionNode == null || questionNode.getTestProperties() == null
				|| questionNode.getTestProperties().answerStore == null)
			return null;
		MultipleAnswers ma = questionNode.getTestProperties().answerStore.getAnswer(questionNode);
		if (ma == null || ma.answers == null)
			return null;
		double[] v = new double[ma.answers.length];
		for (int i = 0; i < v.length; i++)
			v[i] = ma.answers[i].dbAnswerScaleValue;
		return v;
	}

	/**
	 * Bei Einfachantwort auf die erste Frage: eine Auswahl löscht die Auswahl der anderen Zeilen.
	 */
	public void clearMutualExclusiveSelections(Object sourceOfEvent) {
		for (AnswerFassade row : rows) {
			if (row instanceof RadioAnswerFassade) {
				if (!((RadioAnswerFassade) row).containsComponent(sourceOfEvent))
					((RadioAnswerFassade) row).clearSelection();
			} else if (row instanceof ListBoxAnswerFassade) {
				if (!((ListBoxAnswerFassade) row).containsComponent(sourceOfEvent))
					((ListBoxAnswerFassade) row).clearSelection();
			}
		}
	}
}
