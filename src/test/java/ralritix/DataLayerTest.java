/*
 * Exercises the persistence layer against a fresh database from TestDb. It covers table creation,
 * storing a test with its instruction, subtest, items and decision tree, and reading all of it
 * back through a second PersisterFactory. It also checks the SQL insert lists of an entity,
 * loading answers through AnswerStore, export followed by import, and deletion. Each test builds
 * its own TestDb, so tests share no state. Items 1 to 3, with their answer scales, come from
 * TestDb.newTest.
 */
package ralritix;

import static org.junit.Assert.*;

import entity.Instruction;
import entity.Item;
import entity.MultipleAnswers;
import entity.Subtest;
import entity.Test;
import entity.TestSession;

import java.io.File;
import java.sql.ResultSet;
import java.util.List;

import persister.AnswerStore;
import persister.PersisterFactory;

import testtree.QuestionNode;
import testtree.SimpleDecisionNode;
import testtree.TestNode;

import util.DBConnection;

/** Datenschicht auf einer leeren Derby-Datenbank. */
public class DataLayerTest {

	@org.junit.Test
	public void emptyDatabaseGetsTablesAndTestIsStoredAndReadBack() throws Exception {
		// The metadata lookup checks that opening the empty database created T_TREENODE. Derby
		// stores unquoted identifiers in upper case, so the name is given that way.
		TestDb db = new TestDb();
		try (ResultSet rs = db.conn.getMetaData().getTables(null, null, "T_TREENODE", null)) {
			assertTrue(rs.next());
		}
		// a second factory on the same database must not try to create the tables again
		DBConnection.createPersisterFactory(db.conn);

		// The test is filled through the persisters directly. Instruction and subtest both get
		// number 1, which is what getInstruction and retrieveAllOfTest are asked for later.
		Test test = db.newTest("Lager");
		Instruction ins = new Instruction();
		ins.dbTestId = test.dbId;
		ins.dbInstructionNo = 1;
		ins.dbInstructionText = "Bitte antworten";
		db.pf.getInstructionPersister().update(ins);
		Subtest st = new Subtest();
		st.dbTestId = test.dbId;
		st.dbSubtestNo = 1;
		st.dbSubtestName = "Summe";
		st.dbEvaluationRule = Subtest.RULE_SUM;
		db.pf.getSubtestPersister().update(st);
		TestNode tree = db.tree(test);
		db.question(tree, tree, test, 1);
		// The decision covers scale values 2 to 3 and becomes the root's second child, after
		// question 1. Question 2 is hung below it.
		SimpleDecisionNode d = tree.newSimpleDecisionNode(db.pf, "hoch", 2, 3);
		db.question(tree, d, test, 2);

		// Everything is read back through a new factory, so the values must come from the database
		// and not from objects held by db.pf.
		PersisterFactory pf2 = DBConnection.createPersisterFactory(db.conn);
		Test again = pf2.retrieveTest(test.dbId);
		assertEquals("Lager", again.dbTestName);
		assertEquals("Bitte antworten", pf2.getInstruction(again, 1).dbInstructionText);
		assertEquals(3, pf2.getAnswerScalePoints(pf2.getItem(again, 1)).size());
		assertEquals("Summe", pf2.getSubtestPersister().retrieveAllOfTest(again).get(0).dbSubtestName);
		// Rebuilding the tree from stored nodes must restore order and range, so child 1 is the
		// decision, its range is 2 to 3, and its child is question 2.
		TestNode tree2 = new testtree.TreeFactory(pf2).createTestTree(again);
		assertEquals(2, tree2.getChildCount());
		SimpleDecisionNode d2 = (SimpleDecisionNode) tree2.getChildAt(1);
		assertEquals(2.0, d2.scaleMin, 0);
		assertEquals(3.0, d2.scaleMax, 0);
		assertEquals("Frage2", ((QuestionNode) d2.getChildAt(0)).getItem().dbItemQuestion);
		// Item 2 sits in the tree and item 3 was never placed, so isItemUsed tells them apart.
		assertTrue(pf2.getTreeNodePersister().isItemUsed(pf2.getItem(again, 2)));
		assertFalse(pf2.getTreeNodePersister().isItemUsed(pf2.getItem(again, 3)));
	}

	/** Eine Entity, deren Id-Spalte anders heißt. */
	public static class Numbered extends entity.Entity {
		/**
		 * This is the only db-prefixed field; the assertions below show that it becomes column
		 * name with value 'x'.
		 */
		public String dbName = "x";

		/**
		 * Both overrides return Nr, so the id is written under that column.
		 */
		public String getPK() {
			return "Nr";
		}

