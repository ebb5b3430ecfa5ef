/*
 * Runs the interactive parts of TestPerformer against one tree: q1 and q3 sit at the root, and q2
 * sits under a decision that q1 enters for answers 2 to 3. The TestPerformer calls block the test
 * thread until their window closes. Each test therefore first starts its clicks on a thread from
 * Gui.later, then checks the returned state and what was stored. Stored answers are read back
 * through a new AnswerStore over a freshly loaded session.
 */
package ralritix;

import static org.junit.Assert.*;

import entity.IdiosyncraticText;
import entity.Person;
import entity.Test;
import entity.TestSession;

import java.util.List;

import javax.swing.JTextField;

import org.junit.Before;

import persister.AnswerStore;

import screen.dialogs.TestCompleteState;

import testtree.QuestionNode;
import testtree.TestNode;

/** Die Abläufe der Testdurchführung über die öffentliche API von TestPerformer (auf einem Display). */
public class PerformerTest {

	private TestDb db;
	private Test test;
	private QuestionNode q1, q2, q3;

	@Before
	public void setUp() throws Exception {
		db = new TestDb();
		test = db.newTest("Durchfuehrung");
		TestNode tree = db.tree(test);
		q1 = db.question(tree, tree, test, 1);
		q2 = db.question(tree, q1.newSimpleDecisionNode(db.pf, "hoch", 2, 3), test, 2);
		q3 = db.question(tree, tree, test, 3);
	}

	/**
	 * Loads the session again from its persister, so the list reflects what performTest stored
	 * rather than the object the test holds.
	 */
	private List<?> storedAnswers(TestSession ts) {
		TestProperties tp = new TestProperties();
		tp.persisterFactory = db.pf;
		tp.test = test;
		tp.testsession = db.pf.getTestSessionPersister().retrieve(ts.dbId);
		return new AnswerStore(tp, true).getAnswerList();
	}

	@org.junit.Test(timeout = 60000)
	public void performTestRunsTheTreeAndStoresTheCompletedSession() throws Exception {
		TestSession ts = db.session(test, false);
		String[] endTitle = new String[1];
		// q1 = 3 falls into 2..3, so q2 follows and then q3, which makes three answers in all.
		Gui.later(() -> {
			Gui.click("Stufe3");
			Gui.click("nextButton");
			Gui.click("Stufe1");     // q2: the decision 2..3 is entered for 3
			Gui.click("nextButton");
			Gui.click("Stufe2");
			Gui.click("nextButton");
			javax.swing.JButton end = Gui.named(javax.swing.JButton.class, "endOkButton");
			// The title is read before OK closes the dialog, since the button is needed to find
			// its window.
			endTitle[0] = ((javax.swing.JDialog) javax.swing.SwingUtilities.getWindowAncestor(end)).getTitle();
			Gui.click("endOkButton");
		});
		assertEquals(TestCompleteState.COMPLETED, TestPerformer.performTest(db.conn, ts.dbId, 0));
		// The overload without a FeatureSet shows the end title of AMBOS_SHORT.
		assertEquals(FeatureSet.AMBOS_SHORT.getTestFinishedWindowTitle(), endTitle[0]);
		assertTrue(db.pf.getTestSessionPersister().retrieve(ts.dbId).dbTestCompleted);
		assertEquals(3, storedAnswers(ts).size());
		String text = TestPerformer.getEvaluationText(db.conn, ts.dbId, "TEXT", 1);
		assertTrue(text, text.contains("Frage2") && text.contains("Stufe1"));
		// A completed session cannot be performed a second time.
		try {
			TestPerformer.performTest(db.conn, ts.dbId, 0);
			fail("abgeschlossene Sitzung");
		} catch (IllegalArgumentException expected) {
		}
	}

	@org.junit.Test(timeout = 60000)
	public void suspendKeepsAnswersAndSkippingNeedsTheRuntimeSwitch() throws Exception {
		test.dbSuspendOfTestAllowed = true;
		db.pf.getTestPersister().update(test);
		TestSession ts = db.session(test, false);
		// The skip switch lives in a shared singleton, so the finally block turns it off again for
		// the other tests.
		TestRuntimeConfig.getInstance().setSkipQuestionsAllowed(true);
		try {
			Gui.later(() -> {
				Gui.click("nextButton");      // q1 unanswered: skipped, so the decision is not entered
				Gui.click("Stufe1");          // q3
				Gui.click("suspendButton");
			});
			assertEquals(TestCompleteState.SUSPENDED,
					TestPerformer.performTest(db.conn, "", ts.dbId, false, 0, FeatureSet.QUAMOS));
		} finally {
			TestRuntimeConfig.getInstance().setSkipQuestionsAllowed(false);
		}
		assertFalse(db.pf.getTestSessionPersister().retrieve(ts.dbId).dbTestCompleted);
		// Only the q3 answer is stored; the skipped q1 leaves none, and q2 is never reached.
		assertEquals(1, storedAnswers(ts).size());
	}

