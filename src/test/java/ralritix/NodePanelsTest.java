/*
 * Drives the node panels of the design window by component name, with Gui doing the lookups and
 * the EDT calls. Results are checked twice: once by reloading the tree from TestDb and once by
 * reopening the window. Clicks that open a blocking dialog run on a thread from Gui.later while
 * the test thread fills in the dialog, then joins or waits for the effect. Every window is
 * disposed after each test, so Gui.find, which searches all showing windows, cannot hit components
 * left from an earlier test.
 */
package ralritix;

import static org.junit.Assert.*;

import entity.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;

import ralritix.DesignerTest.DesignFrameAccess;

import screen.parts.GenerateDoubleQuestionPanel;
import screen.parts.GenerateParallelAnswerPanel;

import testtree.BaseNode;
import testtree.ComplexDecisionNode;
import testtree.DoubleQuestionNode;
import testtree.EmbeddedScaleQuestionNode;
import testtree.GotoTreeJumpNode;
import testtree.IndependentFolderNode;
import testtree.ParallelAnswerNode;
import testtree.QuestionNode;
import testtree.ReferenceNode;
import testtree.SimpleDecisionNode;
import testtree.TestNode;
import testtree.TreeJumpNode;

/** Die Bearbeitungspanels der Knoten im Designfenster und die Dialoge, die mehrere Knoten erzeugen. */
public class NodePanelsTest {