		protected String getDbIdFieldName() {
			return "Nr";
		}
	}

	@org.junit.Test
	public void ownIdColumnNameKeepsInsertNamesAndValuesAligned() {
		// With dbId 7, the id must come first under Nr and the field second, so that each name
		// matches its value by position.
		Numbered n = new Numbered();
		n.dbId = 7;
		assertEquals("(Nr, name)", n.getInsertFieldNames().toString());
		assertEquals("(7, 'x')", n.getInsertFieldValues().toString());
	}

	@org.junit.Test
	public void answersAreSavedAndLoadedThroughAnswerStore() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Antworten");
		TestNode tree = db.tree(test);
		QuestionNode q1 = db.question(tree, tree, test, 1);
		QuestionNode q2 = db.question(tree, tree, test, 2);
		// The session is stored as completed, with value 3 for q1 and 1 for q2; both are checked
		// below.
		TestSession ts = db.session(test, true, q1, 3, q2, 1);
		assertTrue(ts.dbId > 0);
		assertTrue(db.pf.getTestSessionPersister().retrieve(ts.dbId).dbTestCompleted);

		// TestProperties is filled by hand with factory, test and session before the AnswerStore
		// is created from it.
		TestProperties tp = new TestProperties();
		tp.persisterFactory = db.pf;
		tp.test = test;
		tp.testsession = ts;
		tp.answerStore = new AnswerStore(tp, true);
		List<?> list = tp.answerStore.getAnswerList();
		assertEquals(2, list.size());
		// The tree comes from the properties, so the answer is looked up by a node of that tree
		// rather than by q1 itself.
		QuestionNode loaded = (QuestionNode) tp.getTheTestTree().getChildAt(0);
		MultipleAnswers ma = tp.answerStore.getAnswer(loaded);
		assertEquals(3.0, ma.answers[0].dbAnswerScaleValue, 0);
		assertTrue(tp.answerStore.checkItemAlreadyAnswered(loaded.getItem()));
		// Item 3 has no question node and no answer, so it counts as unanswered.
		assertFalse(tp.answerStore.checkItemAlreadyAnswered(db.pf.getItem(test, 3)));
	}

	@org.junit.Test
	public void exportedTestIsImportedAsNewTestWithSameContent() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Export");
		TestNode tree = db.tree(test);
		// The root's only child is a decision with range 1 to 1 that holds question 3; the copy's
		// tree must show both.
		db.question(tree, tree.newSimpleDecisionNode(db.pf, "d", 1, 1), test, 3);
		File f = File.createTempFile("export", ".txt");
		f.deleteOnExit();
		TestDesigner.exportTest(db.conn, test.dbId, f.getPath());
		// The copy gets the short label KURZ and the name suffix " (Kopie)", keeps the footer FUSS
		// set by newTest, and receives a new id.
		long newId = TestDesigner.importTest(db.conn, 0, f.getPath(), null, "KURZ", "SP");
		assertNotEquals(test.dbId, newId);
		Test copy = db.pf.retrieveTest(newId);
		assertEquals("Export (Kopie)", copy.dbTestName);
		assertEquals("KURZ", copy.dbTestShortLabel);
		assertEquals("FUSS", copy.dbEvaluationFooter);
		assertEquals(3, db.pf.getItemPersister().retrieveAllOfTest(copy).size());
		Item item3 = db.pf.getItem(copy, 3);
		assertEquals("Frage3", item3.dbItemQuestion);
		TestNode copyTree = db.tree(copy);
		SimpleDecisionNode d = (SimpleDecisionNode) copyTree.getChildAt(0);
		assertEquals(1.0, d.scaleMin, 0);
		assertEquals(3, ((QuestionNode) d.getChildAt(0)).getItem().dbItemNo);
		// the original is untouched
		assertEquals(3, db.pf.getItemPersister().retrieveAllOfTest(test).size());
	}

	@org.junit.Test
	public void deleteTestRemovesItAndRejectsUnknownIdOrClosedConnection() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Weg");
		// Deleting removes the test row and its items. An unknown id such as 4711 and a closed
		// connection are both reported as IllegalArgumentException.
		TestDesigner.deleteTest(db.conn, test.dbId);
		assertNull(db.pf.getTestPersister().retrieve(test.dbId));
		assertTrue(db.pf.getItemPersister().retrieveAllOfTest(test).isEmpty());
		try {
			TestDesigner.deleteTest(db.conn, 4711);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// After the close, even the valid id must fail.
		db.conn.close();
		try {
			TestDesigner.deleteTest(db.conn, test.dbId);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
