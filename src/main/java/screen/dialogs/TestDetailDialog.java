/*
 * Collects the details a test marks as relevant for one role before a test run. It builds one
 * labelled row per relevant person or date in a grid, then shows a modal dialog. On Ok it
 * validates every row, stores new persons and writes all values into the shared TestProperties.
 * PersonRow holds each role's input state: createInput chooses a text field or a combo box from
 * the input mode, and check resolves the typed name against the known persons. The constructor
 * returns only after the dialog is disposed, and it throws TestCancelledException after setting
 * tp.canceled when the dialog ends any way other than Ok.
 */
package screen.dialogs;

import entity.Person;
import entity.Test;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import persister.PersonPersister;

import ralritix.TestProperties;

import util.SwingUtil;

/**
 * Modaler Dialog für die Angaben vor der Testdurchführung. Der Konstruktor blockiert, bis der
 * Dialog geschlossen ist, und setzt die Angaben in den TestProperties.
 * <ul>
 * <li>Rolle Person.INTERVIEWER: Interviewer, Gegenstand, Wiederholung, Test- und Sitzungsdatum,</li>
 * <li>Rolle Person.PROBAND: Proband,</li>
 * </ul>
 * jeweils nur, wenn der Test sie als relevant kennzeichnet (sonst erscheint kein Dialog). Eine
 * Person wird je nach Eingabemodus der Rolle aus der Liste gewählt ("Listenauswahl"), frei
 * eingetragen ("Eintragung", neue Namen werden als Person gespeichert) oder eingegeben und mit
 * den bekannten Personen verglichen ("Eingabe &amp; Vergleich").
 */
public class TestDetailDialog extends JDialog {

	private final TestProperties tp;
	private final Test test;
	private final List<PersonRow> personRows = new ArrayList<PersonRow>();
	private JTextField testDateField = null;
	private JTextField sessionDateField = null;
	/**
	 * Starts as true, so any way of closing other than a successful ok counts as cancel; only ok
	 * and the no-rows case set it to false.
	 */
	private boolean canceled = true;

	final JButton okButton = new JButton("Ok");
	final JButton cancelButton = new JButton("Abbrechen");

	/** Eingabe einer Person einer Rolle */
	private class PersonRow {
		String role;
		String description;
		String inputMode;
		List<Person> known;
		JComboBox combo;      // Listenauswahl, Eintragung
		JTextField field;     // Eingabe & Vergleich
		/**
		 * Filled by check and read by ok; it stays null until check succeeds for this row.
		 */
		Person result;

		JComponent createInput(Person current) {
			if (Test.INPUT_DIRECT_INPUT_WITH_COMPARE.equals(inputMode)) {
				field = new JTextField(25);
				field.setName("personField_" + role);
				if (current != null) field.setText(current.dbName);
				return field;
			}
			combo = new JComboBox(known.toArray());
			combo.setName("personField_" + role);
			// Listenauswahl nur aus vorhandenen Personen; ohne Liste wird eingetragen
			combo.setEditable(!Test.INPUT_LIST_SELECTION.equals(inputMode) || known.isEmpty());
			// Clears the first item that JComboBox selects by default, so nothing is preselected
			// unless the current person is found.
			combo.setSelectedItem(null);
			if (current != null) {
				Person p = findKnown(current.dbName);
				// A current person missing from the list is kept only as editable text; a
				// non-editable combo stays empty.
				if (p != null) combo.setSelectedItem(p);
				else if (combo.isEditable()) combo.setSelectedItem(current.dbName);
			}
			return combo;
		}

		String getInputText() {
			if (field != null) return field.getText().trim();
			// The editor's item is read because typed text is not necessarily committed as the
			// selected item yet.
			if (combo.isEditable()) {
				Object o = combo.getEditor().getItem();
				return o == null ? "" : o.toString().trim();
			}
			Object o = combo.getSelectedItem();
			return o == null ? "" : o.toString().trim();
		}