	@After
	public void closeWindows() {
		Gui.onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/**
	 * Sets the text on the EDT; the field is found by its component name and must be showing.
	 */
	private static void type(String name, String text) {
		JTextComponent f = Gui.named(JTextComponent.class, name);
		Gui.onEdt(() -> f.setText(text));
	}

	private static String text(String name) {
		return Gui.named(JTextComponent.class, name).getText();
	}

	/**
	 * Selects by the entry object itself, so the string must equal a combo item, such as "2 -
	 * Stufe2".
	 */
	private static void choose(String combo, Object entry) {
		JComboBox c = Gui.named(JComboBox.class, combo);
		Gui.onEdt(() -> c.setSelectedItem(entry));
	}

	/** Wählt im Item-Auswahldialog die Zeile und übernimmt sie. */
	private static void pickItem(int row) {
		JTable items = Gui.named(JTable.class, "elementSelectionTable");
		Gui.onEdt(() -> items.setRowSelectionInterval(row, row));
		Gui.click("selectButton");
	}

	/** Wählt im Generierungspanel über den n-ten Knopf "Wählen..." das Item der Zeile. */
	private static void chooseItem(Class<? extends Container> panel, int n, int row) throws InterruptedException {
		List<AbstractButton> buttons = new ArrayList<>();
		collect(Gui.find(panel, p -> true), buttons);
		Thread t = Gui.later(() -> Gui.onEdt(buttons.get(n)::doClick));
		pickItem(row);
		t.join();
	}

	/**
	 * Only buttons whose text is exactly "Wählen..." are taken; every other container, other
	 * buttons included, is searched further.
	 */
	private static void collect(Container c, List<AbstractButton> buttons) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && "W\u00e4hlen...".equals(((AbstractButton) child).getText())) {
				buttons.add((AbstractButton) child);
			} else if (child instanceof Container) {
				collect((Container) child, buttons);
			}
		}
	}

	/**
	 * Needs the exact text "Ok", unlike Gui.click, which also accepts part of a text.
	 */
	private static void ok() {
		AbstractButton b = Gui.find(AbstractButton.class, c -> "Ok".equals(c.getText()));
		Gui.onEdt(b::doClick);
	}

	/**
	 * Expects one decision per scale value: child i has range i+1 to i+1, so the first is 1..1,
	 * and its first child asks item itemNo.
	 */
	private static void assertBranches(BaseNode parent, long itemNo) {
		assertEquals(3, parent.getChildCount());
		for (int i = 0; i < 3; i++) {
			SimpleDecisionNode d = (SimpleDecisionNode) parent.getChildAt(i);
			assertEquals(i + 1, d.scaleMin, 0);
			assertEquals(i + 1, d.scaleMax, 0);
			assertEquals(itemNo, ((QuestionNode) d.getChildAt(0)).getItem().dbItemNo);
		}
	}

	@org.junit.Test(timeout = 120000)
	public void editedPanelsAreStoredAndShownAgain() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Panels");
		TestNode t = db.tree(test);
		// Root layout by index: 0 is question 1 with an empty decision, 1 a complex decision, 2 an
		// embedded scale, 3 an unnamed folder, 4 folder B with question 2, 5 a reference, 6 and 7
		// jumps, and 8 a goto.
		db.question(t, t, test, 1).newSimpleDecisionNode(db.pf);
		t.newComplexDecisionNode(db.pf);
		t.newEmbeddedScaleQuestionNode(db.pf, "Eingebettet");
		t.newIndependentFolderNode(db.pf);
		IndependentFolderNode b = t.newIndependentFolderNode(db.pf);
		b.name = "B";
		b.refreshTreeNodeEntity(test);
		db.pf.getTreeNodePersister().update(b.getTreeNode());
		db.question(t, b, test, 2);
		// The reference starts at the unnamed folder at index 3; the panel later moves it to B.
		t.newReferenceNode(db.pf, (IndependentFolderNode) t.getChildAt(3));
		TreeJumpNode j1 = t.newTreeJumpNode(db.pf);
		t.newTreeJumpNode(db.pf);
		// The goto starts at j1; the panel later retargets it to j2 at index 7.
		t.newGotoTreeJumpNode(db.pf, j1);
		DesignFrameAccess f = DesignerTest.open(db, test);
		TestNode root = f.tree;
		BaseNode decision = (BaseNode) root.getChildAt(0).getChildAt(0);
		ReferenceNode ref = (ReferenceNode) root.getChildAt(5);
		TreeJumpNode j2 = (TreeJumpNode) root.getChildAt(7);

		f.select(decision);
		assertEquals("1 - Item1", text("questionField"));
		choose("scaleMinCombo", "3 - Stufe3");
		choose("scaleMaxCombo", "1 - Stufe1");
		// Von > Bis wird mit einer Meldung abgelehnt und nicht gespeichert
		Gui.later(Gui::confirm);
		f.select((BaseNode) root.getChildAt(1));
		assertEquals(0, ((SimpleDecisionNode) db.tree(test).getChildAt(0).getChildAt(0)).scaleMax, 0);

		f.select(decision);
		type("nameField", "Mitte");
		choose("scaleMinCombo", "2 - Stufe2");
		choose("scaleMaxCombo", "3 - Stufe3");
		f.select((BaseNode) root.getChildAt(1));
		type("nameField", "Komplex");
		type("conditionField", "1:2-3;2:1");
		f.select((BaseNode) root.getChildAt(2));
		type("instructionTextField", "Wie oft ");
		JTextComponent pane = Gui.named(JTextComponent.class, "instructionTextField");
		// Caret 8 lies right after "Wie oft " (7 characters plus a space), so the scale button
		// inserts there, giving "Wie oft {Skala}".
		Gui.onEdt(() -> pane.setCaretPosition(8));
		Gui.click("scaleButton");
		f.select(ref);
		// The select button opens a picker, so it is clicked from another thread while pick
		// chooses folder B.
		Gui.later(() -> Gui.click("folderSelectButton"));
		DesignerTest.pick(b);
		DesignerTest.waitFor(() -> "B".equals(text("folderField")));
		f.select((BaseNode) root.getChildAt(8));
		type("nameField", "Weiter");
		Gui.later(() -> Gui.click("targetSelectButton"));
		DesignerTest.pick(j2);
		DesignerTest.waitFor(() -> j2.name.equals(text("targetField")));
		// After the root is selected, the reference resolves to folder B, whose question has item
		// 2.
		f.select(root);
		assertEquals(2, ((QuestionNode) ref.getChildAt(0)).getItem().dbItemNo);

		// A fresh tree from TestDb shows what was actually stored, not the state of the window's
		// own node objects.
		TestNode again = db.tree(test);
		SimpleDecisionNode d = (SimpleDecisionNode) again.getChildAt(0).getChildAt(0);
		assertEquals("Mitte", d.name);
		assertEquals(2, d.scaleMin, 0);
		assertEquals(3, d.scaleMax, 0);
		ComplexDecisionNode c = (ComplexDecisionNode) again.getChildAt(1);
		assertEquals("Komplex", c.name);
		assertEquals("1:2-3;2:1", c.condition);
		assertEquals("Wie oft {Skala}", ((EmbeddedScaleQuestionNode) again.getChildAt(2)).instructionText);
		assertEquals(b.getTreeNode().dbTreeNodeNo, ((ReferenceNode) again.getChildAt(5)).getReferencedNodeNo());
		GotoTreeJumpNode g = (GotoTreeJumpNode) again.getChildAt(8);
		assertEquals("Weiter", g.name);
		assertEquals(j2.getTreeNode().dbTreeNodeNo, g.getTargetNodeNo());

		// nach dem erneuten Öffnen zeigen die Panels die gespeicherten Werte
		closeWindows();
		f = DesignerTest.open(db, test);
		f.select((BaseNode) f.tree.getChildAt(0).getChildAt(0));
		assertEquals("2 - Stufe2", Gui.named(JComboBox.class, "scaleMinCombo").getSelectedItem());
		assertEquals("3 - Stufe3", Gui.named(JComboBox.class, "scaleMaxCombo").getSelectedItem());
		f.select((BaseNode) f.tree.getChildAt(1));
		assertEquals("1:2-3;2:1", text("conditionField"));
		f.select((BaseNode) f.tree.getChildAt(2));
		assertEquals("Wie oft {Skala}", text("instructionTextField"));
		f.select((BaseNode) f.tree.getChildAt(5));
		assertEquals("B", text("folderField"));
		f.select((BaseNode) f.tree.getChildAt(8));
		assertEquals(j2.name, text("targetField"));
	}

	@org.junit.Test(timeout = 120000)
	public void generateDialogsBuildTheirNodes() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Generieren");
		TestNode t = db.tree(test);
		db.question(t, t, test, 1);
		t.newIndependentFolderNode(db.pf);
		DesignFrameAccess f = DesignerTest.open(db, test);
		TestNode root = f.tree;
		QuestionNode q = (QuestionNode) root.getChildAt(0);

		// Doppelfrage: Item 1 links, für jede seiner Antworten Item 2
		f.select(root);
		// The double question is appended at root index 2, so the root grows from two children to
		// three. Rows 0 and 1 of the selection table give items 1 and 2, as the field checks below
		// show.
		f.menu("newDoubleQuestion");
		chooseItem(GenerateDoubleQuestionPanel.class, 0, 0);
		chooseItem(GenerateDoubleQuestionPanel.class, 1, 1);
		ok();
		DesignerTest.waitFor(() -> root.getChildCount() == 3);

		// Parallelantwort: unter Frage 1, je Antwort Item 3
		f.select(q);
		f.menu("newParallelAnswer");
		// Row 2 of the selection table gives item 3, as the item2Field check below shows.
		chooseItem(GenerateParallelAnswerPanel.class, 0, 2);
		ok();
		DesignerTest.waitFor(() -> q.getChildCount() == 1);

		// Mehrfachentscheidung: Antwort 1 -> Item 2, Antwort 3 -> Teiltestbaum, Antwort 2 nichts
		f.select(q);
		f.menu("newMultiDecisions");
		// Targets are chosen by index. The asserts below show that index 2 leads to item 2 and
		// index 4 to the folder at root index 1. q then has three children: the parallel node and
		// two decisions.
		JComboBox target0 = Gui.named(JComboBox.class, "targetCombo0");
		Gui.onEdt(() -> target0.setSelectedIndex(2));
		JComboBox target2 = Gui.named(JComboBox.class, "targetCombo2");
		Gui.onEdt(() -> target2.setSelectedIndex(4));
		ok();
		DesignerTest.waitFor(() -> q.getChildCount() == 3);

		f.select((BaseNode) root.getChildAt(2));
		assertEquals("1 - Item1", text("item1Field"));
		assertEquals("2 - Item2", text("item2Field"));
		f.select((BaseNode) q.getChildAt(0));
		assertEquals("3 - Item3", text("item2Field"));

		TestNode again = db.tree(test);
		// The double question's first child asks item 1, and each of its three branches asks item
		// 2.
		DoubleQuestionNode dq = (DoubleQuestionNode) again.getChildAt(2);
		assertEquals(1, ((QuestionNode) dq.getChildAt(0)).getItem().dbItemNo);
		assertBranches((BaseNode) dq.getChildAt(0), 2);
		BaseNode q1 = (BaseNode) again.getChildAt(0);
		assertBranches((ParallelAnswerNode) q1.getChildAt(0), 3);
		// Index 0 of q is the parallel node, so the decisions for answers 1 and 3 follow at
		// indexes 1 and 2; the first is named after scale point Stufe1.
		SimpleDecisionNode first = (SimpleDecisionNode) q1.getChildAt(1);
		SimpleDecisionNode third = (SimpleDecisionNode) q1.getChildAt(2);
		assertEquals("Stufe1", first.name);
		assertEquals(1, first.scaleMax, 0);
		assertEquals(2, ((QuestionNode) first.getChildAt(0)).getItem().dbItemNo);
		assertEquals(3, third.scaleMin, 0);
		assertEquals(((BaseNode) again.getChildAt(1)).getTreeNode().dbTreeNodeNo, ((ReferenceNode) third.getChildAt(0)).getReferencedNodeNo());
	}
}
