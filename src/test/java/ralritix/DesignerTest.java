/*
 * Drives the designer's Swing windows on a display: the login dialog and ini file, the test
 * selection list, the wizard for a new test, and the node operations of the design frame. Each
 * result is checked against what TestDb's factory reads back. Actions aimed at modal dialogs or
 * blocking calls are queued with Gui.later before the call that blocks, and waitFor polls until
 * the tree or a table shows the change. DesignFrameAccess bundles a frame with its live tree and
 * TreePanel, so tests can select nodes and run menu entries by name. After each test every window
 * is disposed.
 */
package ralritix;

import static org.junit.Assert.*;

import entity.Item;
import entity.Test;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Assume;

import persister.PersisterFactory;

import screen.dialogs.dbLoginDialog;
import screen.parts.TreePanel;

import testtree.BaseNode;
import testtree.GotoTreeJumpNode;
import testtree.IndependentFolderNode;
import testtree.ParallelAnswerNode;
import testtree.PathInterruptionNode;
import testtree.QuestionNode;
import testtree.ReferenceNode;
import testtree.SimpleDecisionNode;
import testtree.TestEndNode;
import testtree.TestNode;
import testtree.TreeJumpNode;

/** Start und Hauptfenster des Designers auf einem Display. */
public class DesignerTest {

