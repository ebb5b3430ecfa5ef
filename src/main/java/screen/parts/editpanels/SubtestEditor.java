/*
 * Edits one Subtest entity in a grid of labelled fields. updateView copies the entity into the
 * fields, updateEntity copies them back, and isInputValid checks the input first and shows an
 * error dialog for the first problem it finds. Optional texts are stored trimmed, or as null when
 * blank. When a persister factory is present, the subtest persister is asked whether the entity is
 * already stored, which locks its number. It is also asked whether another subtest of the same
 * test already uses the entered number.
 */
package screen.parts.editpanels;

import entity.Subtest;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import screen.frames.RootFrame;

/**
 * Editor für einen Subtest: Nummer, Gliederung (Ordner), Name, Bezeichnung, Auswerteregel
 * (SUMME, MITTELWERT, FORMEL) mit Formel, Pol-Beschriftungen und Ersatzwert-Berechnung.
 * save (Editor) speichert ihn über den Subtest-Persister.
 */
public class SubtestEditor extends Editor {

	private JTextField subtestNoField;
	private JTextField folderField;
	private JTextField subtestNameField;
	private JTextField subtestLabelField;
	private JComboBox ruleCombo;
	private JTextField expressionField;
	private JTextField minPoleField;
	private JTextField maxPoleField;
	private JCheckBox reversePoleCheckBox;
	private JCheckBox substituteValueCheckBox;

	/**
	 * jbInit is not wrapped in a try block, so an exception while building the fields leaves the
	 * constructor.
	 */
	public SubtestEditor(RootFrame rootFrame) {
		super(rootFrame);
		jbInit();
		setInitComplete(true);
	}

	private void jbInit() {
		setLayout(new GridBagLayout());
		subtestNoField = new JTextField(6);
		subtestNoField.setName("subtestNoField");
		folderField = new JTextField(30);
		folderField.setName("folderField");
		folderField.setToolTipText("Hierarchische Gliederung, \u201e~\u201c trennt Hierarchiestufen");
		subtestNameField = new JTextField(30);
		subtestNameField.setName("subtestNameField");
		subtestLabelField = new JTextField(30);
		subtestLabelField.setName("subtestLabelField");
		// The combo's items are the rule constants themselves. This lets updateEntity store
		// getSelectedItem directly and lets isInputValid compare it with RULE_FORMULA by equals.
		ruleCombo = new JComboBox(new String[] {Subtest.RULE_SUM, Subtest.RULE_AVG, Subtest.RULE_FORMULA});
		ruleCombo.setName("ruleCombo");
		expressionField = new JTextField(30);
		expressionField.setName("expressionField");
		expressionField.setToolTipText("SUMME/MITTELWERT: Item-Nummern, z.B. 1, 2; FORMEL: z.B. ({Subtest(1)} + {Subtest(2)}) / 2");
		minPoleField = new JTextField(30);
		minPoleField.setName("minPoleField");
		maxPoleField = new JTextField(30);
		maxPoleField.setName("maxPoleField");
		reversePoleCheckBox = new JCheckBox("Pole vertauscht darstellen");
		reversePoleCheckBox.setName("reversePoleCheckBox");
		substituteValueCheckBox = new JCheckBox("Ersatzwert bei fehlenden Antworten berechnen");
		substituteValueCheckBox.setName("substituteValueCheckBox");
		// row is post-incremented on each call, so the ten rows take gridy 0 to 9 and row is 10
		// for the filler below.
		int row = 0;
		addRow("Subtest-Nr.:", subtestNoField, row++, false);
		addRow("Gliederung:", folderField, row++, true);
		addRow("Subtest-Name:", subtestNameField, row++, true);
		addRow("Bezeichnung:", subtestLabelField, row++, true);
		addRow("Auswerteregel:", ruleCombo, row++, false);
		addRow("Items / Formel:", expressionField, row++, true);
		addRow("Beschriftung Minimum-Pol:", minPoleField, row++, true);
		addRow("Beschriftung Maximum-Pol:", maxPoleField, row++, true);
		addRow("", reversePoleCheckBox, row++, false);
		addRow("", substituteValueCheckBox, row++, false);
		// An empty panel spanning both columns with weight 1 in both directions absorbs the
		// leftover space and pushes the rows to the top.
		add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * The label goes in column 0 without weight. The component goes in column 1 with weightx 1,
	 * and fill decides whether it stretches or keeps its preferred width, as the number field,
	 * rule combo and check boxes do.
	 */
	private void addRow(String label, JComponent c, int row, boolean fill) {
		Insets in = new Insets(3, 5, 3, 5);
		add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(c, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
				fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE, in, 0, 0));
	}