		Person findKnown(String name) {
			if (name == null) return null;
			for (Person p : known) {
				// Matching ignores case and surrounding blanks, and the first match wins. For
				// example, the input " meier " matches a known "Meier".
				if (p.dbName != null && p.dbName.trim().equalsIgnoreCase(name.trim())) return p;
			}
			return null;
		}

		/** prüft die Eingabe; meldet ein Problem selbst */
		boolean check() {
			String name = getInputText();
			if (name.length() == 0) {
				message("Bitte geben Sie " + description + " an.");
				return false;
			}
			// An unknown name is rejected in compare mode, rejected in list mode while a list
			// exists, and otherwise becomes a new Person.
			result = findKnown(name);
			if (result == null && Test.INPUT_DIRECT_INPUT_WITH_COMPARE.equals(inputMode)) {
				message(description + " \"" + name + "\" ist nicht bekannt.");
				return false;
			}
			if (result == null && Test.INPUT_LIST_SELECTION.equals(inputMode) && !known.isEmpty()) {
				message("Bitte wählen Sie " + description + " aus der Liste.");
				return false;
			}
			if (result == null) {
				// Eintragung: neue Person, beim Übernehmen gespeichert
				result = new Person(name, role, test);
			}
			return true;
		}
	}

	/**
	 * Zeigt den Dialog für die Rolle (Person.INTERVIEWER oder Person.PROBAND) und blockiert bis
	 * zum Schließen.
	 *
	 * @throws TestCancelledException wenn der Dialog abgebrochen wurde
	 */
	public TestDetailDialog(TestProperties tp, String role) throws TestCancelledException {
		// The null owner and modal flag make setVisible below block until dispose.
		super((Frame) null, "Angaben zur Testdurchführung", true);
		this.tp = tp;
		this.test = tp.getTest();
		setName("testDetailDialog");

		JPanel inputPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.anchor = GridBagConstraints.WEST;
		// gridy counts the rows, because every addRow increments it; the check after the role
		// branches relies on this.
		gbc.gridy = 0;

		if (Person.INTERVIEWER.equals(role)) {
			if (test.dbInterviewerRelevant) addPersonRow(inputPanel, gbc, Person.INTERVIEWER, test.dbInterviewerDescription, "Interviewer", test.dbInterviewerInputMode, tp.interviewer);
			if (test.dbTopicRelevant) addPersonRow(inputPanel, gbc, Person.TOPIC, test.dbTopicDescription, "Gegenstand", test.dbTopicInputMode, tp.topic);
			if (test.dbRepetitionRelevant) addPersonRow(inputPanel, gbc, Person.REPETITION, test.dbRepetitionDescription, "Wiederholung", test.dbRepetitionInputMode, tp.repetition);
			if (test.dbTestDateRelevant) {
				testDateField = addTextRow(inputPanel, gbc, "testDateField", label(test.dbTestDateDescription, "Testdatum"), tp.date);
			}
			if (test.dbSessionDateRelevant) {
				sessionDateField = addTextRow(inputPanel, gbc, "sessionDateField", label(test.dbSessionDateDescription, "Sitzungsdatum"), tp.sessionDate);
			}
		}
		else if (Person.PROBAND.equals(role)) {
			if (test.dbProbandRelevant) addPersonRow(inputPanel, gbc, Person.PROBAND, test.dbProbandDescription, "Proband", test.dbProbandInputMode, tp.proband);
		}

		// nichts Relevantes: kein Dialog
		if (gbc.gridy == 0) {
			// No relevant entry for this role, or a role other than interviewer or proband. The
			// dialog is never shown, and the constructor returns normally without touching tp.
			canceled = false;
			dispose();
			return;
		}

		jbInit(inputPanel);
		setVisible(true);

		// Reached after dispose. The flag is still true if the window was closed or Abbrechen was
		// pressed.
		if (canceled) {
			tp.canceled = true;
			throw new TestCancelledException();
		}
	}

	private static String label(String description, String fallback) {
		return (description == null || description.trim().length() == 0) ? fallback : description;
	}

