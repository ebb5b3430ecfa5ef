/*
 * Builds fixtures for tests against an in-memory Derby database. Each TestDb opens its own
 * database and persister factory, and newTest stores the records that tree and question build on.
 * The session method replays answers into a stored session, so callers create the test with
 * newTest and the question nodes with question before calling it.
 */
package ralritix;

import entity.Answer;
import entity.AnswerScale;
import entity.AnswerScalePoint;
import entity.Item;
import entity.MultipleAnswers;
import entity.Test;
import entity.TestSession;
import entity.TreeNode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import persister.AnswerStore;
import persister.PersisterFactory;

import testtree.QuestionNode;
import testtree.TestNode;
import testtree.TreeFactory;

import util.DBConnection;

/**
 * Testhilfe: eine leere Derby-Datenbank im Speicher und ein Beispieltest, angelegt wie im Designer
 * (Test mit Wurzelknoten, Skala 1..3, Items 1..3, Frageknoten über BaseNode.newQuestionNode).
 */
public class TestDb {

	/**
	 * Shared by all instances and raised once per construction, so each TestDb gets its own
	 * database name (tb1, tb2, …) and tests do not share data.
	 */
	private static int count;

	public final String url = "jdbc:derby:memory:tb" + (++count);
	public final Connection conn;
	public final PersisterFactory pf;

	public TestDb() throws SQLException {
		// The create=true attribute makes Derby create the in-memory database on this first
		// connect.
		conn = DriverManager.getConnection(url + ";create=true");
		pf = DBConnection.createPersisterFactory(conn);
	}

	/** Test und Wurzelknoten, wie TestDesigner.design sie für einen neuen Test speichert. */
	public Test newTest(String name) {
		Test test = new Test();
		test.dbTestName = name;
		test.dbEvaluationHeader = "KOPF";
		test.dbEvaluationFooter = "FUSS";
		// Saved before the node, scale and items because they copy test.dbId as their test
		// reference.
		pf.getTestPersister().update(test);
		TreeNode root = new TreeNode(pf, test);
		root.dbNodeName = name;
		root.dbNodeOrder = 1;
		root.dbNodeType = "TestNode";
		root.dbTestId = test.dbId;
		pf.getTreeNodePersister().update(root);
		AnswerScale scale = new AnswerScale();
		scale.dbTestId = test.dbId;
		scale.dbScaleNo = 1;
		scale.dbScaleName = "Dreier";
		pf.getAnswerScalePersister().update(scale);
		for (int i = 1; i <= 3; i++) {
			AnswerScalePoint p = new AnswerScalePoint(test);
			p.dbScaleNo = 1;
			p.dbAnswerNo = i;
			p.dbScaleValue = i;
			p.dbAnswerText = "Stufe" + i;
			pf.getAnswerScalePointPersister().update(p);
		}
		for (int i = 1; i <= 3; i++) {
			Item item = new Item();
			item.dbTestId = test.dbId;
			item.dbItemNo = i;
			item.dbItemName = "Item" + i;
			item.dbItemQuestion = "Frage" + i;
			item.dbAnswerScaleNo = 1;
			item.dbAnswerMode = "AR";
			pf.getItemPersister().update(item);
		}
		return test;
	}

	public TestNode tree(Test test) {
		return new TreeFactory(pf).createTestTree(test);
	}

	public QuestionNode question(TestNode parentTree, testtree.BaseNode parent, Test test, long itemNo) {
		return parent.newQuestionNode(pf.getItem(test, itemNo), pf);
	}

	/** Speichert eine Sitzung mit je einer Antwort (Skalenwert) pro Frageknoten. */
	public TestSession session(Test test, boolean completed, Object... nodesAndValues) throws SQLException {
		TestProperties tp = new TestProperties();
		tp.persisterFactory = pf;
		tp.test = test;
		tp.testTree = tree(test);
		tp.testsession = new TestSession(tp);
		tp.answerStore = new AnswerStore(tp, false);
		// Arguments alternate between a node and a number: (q1, 2, q3, 1) stores value 2 for q1
		// and 1 for q3, and an odd count fails at index i + 1.
		for (int i = 0; i < nodesAndValues.length; i += 2) {
			// Caller nodes belong to another tree instance, so the matching node in tp.testTree is
			// found by its tree-node number.
			QuestionNode n = (QuestionNode) tp.testTree.findNodeByNumber(((QuestionNode) nodesAndValues[i]).getTreeNode().dbTreeNodeNo);
			MultipleAnswers ma = new MultipleAnswers(n);
			ma.answers = new Answer[] {new Answer(n, 0, ((Number) nodesAndValues[i + 1]).doubleValue(), null)};
			tp.answerStore.setAnswer(ma);
		}
		tp.answerStore.saveToDB(completed);
		return tp.testsession;
	}
}
