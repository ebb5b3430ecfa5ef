package persister;

import java.util.ArrayList;
import java.util.List;

import ralritix.TestProperties;
import testtree.QuestionNode;

import entity.Answer;
import entity.Item;
import entity.MultipleAnswers;
import entity.Person;
import entity.TestSession;

/**
 * Persister der Antworten (Tabelle t_answer), auch für die Antwortübernahme aus
 * einer früheren Durchführung oder aus einem anderen Test.
 */
public class AnswerPersister extends BasePersister<Answer> {

	public AnswerPersister(PersisterFactory pf) {
		super(pf, Answer.class, "t_answer");
	}

	/**
	 * Antworten der Sitzung in Id-Reihenfolge; leer für eine noch nicht gespeicherte Sitzung.
	 */
	public List<Answer> retrieveAllOfTestsession(TestSession ts) {
		if (ts.dbId == 0) {
			return new ArrayList<Answer>();
		}
		return select("testsessionid = ?", "Id", Long.valueOf(ts.dbId));
	}

	public void deleteAllOfTestsession(TestSession ts) {
		execute("DELETE FROM t_answer WHERE testsessionid = ?", Long.valueOf(ts.dbId));
	}

	/**
	 * Die Antworten auf denselben Knoten aus der jüngsten anderen Sitzung dieses Tests
	 * mit demselben Probanden und Gegenstand; null, wenn es keine gibt.
	 */
	public MultipleAnswers retrieveAnswerFromPreviousPerformance(TestProperties tp, QuestionNode node) {
		TestSession ts = new TestSession(tp);
		long currentSessionId = tp.testsession == null ? 0 : tp.testsession.dbId;
		List<Answer> answers = select(
				"testid = ? AND treenodepath = ? AND testsessionid IN"
				+ " (SELECT Id FROM t_testsession WHERE testid = ? AND probandid = ? AND topicid = ? AND Id <> ?)",
				"testsessionid DESC, Id",
				Long.valueOf(ts.dbTestId), node.getPathAsNodeNumberString(),
				Long.valueOf(ts.dbTestId), Long.valueOf(ts.dbProbandId), Long.valueOf(ts.dbTopicId), Long.valueOf(currentSessionId));
		return toMultipleAnswers(node, answers);
	}

	/**
	 * Die Antworten auf das gleichnamige Item aus der jüngsten Sitzung des Tests, der
	 * im Item als Quelle (dbAnswerSustainFromTest, Testname) eingetragen ist, mit einem
	 * Probanden gleichen Namens; null, wenn es keine gibt.
	 */
	public MultipleAnswers retrieveAnswerFromOtherTest(TestProperties tp, QuestionNode node) {
		Item item = node.getItem();
		if (item == null || item.dbAnswerSustainFromTest == null || item.dbAnswerSustainFromTest.trim().length() == 0
				|| tp.proband == null) {
			return null;
		}
		List<Answer> answers = select(
				"testid IN (SELECT Id FROM t_test WHERE testname = ?)"
				+ " AND itemno IN (SELECT i.itemno FROM t_item i WHERE i.testid = t_answer.testid AND i.itemname = ?)"
				+ " AND testsessionid IN (SELECT s.Id FROM t_testsession s, t_person p"
				+ " WHERE s.testid = t_answer.testid AND s.probandid = p.Id AND p.name = ? AND p.role = ?)",
				"testsessionid DESC, Id",
				item.dbAnswerSustainFromTest, item.dbItemName, tp.proband.dbName, Person.PROBAND);
		return toMultipleAnswers(node, answers);
	}

	/**
	 * Antworten der ersten (jüngsten) Sitzung der Liste als Kopien für den Knoten.
	 */
	private MultipleAnswers toMultipleAnswers(QuestionNode node, List<Answer> answers) {
		if (answers.isEmpty()) {
			return null;
		}
		long sessionId = answers.get(0).dbTestSessionId;
		List<Answer> copies = new ArrayList<Answer>();
		for (Answer a : answers) {
			if (a.dbTestSessionId == sessionId) {
				copies.add(new Answer(node, 0, a.dbAnswerScaleValue, a.dbFreeComment));
			}
		}
		MultipleAnswers ma = new MultipleAnswers(node);
		ma.answers = copies.toArray(new Answer[copies.size()]);
		return ma;
	}
}