	private void addPersonRow(JPanel panel, GridBagConstraints gbc, String role, String description,
			String fallback, String inputMode, Person current) {
		PersonRow row = new PersonRow();
		row.role = role;
		row.description = label(description, fallback);
		// A missing input mode is treated as free entry.
		row.inputMode = inputMode == null ? Test.INPUT_DIRECT_INPUT : inputMode;
		PersonPersister pp = tp.getPersisterFactory().getPersonPersister();
		// The known persons are fetched once when the row is built, and a null result counts as an
		// empty list.
		List<Person> known = pp.retrieveByRole(test, role);
		row.known = known == null ? new ArrayList<Person>() : known;
		personRows.add(row);
		addRow(panel, gbc, row.description + ":", row.createInput(current));
	}

	private JTextField addTextRow(JPanel panel, GridBagConstraints gbc, String name, String label, String value) {
		JTextField f = new JTextField(25);
		f.setName(name);
		f.setText(value == null ? "" : value);
		addRow(panel, gbc, label + ":", f);
		return f;
	}

	private void addRow(JPanel panel, GridBagConstraints gbc, String label, JComponent input) {
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(new JLabel(label), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(input, gbc);
		gbc.gridy++;
	}

	private void jbInit(JPanel inputPanel) {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Keeps closing via the window frame a cancel even though ok may run earlier in
				// the same dialog.
				canceled = true;
			}
		});
		okButton.setName("okButton");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		cancelButton.setName("cancelButton");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel main = new JPanel(new BorderLayout());
		main.add(new JLabel("  Test: " + (test.dbTestName == null ? "" : test.dbTestName)), BorderLayout.NORTH);
		main.add(inputPanel, BorderLayout.CENTER);
		main.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(main);
		// Pressing Enter anywhere in the dialog runs ok.
		getRootPane().setDefaultButton(okButton);
		pack();
		SwingUtil.centerWindow(this);
	}

	/**
	 * Prüft alle Eingaben, übernimmt sie in die TestProperties (neue Personen werden
	 * gespeichert) und schließt den Dialog.
	 */
	void ok() {
		// Every row is checked before anything is written. The first failing row shows its own
		// message and stops ok, leaving tp unchanged.
		for (PersonRow row : personRows) {
			if (!row.check()) return;
		}
		// The dates are only checked for being non-empty; their format is not checked here.
		if (testDateField != null && testDateField.getText().trim().length() == 0) {
			message("Bitte geben Sie das Testdatum an.");
			return;
		}
		if (sessionDateField != null && sessionDateField.getText().trim().length() == 0) {
			message("Bitte geben Sie das Sitzungsdatum an.");
			return;
		}
		PersonPersister pp = tp.getPersisterFactory().getPersonPersister();
		for (PersonRow row : personRows) {
			Person p = row.result;
			// Only persons with id 0, such as those created in check, are passed to update;
			// persons chosen from the list are assigned as they are.
			if (p.getDbIdX() == 0) {
				pp.update(p);
			}
			if (Person.INTERVIEWER.equals(row.role)) tp.interviewer = p;
			else if (Person.PROBAND.equals(row.role)) tp.proband = p;
			else if (Person.TOPIC.equals(row.role)) tp.topic = p;
			else if (Person.REPETITION.equals(row.role)) tp.repetition = p;
		}
		if (testDateField != null) tp.date = testDateField.getText().trim();
		if (sessionDateField != null) tp.sessionDate = sessionDateField.getText().trim();
		// Must be cleared before dispose so that the blocked constructor returns normally instead
		// of throwing.
		canceled = false;
		dispose();
	}

	private void message(String text) {
		JOptionPane.showMessageDialog(this, text, "Angaben unvollständig", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * @return true, wenn der Dialog abgebrochen wurde
	 */
	public boolean isCanceled() {
		// Since the constructor throws on cancel, a caller that obtains an instance normally sees
		// false here.
		return canceled;
	}
}
