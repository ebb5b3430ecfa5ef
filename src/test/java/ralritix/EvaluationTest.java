/*
 * Builds one small tree in setUp and checks the static evaluation calls of TestPerformer against
 * sessions made by TestDb. In the tree, q1 and q3 sit at the root, and q2 sits under a decision
 * that q1 enters for answers 2 to 3. Three subtests use a sum rule, an average rule and a formula.
 * setUp runs before every test method, so each test starts from fresh fixtures.
 */
package ralritix;

import static org.junit.Assert.*;

import entity.Subtest;
import entity.Subtest_Stdwerte;
import entity.Test;
import entity.TestSession;

import java.util.List;

import org.junit.Before;

import testtree.QuestionNode;
import testtree.SimpleDecisionNode;
import testtree.TestNode;

/** Auswertungstexte, Entscheidungen und Subtestwerte über die öffentliche API von TestPerformer. */
public class EvaluationTest {

	private TestDb db;
	private Test test;
	private QuestionNode q1, q2, q3;
	/**
	 * Branch under q1 named "hoch" with range 2 to 3; q2 hangs under it, so q2 is reached only
	 * when q1 is answered 2 or 3.
	 */
	private SimpleDecisionNode high;

	@Before
	public void setUp() throws Exception {
		db = new TestDb();
		test = db.newTest("Auswertung");
		TestNode tree = db.tree(test);
		q1 = db.question(tree, tree, test, 1);
		high = q1.newSimpleDecisionNode(db.pf, "hoch", 2, 3);
		q2 = db.question(tree, high, test, 2);
		q3 = db.question(tree, tree, test, 3);
		// Subtest 3's formula refers to subtest 1, so all three are stored before any test
		// evaluates them.
		subtest(1, Subtest.RULE_SUM, "1-3");
		subtest(2, Subtest.RULE_AVG, "1, 2, 3");
		subtest(3, Subtest.RULE_FORMULA, "({Item(1)} - {Item(3)}) * 2 + {Subtest(1)}");
	}

	/**
	 * Stores a subtest for the shared test, using the rule string as its name as well.
	 */
	private void subtest(long no, String rule, String expression) {
		Subtest s = new Subtest();
		s.dbTestId = test.dbId;
		s.dbSubtestNo = no;
		s.dbSubtestName = rule;
		s.dbEvaluationRule = rule;
		s.dbEvaluationExpression = expression;
		db.pf.getSubtestPersister().update(s);
	}

	@org.junit.Test
	public void evaluationTextFillsTemplatesWithHeaderFooterAndFilters() throws Exception {
		// q1 = 3 enters the branch, so the session holds answers for all three questions: 3, 2 and
		// 1.
		TestSession ts = db.session(test, true, q1, 3, q2, 2, q3, 1);
		String text = TestPerformer.getEvaluationText(db.conn, ts.dbId, "TEXT", 1);
		assertTrue(text, text.startsWith("KOPF"));
		assertTrue(text, text.trim().endsWith("FUSS"));
		assertTrue(text, text.indexOf("Frage1") < text.indexOf("Frage2"));
		assertTrue(text, text.contains("Stufe3"));
		assertTrue(text, text.contains("Frage3"));
		// The extra argument 2L restricts the text to item 2; the asserts show that the header and
		// the other items are then left out.
		String only2 = TestPerformer.getEvaluationText(db.conn, ts.dbId, "TEXT", 1, 2L);
		assertTrue(only2, only2.contains("Frage2") && only2.contains("Stufe2"));
		assertFalse(only2, only2.contains("Frage1") || only2.contains("KOPF"));
		String byPath = TestPerformer.getEvaluationText(db.conn, ts.dbId, "TEXT", 1, q3.getPathAsNodeNumberString());
		assertTrue(byPath, byPath.contains("Frage3"));
		assertFalse(byPath, byPath.contains("Frage2"));
		String html = TestPerformer.getEvaluationText(db.conn, ts.dbId, "HTML", 1);
		assertTrue(html, html.contains("<html>") && html.contains("Frage1"));
	}