	/**
	 * Runs on the event thread over every window the application holds, hidden dialogs included,
	 * so a later Gui.find cannot match a component left from an earlier test.
	 */
	@After
	public void closeWindows() {
		Gui.onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/**
	 * Finds the text component by its component name and sets its text on the event thread,
	 * without sending key events.
	 */
	private static void type(String name, String text) {
		JTextComponent f = Gui.named(JTextComponent.class, name);
		Gui.onEdt(() -> f.setText(text));
	}

	@org.junit.Test(timeout = 60000)
	public void mainConnectsThroughLoginDialogAndListsTests() throws Exception {
		// The test is skipped when an ini file exists in the working directory, so that the login
		// dialog is what supplies the connection.
		Assume.assumeFalse(new File(dbLoginDialog.INI_FILE_NAME).exists());
		TestDb db = new TestDb();
		db.newTest("Alpha");
		// The clicks are queued so that main can open the login dialog first. The unknown memory
		// URL must fail before the real URL is typed.
		Gui.later(() -> {
			type("urlField", "jdbc:derby:memory:gibtesnicht");
			Gui.click("okButton");
			// A non-empty messageLabel shows that the failed connection was reported while the
			// dialog stayed open.
			Gui.find(JLabel.class, l -> "messageLabel".equals(l.getName()) && l.getText() != null && !l.getText().isEmpty());
			type("urlField", db.url);
			Gui.click("okButton");
		});
		TestDesigner.main(new String[0]);
		// Exactly one row means the test Alpha is listed; column 1 holds its name.
		JTable table = Gui.find(JTable.class, t -> t.getRowCount() == 1);
		assertTrue(String.valueOf(table.getValueAt(0, 1)).contains("Alpha"));
	}

	@org.junit.Test(timeout = 60000)
	public void newTestFromSelectionDialogIsNamedByFilterAndListed() throws Exception {
		TestDb db = new TestDb();
		db.newTest("Beta");
		// The dialog's name filter is set to Beta. Because Beta already exists, the test made by
		// newButton is named "Beta (2)", as the frame title shows.
		new screen.dialogs.TestSelectionDialog(db.pf, null);
		type("elementNameField", "Beta");
		// The wizard opened by newButton is modal, so its two steps are queued before the click.
		Gui.later(() -> {
			Gui.click("Weiter >");
			Gui.click("Fertig stellen");
		});
		Gui.click("newButton");
		JFrame frame = Gui.find(JFrame.class, f -> f.getTitle().contains("Beta (2)"));
		JTable table = Gui.named(JTable.class, "elementSelectionTable");
		waitFor(() -> table.getRowCount() == 2);
		// the new test's frame reports its renaming to the list as "Bearbeiten..." frames do
		type("elementNameField", "");
		waitFor(() -> table.getRowCount() == 2);
		// The frame's name field is found by its current text.
		JTextField name = Gui.find(JTextField.class, t -> "Beta (2)".equals(t.getText()));
		Gui.onEdt(() -> name.setText("Gamma"));
		Gui.onEdt(((screen.frames.DesignFrame) frame)::save);
		waitFor(() -> "Gamma".equals(table.getValueAt(1, 1)));
	}

	@org.junit.Test
	public void iniFileGivesConnectionAndBrokenIniGivesNull() throws Exception {
		// The ini file is written in the working directory and deleted in finally. The test is
		// skipped when the file already exists, so an existing file is never overwritten.
		File ini = new File(dbLoginDialog.INI_FILE_NAME);
		Assume.assumeFalse(ini.exists());
		TestDb db = new TestDb();
		try {
			try (FileWriter w = new FileWriter(ini)) {
				w.write("url=" + db.url + "\n");
			}
			// A reachable URL yields a factory whose persisters work. A memory URL of a database
			// that was never created yields null instead.
			PersisterFactory pf = dbLoginDialog.establishConnectionFromIniFile();
			assertNotNull(pf);
			assertNotNull(pf.getTestPersister().retrieveAll());
			try (FileWriter w = new FileWriter(ini)) {
				w.write("url=jdbc:derby:memory:fehlt\n");
			}
			assertNull(dbLoginDialog.establishConnectionFromIniFile());
		} finally {
			ini.delete();
		}
	}

	@org.junit.Test(timeout = 60000)
	public void designWithUnknownIdStoresNewTestRunsWizardAndOpensFrame() throws Exception {
		TestDb db = new TestDb();
		db.newTest("Neuer Test");
		// These wizard steps are queued: two pages are passed, item Schlaf is entered with a new
		// scale JaNein whose two answers are separated by a newline, and the wizard is finished.
		Gui.later(() -> {
			Gui.click("Weiter >");
			Gui.click("Weiter >");
			type("itemName", "Schlaf");
			type("itemQuestion", "Wie schlafen Sie?");
			type("newScaleName", "JaNein");
			type("newScaleAnswers", "Ja\nNein");
			Gui.click("Weiter >");
			Gui.click("Weiter >");
			Gui.click("Fertig stellen");
		});
		// Id 377 is unknown, so design stores a new test under that id. Its name "Neuer Test (2)"
		// follows from the existing test "Neuer Test".
		JFrame frame = TestDesigner.design(db.conn, "", 377, new FeatureSet(FeatureSet.FeatureSetType.AMBOS_FULL));
		assertTrue(frame.isShowing());
		Test created = db.pf.getTestPersister().retrieve(377);
		assertEquals("Neuer Test (2)", created.dbTestName);
		List<Item> items = db.pf.getItemPersister().retrieveAllOfTest(created);
		assertEquals("Wie schlafen Sie?", items.get(0).dbItemQuestion);
		assertEquals(2, db.pf.getAnswerScalePoints(items.get(0)).size());
		// The wizard's item ends up as the only root child of the stored tree.
		assertEquals(1, db.tree(created).getChildCount());
	}

	@org.junit.Test(timeout = 60000)
	public void designOpensStoredTreeAndRejectsClosedConnection() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Offen");
		TestNode tree = db.tree(test);
		db.question(tree, tree, test, 2);
		// The frame's tree holds the stored question 2 as its only child.
		DesignFrameAccess f = open(db, test);
		assertEquals(1, f.tree.getChildCount());
		assertEquals(2, ((QuestionNode) f.tree.getChildAt(0)).getItem().dbItemNo);
		// Once the connection is closed, design must throw IllegalArgumentException.
		db.conn.close();
		try {
			TestDesigner.design(db.conn, test.dbId);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** Das Designfenster mit seinem Baum. */
	static class DesignFrameAccess {
		/**
		 * frame comes from TestDesigner.design, tree is the DesignFrame's own TestNode, and panel
		 * is its TreePanel. Tests therefore see the same node objects the frame changes.
		 */
		JFrame frame;
		TestNode tree;
		TreePanel panel;

		/**
		 * Sets the selection on the event thread. Several nodes form a multi-selection, which
		 * delete and the move commands act on.
		 */
		void select(BaseNode... nodes) {
			Gui.onEdt(() -> panel.setSelectedNodes(Arrays.asList(nodes)));
		}

		/**
		 * Runs the frame's menu entry that has this component name.
		 */
		void menu(String name) {
			Gui.menu(frame, name);
		}
	}

	static DesignFrameAccess open(TestDb db, Test test) throws Exception {
		DesignFrameAccess a = new DesignFrameAccess();
		// Opens the frame with the STANDALONE_FULL feature set and takes the tree from the
		// DesignFrame itself.
		a.frame = TestDesigner.design(db.conn, "", test.dbId, new FeatureSet(FeatureSet.FeatureSetType.STANDALONE_FULL));
		a.tree = ((screen.frames.DesignFrame) a.frame).getTheTestTree();
		// Any TreePanel matches here, so this expects that no node selection panel is open yet.
		a.panel = Gui.find(TreePanel.class, p -> true);
		return a;
	}

	/** Wählt den Knoten in der Knotenauswahl (TreeNodeSelectionPanel) und übernimmt ihn. */
	static void pick(BaseNode target) {
		// The selection panel is itself a TreePanel, so the instanceof test separates it from the
		// frame's own panel.
		TreePanel p = Gui.find(TreePanel.class, t -> t instanceof screen.parts.TreeNodeSelectionPanel);
		Gui.onEdt(() -> p.setSelectedNode(target));
		Gui.click("Übernehmen");
	}

	/**
	 * Polls up to 200 times with 50 ms pauses, about 10 seconds. The condition is then asserted
	 * once more, so a timeout fails the test.
	 */
	static void waitFor(java.util.function.BooleanSupplier c) {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			Gui.sleep(50);
		}
		assertTrue(c.getAsBoolean());
		// the change may be seen while its action still stores; let the action finish first
		Gui.onEdt(() -> { });
	}

	@org.junit.Test(timeout = 90000)
	public void nodeOperationsInTheDesignFrameAreStored() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Bau");
		DesignFrameAccess f = open(db, test);
		TestNode root = f.tree;

		// Each node type is added through its menu entry with a node selected. The root's child
		// count confirms each step before the next one starts.
		f.select(root);
		f.menu("newQuestion");
		JTable items = Gui.named(JTable.class, "elementSelectionTable");
		// The first item in the list becomes the question.
		Gui.onEdt(() -> items.setRowSelectionInterval(0, 0));
		Gui.click("selectButton");
		waitFor(() -> root.getChildCount() == 1);
		QuestionNode q = (QuestionNode) root.getChildAt(0);

		f.select(q);
		// With the question selected, the simple decision goes under the question and not under
		// the root.
		f.menu("newSimpleDecision");
		waitFor(() -> q.getChildCount() == 1);
		f.select(root);
		f.menu("newIndependentFolder");
		waitFor(() -> root.getChildCount() == 2);
		IndependentFolderNode folder = (IndependentFolderNode) root.getChildAt(1);
		f.select(root);
		// A reference needs a target, picked in the selection panel; here the target is the
		// folder.
		f.menu("newReference");
		pick(folder);
		waitFor(() -> root.getChildCount() == 3);
		f.select(root);
		f.menu("newTreeJump");
		waitFor(() -> root.getChildCount() == 4);
		f.select(root);
		f.menu("newGotoTreeJump");
		// The goto jump targets the tree jump, which is the root's child at index 3.
		pick((BaseNode) root.getChildAt(3));
		waitFor(() -> root.getChildCount() == 5);
		f.select(root);
		f.menu("newPathInterruption");
		waitFor(() -> root.getChildCount() == 6);
		f.select(root);
		f.menu("newTestEnd");
		waitFor(() -> root.getChildCount() == 7);

		// Reloading from the database confirms that the decision was stored.
		assertEquals(1, db.tree(test).findNodes(SimpleDecisionNode.class).size());

		// the question and its decision are deleted together (asked first), the rest renumbered;
		// then the test end moves up
		f.select(q, (BaseNode) q.getChildAt(0));
		f.menu("delete");
		Gui.confirm();
		waitFor(() -> root.getChildCount() == 6);
		// The folder was the second child; after the question is deleted it has dbNodeOrder 1, so
		// the remaining siblings were renumbered.
		assertEquals(1, folder.getTreeNode().dbNodeOrder);
		// Index 5 is the test end, the last of six children; moving it up swaps it with the path
		// interruption.
		f.select((BaseNode) root.getChildAt(5));
		f.menu("moveUp");
		waitFor(() -> root.getChildAt(4) instanceof TestEndNode);

		// The stored order must match this. The reference and the goto jump must keep their
		// targets by node number after the renumbering.
		TestNode again = db.tree(test);
		Class<?>[] expected = {IndependentFolderNode.class, ReferenceNode.class, TreeJumpNode.class,
				GotoTreeJumpNode.class, TestEndNode.class, PathInterruptionNode.class};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], again.getChildAt(i).getClass());
		}
		assertTrue(again.findNodes(SimpleDecisionNode.class).isEmpty());
		assertEquals(folder.getTreeNode().dbTreeNodeNo, ((ReferenceNode) again.getChildAt(1)).getReferencedNodeNo());
		assertEquals(((TreeJumpNode) again.getChildAt(2)).getTreeNode().dbTreeNodeNo,
				((GotoTreeJumpNode) again.getChildAt(3)).getTargetNodeNo());
	}

	@org.junit.Test(timeout = 60000)
	public void itemDraggedFromTheItemListBecomesAQuestion() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Ziehen");
		DesignFrameAccess f = open(db, test);
		f.menu("items");
		JTable items = Gui.named(JTable.class, "elementSelectionTable");
		// This is the JTree of the design frame, not one in the item list's window.
		JTree tree = Gui.find(JTree.class, t -> SwingUtilities.getWindowAncestor(t) == f.frame);
		// both windows are placed here (without a window manager the reported place may be stale),
		// the item list beside the root node; the first item is marked and dragged onto the root
		Gui.onEdt(() -> {
			f.frame.setLocation(20, 20);
			items.setRowSelectionInterval(0, 0);
		});
		Gui.sleep(500);
		Point[] p = new Point[2];
		// The drop point is the centre of the root row in screen coordinates. The item list window
		// is placed 100 px to its right.
		Gui.onEdt(() -> {
			Rectangle root = tree.getRowBounds(0);
			p[1] = new Point(root.x + root.width / 2, root.y + root.height / 2);
			SwingUtilities.convertPointToScreen(p[1], tree);
			SwingUtilities.getWindowAncestor(items).setLocation(p[1].x + 100, p[1].y);
		});
		Gui.sleep(500);
		Gui.onEdt(() -> {
			// The drag starts at the centre of column 1 in row 0 of the item table.
			Rectangle cell = items.getCellRect(0, 1, true);
			p[0] = new Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
			SwingUtilities.convertPointToScreen(p[0], items);
		});
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.mouseMove(p[0].x, p[0].y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// The pointer moves in 20 steps. With integer division, step 20 gives p[0] + (p[1] - p[0])
		// * 20 / 20, which lands exactly on the target.
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(p[0].x + (p[1].x - p[0].x) * i / 20, p[0].y + (p[1].y - p[0].y) * i / 20);
		}
		robot.delay(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> f.tree.getChildCount() == 1);
		// Both the frame's tree and the stored tree must hold item 1.
		assertEquals(1, ((QuestionNode) f.tree.getChildAt(0)).getItem().dbItemNo);
		assertEquals(1, ((QuestionNode) db.tree(test).getChildAt(0)).getItem().dbItemNo);
	}

	@org.junit.Test(timeout = 60000)
	public void simpleDecisionUnderParallelAnswerAndMovingTwoNodesDown() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Schieben");
		TestNode tree = db.tree(test);
		QuestionNode a = db.question(tree, tree, test, 1);
		// A parallel answer node is added under question 1, so p is that node and the new decision
		// goes beneath it.
		ParallelAnswerNode pan = new ParallelAnswerNode(db.pf, "parallel");
		a.addNewNode2Tree(pan);
		db.question(tree, tree, test, 2);
		db.question(tree, tree, test, 3);
		DesignFrameAccess f = open(db, test);
		BaseNode p = (BaseNode) f.tree.getChildAt(0).getChildAt(0);
		f.select(p);
		f.menu("newSimpleDecision");
		waitFor(() -> p.getChildCount() == 1);

		// Moving questions 1 and 2 down together swaps them with question 3, giving the order 3,
		// 1, 2. The decision under question 1's parallel node moves along.
		f.select((BaseNode) f.tree.getChildAt(0), (BaseNode) f.tree.getChildAt(1));
		f.menu("moveDown");
		waitFor(() -> ((QuestionNode) f.tree.getChildAt(0)).getItem().dbItemNo == 3);
		assertEquals(1, ((QuestionNode) f.tree.getChildAt(1)).getItem().dbItemNo);
		assertEquals(2, ((QuestionNode) f.tree.getChildAt(2)).getItem().dbItemNo);
		assertTrue(db.tree(test).getChildAt(1).getChildAt(0).getChildAt(0) instanceof SimpleDecisionNode);

		// a selected block at the top (or bottom) stays together instead of swapping inside itself
		f.select((BaseNode) f.tree.getChildAt(0), (BaseNode) f.tree.getChildAt(1));
		// Up with the top two selected leaves item 3 first, and down with the bottom two leaves
		// item 2 last. The block does not swap inside itself, and both moves are stored at once.
		Gui.onEdt(() -> f.panel.moveSelectedNodeUp());
		assertEquals(3, ((QuestionNode) db.tree(test).getChildAt(0)).getItem().dbItemNo);
		f.select((BaseNode) f.tree.getChildAt(1), (BaseNode) f.tree.getChildAt(2));
		Gui.onEdt(() -> f.panel.moveSelectedNodeDown());
		assertEquals(2, ((QuestionNode) db.tree(test).getChildAt(2)).getItem().dbItemNo);
	}

	@org.junit.Test(timeout = 60000)
	public void helpKeyWithoutHelpSetDoesNothing() throws Exception {
		TestDb db = new TestDb();
		DesignFrameAccess f = open(db, db.newTest("Hilfe"));
		Gui.onEdt(() -> {
			// Sends an F1 key press to the root pane. With no help set loaded, the frame must
			// still be showing afterwards.
			java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(f.frame.getRootPane(), java.awt.event.KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_F1, java.awt.event.KeyEvent.CHAR_UNDEFINED);
			f.frame.getRootPane().dispatchEvent(e);
		});
		assertTrue(f.frame.isShowing());
	}
}
