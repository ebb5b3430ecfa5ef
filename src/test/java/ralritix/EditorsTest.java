/*
 * Drives the designer's list dialogs and editors through menus and buttons, and checks each change
 * in the database through db.pf. Buttons that open modal dialogs are pressed without waiting; the
 * find, answer or input calls that follow then act inside that dialog. Fields without component
 * names are read by reflection. Browser tables all share one component name, so they are told
 * apart by the title of their dialog. Every window is disposed after each test.
 */
package ralritix;

import static org.junit.Assert.*;

import entity.AnswerScale;
import entity.FileDocument;
import entity.Item;
import entity.Subtest;
import entity.Test;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.After;

import screen.parts.editpanels.ItemEditor;
import screen.parts.editpanels.TestEditPanel;

/** Listen (Browser) und Editoren des Designers, bedient über das Menü "Listen" und die Panels. */
public class EditorsTest {

	@After
	public void closeWindows() {
		Gui.onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/** Klickt den Knopf mit genau diesem Namen oder Text, ohne zu warten (er öffnet einen modalen Dialog). */
	private static void press(String nameOrText) {
		// Only enabled buttons count, so a disabled button with the same label is skipped.
		Gui.later(() -> Gui.onEdt(Gui.find(AbstractButton.class, b -> b.isEnabled()
				&& (nameOrText.equals(b.getName()) || nameOrText.equals(b.getText())))::doClick));
	}

	private static void type(JTextComponent f, String text) {
		Gui.onEdt(() -> f.setText(text));
	}

	private static void type(String name, String text) {
		type(Gui.named(JTextComponent.class, name), text);
	}

	/** Feld eines Panels ohne Komponentennamen. */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones; setAccessible opens private fields.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Die Elementtabelle des Browsers im Dialog mit diesem Titel. */
	private static JTable table(String title) {
		// Every browser table is named elementSelectionTable, so the owning dialog's title picks
		// the right one. The cast expects that ancestor to be a Dialog.
		return Gui.find(JTable.class, t -> "elementSelectionTable".equals(t.getName())
				&& title.equals(((Dialog) SwingUtilities.getWindowAncestor(t)).getTitle()));
	}

	private static void selectRow(JTable t, int row) {
		Gui.onEdt(() -> t.setRowSelectionInterval(row, row));
	}

	/** Wartet auf die Meldung mit diesem Text und bestätigt sie. */
	private static void answer(String part) {
		// Matching only part of the message keeps the helper independent of the surrounding
		// wording.
		Gui.find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(part));
		Gui.confirm();
	}

	/** Beantwortet den Eingabedialog mit diesem Text. */
	private static void input(String text) {
		// The field is the one inside a JOptionPane, that is, the input dialog's text field.
		type(Gui.find(JTextField.class, f -> SwingUtilities.getAncestorOfClass(JOptionPane.class, f) != null), text);
		Gui.confirm();
	}