	@org.junit.Test(timeout = 60000)
	public void maxWaitTimeDoesNotAbortTheEndWindow() throws Exception {
		test.dbMaxWaitTime = 3;
		db.pf.getTestPersister().update(test);
		TestSession ts = db.session(test, false);
		// q1 = 1 is below 2, so the path is q1 and then q3, giving two stored answers. No thread
		// presses the end button, so COMPLETED is returned without the end window being clicked,
		// even with dbMaxWaitTime set to 3.
		Gui.later(() -> {
			Gui.click("Stufe1");
			Gui.click("nextButton");
			Gui.click("Stufe2");
			Gui.click("nextButton");    // end window: its countdown decides, not the max. wait time
		});
		assertEquals(TestCompleteState.COMPLETED, TestPerformer.performTest(db.conn, ts.dbId, 0));
		assertEquals(2, storedAnswers(ts).size());
	}

	@org.junit.Test(timeout = 60000)
	public void idiosyncraticTextsAreFilledAndChecked() throws Exception {
		IdiosyncraticText idio = new IdiosyncraticText();
		idio.dbTestId = test.dbId;
		idio.dbIdioNo = 1;
		idio.dbIdioName = "Hobby";
		idio.dbRole = Person.PROBAND;
		db.pf.getIdiosyncraticPersister().update(idio);
		TestSession ts = db.session(test, false);
		// The proband text is still empty, so the check fails before filling.
		assertFalse(TestPerformer.checkIdiosyncraticTextsComplete(db.conn, ts.dbId));
		Gui.later(() -> {
			JTextField f = Gui.named(JTextField.class, "idioField1");
			Gui.onEdt(() -> f.setText("Segeln"));
			Gui.click("Ok");
		});
		// The text is missing, so the dialog opens and the clicks above fill it.
		TestPerformer.fillIdiosyncraticTexts(db.conn, ts.dbId, "");
		assertTrue(TestPerformer.checkIdiosyncraticTextsComplete(db.conn, ts.dbId));
		// complete and not forced: no dialog; forced read-only: shown, not editable
		TestPerformer.fillIdiosyncraticTexts(db.conn, ts.dbId, "");
		Gui.later(() -> {
			JTextField f = Gui.named(JTextField.class, "idioField1");
			assertEquals("Segeln", f.getText());
			assertFalse(f.isEditable());
			Gui.click("Abbrechen");
		});
		// The call returns only after the thread above presses Abbrechen.
		TestPerformer.fillIdiosyncraticTexts(db.conn, ts.dbId, "R");
	}

	@org.junit.Test(timeout = 60000)
	public void interviewerTextsBelongToTheInterviewer() throws Exception {
		IdiosyncraticText idio = new IdiosyncraticText();
		idio.dbTestId = test.dbId;
		idio.dbIdioNo = 1;
		idio.dbRole = Person.INTERVIEWER;
		db.pf.getIdiosyncraticPersister().update(idio);
		test.dbEvaluationHeader = "Raum={Idio:1}";
		test.dbInterviewerDescription = "Untersucher";
		db.pf.getTestPersister().update(test);
		// Both sessions share this interviewer but have different probands, so an interviewer-role
		// text filled for one must also serve the other.
		Person inter = new Person("Max Inter", Person.INTERVIEWER, test);
		db.pf.getPersonPersister().update(inter);
		TestSession[] sessions = new TestSession[2];
		for (int i = 0; i < 2; i++) {
			Person proband = new Person("Proband" + i, Person.PROBAND, test);
			db.pf.getPersonPersister().update(proband);
			sessions[i] = db.session(test, true, q1, 1);
			sessions[i].dbInterviewerId = inter.dbId;
			sessions[i].dbProbandId = proband.dbId;
			db.pf.getTestSessionPersister().update(sessions[i]);
		}
		String[] heading = new String[1];
		Gui.later(() -> {
			heading[0] = Gui.named(javax.swing.JLabel.class, "idioHeading").getText();
			JTextField f = Gui.named(JTextField.class, "idioField1");
			Gui.onEdt(() -> f.setText("Praxisraum 3"));
			Gui.click("Ok");
		});
		TestPerformer.fillIdiosyncraticTexts(db.conn, sessions[0].dbId, "");
		// The heading ends with the interviewer description, then the interviewer and proband
		// names, joined by <br>.
		assertTrue(heading[0], heading[0].endsWith(": Untersucher<br>Interviewer: Max Inter<br>Proband: Proband0</html>"));
		// another proband with the same interviewer: the text is known and used in the protocol
		assertTrue(TestPerformer.checkIdiosyncraticTextsComplete(db.conn, sessions[1].dbId));
		// {Idio:1} in the header is replaced by the interviewer's text, giving "Raum=Praxisraum
		// 3".
		String text = TestPerformer.getEvaluationText(db.conn, sessions[1].dbId, "TEXT", 1);
		assertTrue(text, text.contains("Raum=Praxisraum 3"));
	}