	@org.junit.Test
	public void evaluationTextRejectsBadArguments() throws Exception {
		TestSession ts = db.session(test, true, q1, 1);
		// Output type XML and the numbers 4 and 0 must each be rejected, while "TEXT" with number
		// 1 works in the other tests.
		String[][] bad = {{"XML", "1"}, {"TEXT", "4"}, {"TEXT", "0"}};
		for (String[] b : bad) {
			try {
				TestPerformer.getEvaluationText(db.conn, ts.dbId, b[0], Integer.parseInt(b[1]));
				fail(b[0] + b[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
		// Item number 0 and a null path are rejected by the filtering overloads too.
		try {
			TestPerformer.getEvaluationText(db.conn, ts.dbId, "TEXT", 1, 0L);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			TestPerformer.getEvaluationText(db.conn, ts.dbId, "TEXT", 1, (String) null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@org.junit.Test
	public void simpleDecisionBranchIsTakenOnlyInsideItsRange() throws Exception {
		// Value 1 lies outside 2..3, so after q1 the next stop is item 3; values 2 and 3 lead into
		// the branch and give item 2.
		for (int value = 1; value <= 3; value++) {
			TestProperties tp = new TestProperties();
			tp.persisterFactory = db.pf;
			tp.test = test;
			tp.testsession = db.session(test, false, q1, value);
			tp.answerStore = new persister.AnswerStore(tp, true);
			TestNode tree = tp.getTheTestTree();
			tree.prepareTest(tp);
			testtree.BaseNode first = tree.getFirstStopNode();
			assertEquals(1, ((QuestionNode) first).getItem().dbItemNo);
			QuestionNode next = (QuestionNode) first.getNextStopNode();
			assertEquals("Wert " + value, value == 1 ? 3 : 2, next.getItem().dbItemNo);
		}
	}

	@org.junit.Test
	public void subtestValuesAreComputedAndStoredForCompletedSessions() throws Exception {
		TestSession done = db.session(test, true, q1, 3, q2, 2, q3, 1);
		TestSession open = db.session(test, false, q1, 1);
		// With answers 3, 2 and 1, the sum rule gives 3 + 2 + 1 = 6, the average gives 6 / 3 = 2,
		// and the formula gives (3 - 1) * 2 + 6 = 10.
		assertEquals(6.0, TestPerformer.evalSpecialSubtestValue(db.conn, done.dbId, 1).doubleValue(), 1e-9);
		assertEquals(2.0, TestPerformer.evalSpecialSubtestValue(db.conn, done.dbId, 2).doubleValue(), 1e-9);
		assertEquals(10.0, TestPerformer.evalSpecialSubtestValue(db.conn, done.dbId, 3).doubleValue(), 1e-9);
		try {
			TestPerformer.evalSpecialSubtestValue(db.conn, open.dbId, 1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Passing both sessions does not throw for the open one. The stored rows show it is
		// skipped, leaving three rows, one per subtest, all for the completed session.
		TestPerformer.evalAllSubtestsForTestsessions(db.conn, done.dbId, open.dbId);
		List<Subtest_Stdwerte> rows = db.pf.getSubtest_StdwertePersister().retrieveAll();
		assertEquals(3, rows.size());
		for (Subtest_Stdwerte r : rows) {
			assertEquals(done.dbId, r.dbTestsessionId);
		}
	}

	@org.junit.Test
	public void parallelAnswerWithAnEmptyDecisionStillGivesItsPage() throws Exception {
		Test t = db.newTest("Parallel");
		TestNode tree = db.tree(t);
		QuestionNode q = db.question(tree, tree, t, 1);
		testtree.ParallelAnswerNode pan = new testtree.ParallelAnswerNode(db.pf, "parallel");
		q.addNewNode2Tree(pan);
		// The parallel node gets one decision for answer 1 holding item 2, then a second decision
		// created without a range.
		db.question(tree, pan.newSimpleDecisionNode(db.pf, "eins", 1, 1), t, 2);
		pan.newSimpleDecisionNode(db.pf);
		TestProperties tp = new TestProperties();
		tp.persisterFactory = db.pf;
		tp.test = t;
		// The session has no answers, yet the first stop is the parallel node, and it still builds
		// a panel.
		tp.testsession = db.session(t, false);
		tp.answerStore = new persister.AnswerStore(tp, false);
		tp.getTheTestTree().prepareTest(tp);
		testtree.BaseNode page = tp.getTheTestTree().getFirstStopNode();
		assertTrue(page instanceof testtree.ParallelAnswerNode);
		assertNotNull(page.getNodePanel());
	}
}