	@Override
	protected void updateView() {
		Subtest s = (Subtest) getEntity();
		// Without an entity, the fields keep whatever they showed before.
		if (s == null) {
			return;
		}
		subtestNoField.setText("" + s.dbSubtestNo);
		folderField.setText(s.dbFolder);
		subtestNameField.setText(s.dbSubtestName);
		subtestLabelField.setText(s.dbSubtestLabel);
		// A subtest without a rule shows RULE_AVG, and updateEntity then writes that shown rule
		// back into the entity.
		ruleCombo.setSelectedItem(s.dbEvaluationRule != null ? s.dbEvaluationRule : Subtest.RULE_AVG);
		expressionField.setText(s.dbEvaluationExpression);
		minPoleField.setText(s.dbMinPoleDescription);
		maxPoleField.setText(s.dbMaxPoleDescription);
		reversePoleCheckBox.setSelected(s.dbReversePoleDisplay);
		substituteValueCheckBox.setSelected(s.dbComputeSubstituteValueEnabled);
		// Die Nummer eines gespeicherten Subtests bleibt fest, da Formeln und Normwerte sie referenzieren.
		subtestNoField.setEditable(!(s.getDbIdX() != 0 && getPersisterFactory() != null
				&& getPersisterFactory().getSubtestPersister().retrieve(s.getDbIdX()) != null));
	}

	@Override
	protected void updateEntity() {
		Subtest s = (Subtest) getEntity();
		if (s == null) {
			return;
		}
		// A number that does not parse leaves dbSubtestNo unchanged instead of throwing.
		try {
			s.dbSubtestNo = Long.parseLong(subtestNoField.getText().trim());
		} catch (NumberFormatException ex) {
			// isInputValid verhindert das
		}
		s.dbFolder = emptyToNull(folderField.getText());
		// The name is only trimmed, so it can end up as an empty string, whereas the other texts
		// go through emptyToNull.
		s.dbSubtestName = subtestNameField.getText().trim();
		s.dbSubtestLabel = emptyToNull(subtestLabelField.getText());
		s.dbEvaluationRule = (String) ruleCombo.getSelectedItem();
		s.dbEvaluationExpression = emptyToNull(expressionField.getText());
		s.dbMinPoleDescription = emptyToNull(minPoleField.getText());
		s.dbMaxPoleDescription = emptyToNull(maxPoleField.getText());
		s.dbReversePoleDisplay = reversePoleCheckBox.isSelected();
		s.dbComputeSubstituteValueEnabled = substituteValueCheckBox.isSelected();
	}

	/**
	 * Blank or whitespace-only text becomes null, and anything else is trimmed. For example, "
	 * A~B " gives "A~B".
	 */
	private static String emptyToNull(String s) {
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}

	/**
	 * Name nicht leer, Nummer eine positive, im Test freie Zahl, bei FORMEL eine Formel.
	 */
	@Override
	public boolean isInputValid() {
		String msg = null;
		long no;
		try {
			// A parse failure maps to 0, so the no <= 0 branch reports it with the same message as
			// a zero or negative number.
			no = Long.parseLong(subtestNoField.getText().trim());
		} catch (NumberFormatException ex) {
			no = 0;
		}
		Subtest s = (Subtest) getEntity();
		// The checks run in the order name, number, formula, uniqueness, and only the first
		// failure is shown.
		if (subtestNameField.getText().trim().length() == 0) {
			msg = "Bitte geben Sie einen Subtest-Namen an!";
		} else if (no <= 0) {
			msg = "Bitte geben Sie als Subtest-Nr. eine positive ganze Zahl an!";
		} else if (Subtest.RULE_FORMULA.equals(ruleCombo.getSelectedItem()) && expressionField.getText().trim().length() == 0) {
			msg = "Bitte geben Sie f\u00fcr die Auswerteregel FORMEL eine Formel an!";
		} else if (s != null && getPersisterFactory() != null) {
			// The number is looked up within the entity's test. Finding the entity itself (same
			// id) is no conflict, so keeping an unchanged number passes. A new subtest with id 0
			// conflicts with any found subtest whose id is not 0.
			Subtest other = getPersisterFactory().getSubtestPersister().retrieveByNumber(s.dbTestId, no);
			if (other != null && other.getDbIdX() != s.getDbIdX()) {
				msg = "Die Subtest-Nr. " + no + " ist bereits vergeben.";
			}
		}
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, "Eingabe unvollst\u00e4ndig", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