	@org.junit.Test(timeout = 60000)
	public void protocolIsShownOnlyForCompletedSessionsAndValidNumbers() throws Exception {
		TestSession done = db.session(test, true, q1, 1, q3, 2);
		Gui.later(() -> {
			Gui.find(javax.swing.JTextPane.class, p -> p.getText().contains("Frage3"));
			Gui.click("Schließen");
		});
		// Protocol number 1 of the completed session shows a text pane containing item 3, which
		// the thread closes.
		TestPerformer.showProtocol(db.conn, done.dbId, 1);
		try {
			// Number 4 is rejected, and so is a protocol for an open session, even with an
			// explicit template.
			TestPerformer.showProtocol(db.conn, done.dbId, 4);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		TestSession open = db.session(test, false, q1, 1);
		try {
			TestPerformer.showProtocol(db.conn, open.dbId, "{Itemfrage}", 1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@org.junit.Test
	public void listsComeInTheFourOutputTypes() throws Exception {
		// The TEXT item list carries no markup and keeps tree order, with Frage1 before Frage2.
		String items = TestPerformer.getItemList(db.conn, test.dbId, "TEXT");
		assertTrue(items, items.indexOf("Frage1") < items.indexOf("Frage2") && items.contains("Frage3"));
		assertFalse(items, items.contains("<"));
		String html = TestPerformer.getItemList(db.conn, test.dbId, true, true, false, false, "HTML");
		assertTrue(html, html.contains("<html>") && html.contains("Dreier"));
		// HTML-BODY gives only the body: bold text and line breaks, but no enclosing html element.
		String body = TestPerformer.getNodeList(db.conn, test.dbId, "HTML-BODY");
		assertFalse(body, body.contains("<html>"));
		assertTrue(body, body.contains("hoch") && body.contains("<b>") && body.contains("<br>") && !body.contains("<bold>"));
		String paper = TestPerformer.getPaperTestList(db.conn, test.dbId, "INTERN");
		assertTrue(paper, paper.contains("Frage2") && paper.contains("Stufe3"));
		assertTrue(TestPerformer.getNodeList(db.conn, test.dbId, true, true, true, true, "TEXT").contains("Frage3"));
		try {
			// PDF is not an accepted output type.
			TestPerformer.getPaperTestList(db.conn, test.dbId, "PDF");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@org.junit.Test(timeout = 60000)
	public void mainWithoutConnectionEndsWithStatusZero() throws Exception {
		// Starts a second JVM with the same classpath so that the exit status of main can be
		// checked. stderr is merged into the output, so any stack trace would show up in the check
		// for "Exception".
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "ralritix.TestPerformer", "batch")
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("Batch-Modus wird nicht unterstützt."));
		assertFalse(out, out.contains("Exception"));
	}

	@org.junit.Test
	public void directInputPutsBackTheStoredValueOnAScaleWithoutInnerTexts() throws Exception {
		// Only scale value 1 keeps a text; all the others are blanked.
		for (entity.AnswerScalePoint p : db.pf.getAnswerScalePointPersister().retrieveAllOfTest(test)) {
			p.dbAnswerText = p.dbScaleValue == 1 ? "gar nicht" : "";
			db.pf.getAnswerScalePointPersister().update(p);
		}
		entity.Item item = db.pf.getItem(test, 3);
		item.dbAnswerMode = "DW";
		db.pf.getItemPersister().update(item);
		TestProperties tp = new TestProperties();
		tp.persisterFactory = db.pf;
		tp.test = test;
		tp.testsession = db.session(test, false, q3, 3);
		tp.answerStore = new AnswerStore(tp, true);
		tp.getTheTestTree().prepareTest(tp);
		// Root index 1 is q3, since q2 lies under q1's decision.
		QuestionNode node = (QuestionNode) tp.getTheTestTree().getChildAt(1);
		// The panel is built before the stored answer, 3, is handed to the facade, which must then
		// return 3 as the scale value.
		node.getNodePanel();
		node.getAnswerFassade().setMultipleAnswers(tp.answerStore.getAnswer(node));
		assertEquals(3.0, node.getAnswerFassade().getScaleValues()[0], 0);
	}

	@org.junit.Test
	public void itemWithoutAnswerPanelIsShownWithFreeCommentOrAnswerSustain() throws Exception {
		entity.Item item = db.pf.getItem(test, 3);
		item.dbAnswerMode = "A";
		item.dbFreeComments = true;
		db.pf.getItemPersister().update(item);
		TestProperties tp = new TestProperties();
		tp.persisterFactory = db.pf;
		tp.test = test;
		tp.testsession = db.session(test, false);
		tp.answerStore = new AnswerStore(tp, true);
		tp.getTheTestTree().prepareTest(tp);
		QuestionNode node = (QuestionNode) tp.getTheTestTree().getChildAt(1);
		// With answer mode "A", the item still gets a panel when free comments are on.
		assertNotNull(node.getNodePanel());
		item.dbFreeComments = false;
		item.dbAnswerSustain = true;
		db.pf.getItemPersister().update(item);
		// The same node must also give a panel once free comments are off and answer sustain is
		// on.
		assertNotNull(node.getNodePanel());
	}
}