	@org.junit.Test(timeout = 60000)
	public void testPropertiesAreStoredWhenAnotherNodeIsSelected() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Alt");
		// dbProbandRelevant is stored before opening; the header tab is then expected to offer the
		// {Person:PROB} button that the find below waits for.
		test.dbProbandRelevant = true;
		db.pf.getTestPersister().update(test);
		testtree.TestNode tree = db.tree(test);
		db.question(tree, tree, test, 1);
		DesignerTest.DesignFrameAccess f = DesignerTest.open(db, test);
		// Edits go into the TestEditPanel's fields. Selecting another node then stores them, which
		// the waitFor on the stored name checks.
		TestEditPanel p = Gui.find(TestEditPanel.class, c -> true);
		type((JTextField) field(p, "testNameField"), "Neu");
		type((JTextField) field(p, "testAuthorField"), "Autorin");
		JTabbedPane tabs = Gui.find(JTabbedPane.class, t -> t.indexOfTab("Klartext-Kopf 1") >= 0);
		Gui.onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Klartext-Kopf 1")));
		Gui.named(JButton.class, "{Person:PROB}");
		type(Gui.find(JTextPane.class, c -> "clearTextPane".equals(c.getName())), "NEUER KOPF");
		f.select((testtree.BaseNode) f.tree.getChildAt(0));
		DesignerTest.waitFor(() -> "Neu".equals(db.pf.getTestPersister().retrieve(test.dbId).dbTestName));
		Test stored = db.pf.getTestPersister().retrieve(test.dbId);
		assertEquals("Autorin", stored.dbTestAuthor);
		assertEquals("NEUER KOPF", stored.dbEvaluationHeader);
		// The footer was not edited and keeps FUSS from newTest. The frame title shows the new
		// name.
		assertEquals("FUSS", stored.dbEvaluationFooter);
		assertEquals("Test-Designer - Neu", f.frame.getTitle());
	}

	@org.junit.Test(timeout = 90000)
	public void itemBrowserCreatesEditsFiltersAndDeletesOnlyUnusedItems() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Items");
		// Item 2 is switched to answer mode DW, so clicking the display radio button later must
		// change it to A.
		Item second = db.pf.getItem(test, 2);
		second.dbAnswerMode = "DW"; // direct input: no display style is selected
		db.pf.getItemPersister().update(second);
		testtree.TestNode tree = db.tree(test);
		db.question(tree, tree, test, 1);
		DesignerTest.DesignFrameAccess f = DesignerTest.open(db, test);
		f.menu("items");
		JTable items = table("Items");
		press("newButton");
		ItemEditor ed = Gui.find(ItemEditor.class, e -> true);
		// Ok with an empty name is refused with a message, so the name is typed afterwards.
		press("Ok");
		answer("Bitte geben Sie einen Item-Namen an!");
		type((JTextField) field(ed, "itemNameField"), "Schlaf");
		type((JTextPane) field(ed, "itemQuestionField"), "Wie schlafen Sie?");
		JButton scaleButton = field(ed, "answerScaleSelectButton");
		// The scale button opens a modal browser, so it is clicked later. Its first row is answer
		// scale 1.
		Gui.later(() -> Gui.onEdt(scaleButton::doClick));
		selectRow(table("Antwortskala w\u00e4hlen"), 0);
		Gui.click("selectButton");
		press("Ok");
		// newTest made three items, so the new one is number 4.
		DesignerTest.waitFor(() -> items.getRowCount() == 4);
		Item created = db.pf.getItem(test, 4);
		assertEquals("Schlaf", created.dbItemName);
		assertEquals("Wie schlafen Sie?", created.dbItemQuestion);
		assertEquals(1, created.dbAnswerScaleNo);

		selectRow(items, 1);
		press("editButton");
		ItemEditor edit = Gui.find(ItemEditor.class, e -> true);
		type((JTextField) field(edit, "itemNameField"), "Zwei");
		JRadioButton display = field(edit, "displayAnswerScaleRadioButton");
		Gui.onEdt(display::doClick);
		press("Ok");
		DesignerTest.waitFor(() -> "Zwei".equals(db.pf.getItem(test, 2).dbItemName));
		assertEquals("A", db.pf.getItem(test, 2).dbAnswerMode);
		// The editor is loaded again with item 2 as stored after the save.
		Gui.onEdt(() -> edit.setEntity(db.pf.getItem(test, 2)));

		// The filter "schl" leaves only Schlaf, so the matching ignores case.
		type("elementNameField", "schl");
		DesignerTest.waitFor(() -> items.getRowCount() == 1 && items.getValueAt(0, 1).equals("Schlaf"));
		type("elementNameField", "");
		DesignerTest.waitFor(() -> items.getRowCount() == 4);

		// Row 0 is item 1, which the tree uses, so deleting it is refused. Row 2 is item 3, which
		// is unused and is deleted after confirmation.
		selectRow(items, 0);
		press("deleteButton");
		answer("wird im Testbaum verwendet");
		selectRow(items, 2);
		press("deleteButton");
		answer("wirklich gel\u00f6scht");
		DesignerTest.waitFor(() -> items.getRowCount() == 3);
		assertNotNull(db.pf.getItem(test, 1));
		assertNull(db.pf.getItem(test, 3));

		// renamed in the frame's panel, the item shows its new name in the open list
		f.select((testtree.BaseNode) f.tree.getChildAt(0));
		// The name typed in the frame's item editor is stored when the root is selected, and the
		// open list picks it up.
		type((JTextField) field(Gui.find(ItemEditor.class, e -> true), "itemNameField"), "Umbenannt");
		f.select(f.tree);
		DesignerTest.waitFor(() -> "Umbenannt".equals(items.getValueAt(0, 1)));
		// Closing the list must remove its "Item" listener from the frame.
		Gui.onEdt(() -> SwingUtilities.getWindowAncestor(items).dispose());
		DesignerTest.waitFor(() -> f.frame.getPropertyChangeListeners("Item").length == 0);
	}

	@org.junit.Test(timeout = 60000)
	public void answerScaleWithPointsIsCreatedAndDeleted() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Skalen");
		DesignerTest.open(db, test).menu("answerScales");
		JTable scales = table("Antwortskalen");
		// The filter text JaNein becomes the new scale's name.
		type("elementNameField", "JaNein");
		press("newButton");
		JTable points = Gui.named(JTable.class, "pointTable");
		Gui.click("addPointButton");
		Gui.click("addPointButton");
		// Column 2 holds the answer text and column 1 the value. Point 1 keeps its value 1.0 and
		// point 2 is set to 0.
		Gui.onEdt(() -> {
			points.setValueAt("Ja", 0, 2);
			points.setValueAt("Nein", 1, 2);
			points.setValueAt("0", 1, 1);
		});
		press("Ok");
		// The new scale gets number 2, after scale 1 from newTest.
		DesignerTest.waitFor(() -> db.pf.getAnswerScalePersister().retrieveByNumber(test, 2) != null);
		AnswerScale s = db.pf.getAnswerScalePersister().retrieveByNumber(test, 2);
		assertEquals("JaNein", s.dbScaleName);
		List<entity.AnswerScalePoint> stored = db.pf.getAnswerScalePoints(s);
		assertEquals(2, stored.size());
		assertEquals("Ja", stored.get(0).dbAnswerText);
		assertEquals(1.0, stored.get(0).dbScaleValue, 0);
		assertEquals(0.0, stored.get(1).dbScaleValue, 0);

		// Clearing the filter shows both scales. Deleting row 1 removes the scale and its points.
		type("elementNameField", "");
		DesignerTest.waitFor(() -> scales.getRowCount() == 2);
		selectRow(scales, 1);
		press("deleteButton");
		answer("JaNein wirklich");
		DesignerTest.waitFor(() -> scales.getRowCount() == 1);
		assertNull(db.pf.getAnswerScalePersister().retrieveByNumber(test, 2));
		assertTrue(db.pf.getAnswerScalePoints(s).isEmpty());
	}

	@org.junit.Test(timeout = 60000)
	public void instructionIsCreatedEditedAndDeleted() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Instruktionen");
		DesignerTest.open(db, test).menu("instructions");
		JTable list = table("Instruktionen");
		press("newButton");
		type("instructionNameField", "Einleitung");
		type(Gui.named(JTextPane.class, "instructionTextPane"), "Lesen Sie genau.");
		press("Ok");
		DesignerTest.waitFor(() -> list.getRowCount() == 1);
		assertEquals("Lesen Sie genau.", db.pf.getInstruction(test, 1).dbInstructionText);

		selectRow(list, 0);
		press("editButton");
		type("instructionNameField", "Start");
		press("Ok");
		DesignerTest.waitFor(() -> "Start".equals(db.pf.getInstruction(test, 1).dbInstructionName));
		assertEquals(1, db.pf.getInstructionPersister().retrieveAllOfTest(test).size());
		// An EditorDialog made without an editor must construct and dispose without failing.
		Gui.onEdt(() -> new screen.dialogs.EditorDialog().dispose()); // the dialog without an editor

		selectRow(list, 0);
		press("deleteButton");
		answer("Start wirklich");
		DesignerTest.waitFor(() -> list.getRowCount() == 0);
		assertNull(db.pf.getInstruction(test, 1));
	}

	@org.junit.Test(timeout = 60000)
	public void subtestIsCreatedEditedAndRemovingTheLastNormSampleAsksForANewOne() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Subtests");
		DesignerTest.open(db, test).menu("subtests");
		JTable list = table("Subtests");
		press("newButton");
		type("subtestNameField", "Angst");
		JComboBox<?> rule = Gui.named(JComboBox.class, "ruleCombo");
		// With RULE_SUM selected, the expression field must be enabled.
		Gui.onEdt(() -> rule.setSelectedItem(Subtest.RULE_SUM));
		assertTrue(Gui.named(JTextField.class, "expressionField").isEnabled());
		type("expressionField", "1, 2");
		press("Ok");
		DesignerTest.waitFor(() -> list.getRowCount() == 1);
		assertEquals("1, 2", db.pf.getSubtestPersister().retrieveByNumber(test, 1).dbEvaluationExpression);
		selectRow(list, 0);
		press("editButton");
		type("subtestNameField", "Furcht");
		press("Ok");
		DesignerTest.waitFor(() -> "Furcht".equals(db.pf.getSubtestPersister().retrieveByNumber(test, 1).dbSubtestName));

		// without a data source the editor asks for one; cancelled, it still opens with an empty table
		press("Normwerte editieren ...");
		Gui.find(JOptionPane.class, p -> true);
		Gui.click("Abbrechen".equals(UIManager.getString("OptionPane.cancelButtonText")) ? "Abbrechen" : "Cancel");
		// Without a data source the four-column table still opens, and column 2 of row 0 is not
		// editable.
		JTable empty = Gui.find(JTable.class, t -> t.getColumnCount() == 4);
		assertFalse(empty.getModel().isCellEditable(0, 2));
		press("Abbrechen");
		DesignerTest.waitFor(() -> !empty.isShowing());
		press("Normwerte editieren ...");
		// Under the data source Stichprobe A, the single row gets the value 5 in column 2, and the
		// name is then stored.
		input("Stichprobe A");
		JTable norms = Gui.find(JTable.class, t -> t.getColumnCount() == 4 && t.getRowCount() == 1);
		Gui.onEdt(() -> norms.setValueAt("5", 0, 2));
		press("Ok");
		DesignerTest.waitFor(() -> db.pf.getSubtestNormValuePersister().retrieveDataSourceNames(test).contains("Stichprobe A"));

		press("Normwerte editieren ...");
		// "-" removes the only data source after confirmation, and a new one is asked for.
		// Stichprobe B gets no values, so no data source name remains stored.
		press("-");
		answer("Stichprobe A");
		input("Stichprobe B");
		assertTrue(db.pf.getSubtestNormValuePersister().retrieveDataSourceNames(test).isEmpty());
	}

	@org.junit.Test(timeout = 60000)
	public void fileDocumentAndIdiosyncraticTextAreAdded() throws Exception {
		TestDb db = new TestDb();
		Test test = db.newTest("Texte");
		DesignerTest.DesignFrameAccess f = DesignerTest.open(db, test);
		File file = File.createTempFile("info", ".txt");
		file.deleteOnExit();
		try (FileWriter w = new FileWriter(file)) {
			w.write("Testinfo");
		}
		// The file browser opens from the test panel. The chooser is driven on the event thread,
		// and the description dialog is answered with Hinweise.
		press("Datei w\u00e4hlen ...");
		press("newButton");
		JFileChooser chooser = Gui.find(JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		input("Hinweise");
		JTable files = table("Datei f\u00fcr Testinfo w\u00e4hlen");
		DesignerTest.waitFor(() -> files.getRowCount() == 1);
		// The document is stored under the file's name with that description.
		FileDocument doc = db.pf.getFileDocumentPersister().retrieveByName(test, file.getName()).get(0);
		assertEquals("Hinweise", doc.dbFileDescription);
		selectRow(files, 0);
		Gui.click("selectButton");

		// das Menü speichert zuerst das Panel des Tests
		f.menu("idiosyncraticTexts");
		JTable list = table("Idiosynkratische Texte");
		// Opening the menu stored the test panel first, so the chosen file name is already in the
		// test row.
		assertEquals(file.getName(), db.pf.getTestPersister().retrieve(test.dbId).dbTestInfoFileName);
		press("newButton");
		type("idioNameField", "Partner");
		// Confirms the name dialog; the idiosyncratic text Partner is then stored as number 1.
		Gui.confirm();
		DesignerTest.waitFor(() -> list.getRowCount() == 1);
		assertEquals("Partner", db.pf.getIdiosyncraticPersister().retrieveByNumber(test, 1).dbIdioName);
	}
}
