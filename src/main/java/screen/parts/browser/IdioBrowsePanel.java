/*
 * Manages the idiosyncratic text parts of the current test, each with a number, a name, the role
 * of the person who fills it and a time point. newItem and openEditWindow both go through
 * editDialog, which shows the name and role in a modal OK/Cancel dialog and writes them into the
 * entity only on confirmation. Only then do the callers pass the entity to the entity persister
 * and refresh the table, and newItem also selects the new row. The table lists number, name, role
 * and time point.
 */
package screen.parts.browser;

import entity.EntityTableModel;
import entity.IdiosyncraticText;
import entity.Person;
import entity.Test;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import screen.frames.RootFrame;

/**
 * Browser für die idiosynkratischen Textteile des Tests. Ein Textteil "{Idio:n}" wird vor dem
 * Test von einer Person der angegebenen Rolle individuell gefüllt.
 */
public class IdioBrowsePanel extends Browser<IdiosyncraticText> {

	/**
	 * The combo box lists roles in this order, and editDialog maps the selected index back through
	 * this array, so labels and stored values stay aligned by position.
	 */
	private static final String[] ROLES = {Person.PROBAND, Person.INTERVIEWER, Person.USER};

	public IdioBrowsePanel(RootFrame rootFrame) {
		super(rootFrame);
		setNumberLabel("Nr.:");
		setNameLabel("Bezeichnung:");
		setListLabel("Vorhandene/gefundene idiosynkratische Textteile:");
		setTableName("IdiosyncraticText");
	}

	@Override
	public void newItem() {
		IdiosyncraticText it = new IdiosyncraticText();
		it.dbTestId = getRootTest().dbId;
		// The number is fixed before the dialog and is shown there only as a label, so the user
		// cannot change it.
		it.dbIdioNo = getEntityPersister().getNextAvailableNo(getRootTest());
		// The name is prefilled from whatever is currently typed in the browser's name field.
		it.dbIdioName = elementNameField.getText();
		// New parts default to the proband role, which editDialog then preselects.
		it.dbRole = Person.PROBAND;
		if (editDialog(it, "Neuen idiosynkratischen Textteil anlegen")) {
			getEntityPersister().update(it);
			updateBrowserTable();
			setSelectedItem(it);
		}
	}

	@Override
	public void openEditWindow(IdiosyncraticText it) {
		if (editDialog(it, "Idiosynkratischen Textteil editieren")) {
			getEntityPersister().update(it);
			updateBrowserTable();
		}
	}

	/**
	 * Bezeichnung und Rolle abfragen; true, wenn mit OK und einer Bezeichnung bestätigt.
	 */
	private boolean editDialog(IdiosyncraticText it, String title) {
		Test test = getRootTest();
		String[] roleNames = new String[ROLES.length];
		int selected = 0;
		for (int i = 0; i < ROLES.length; i++) {
			// Each label is the test's description of the role if it is non-blank, otherwise the
			// raw role constant, which is also used when there is no test.
			String d = test != null ? Person.role2Description(test, ROLES[i]) : null;
			roleNames[i] = d != null && d.trim().length() > 0 ? d : ROLES[i];
			// If dbRole matches none of ROLES, index 0 (proband) stays selected.
			if (ROLES[i].equals(it.dbRole)) {
				selected = i;
			}
		}
		JTextField nameField = new JTextField(it.dbIdioName, 30);
		nameField.setName("idioNameField");
		JComboBox roleCombo = new JComboBox(roleNames);
		roleCombo.setName("idioRoleCombo");
		roleCombo.setSelectedIndex(selected);
		JPanel p = new JPanel(new GridLayout(0, 2, 5, 5));
		p.add(new JLabel("Nr.:"));
		p.add(new JLabel("" + it.dbIdioNo));
		p.add(new JLabel("Bezeichnung:"));
		p.add(nameField);
		p.add(new JLabel("Wird ausgef\u00fcllt von:"));
		p.add(roleCombo);
		// The same panel is shown again after an error, so the typed text survives. Only OK with a
		// non-blank name leaves the loop; cancel or close returns false.
		while (true) {
			int answer = JOptionPane.showConfirmDialog(this, p, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (answer != JOptionPane.OK_OPTION) {
				return false;
			}
			if (nameField.getText().trim().length() > 0) {
				break;
			}
			JOptionPane.showMessageDialog(this, "Bitte geben Sie eine Bezeichnung an!", "Bezeichnung fehlt", JOptionPane.ERROR_MESSAGE);
		}
		// The entity is written only after a confirmed dialog, so a cancelled edit leaves it
		// untouched.
		it.dbIdioName = nameField.getText().trim();
		it.dbRole = ROLES[roleCombo.getSelectedIndex()];
		// An existing time point is kept; only a missing one is set to the before-test value.
		if (it.dbTimePoint == null) {
			it.dbTimePoint = IdiosyncraticText.TIME_BEFORE;
		}
		return true;
	}

	@Override
	protected int confirmDelete(IdiosyncraticText it) {
		return JOptionPane.showConfirmDialog(this, "Soll der idiosynkratische Textteil " + it.dbIdioName + " wirklich gel\u00f6scht werden",
				"L\u00f6schen best\u00e4tigen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	@Override
	protected EntityTableModel getElementTableModel(String additionalWhereClause) {
		String[] columnDisplayNames = {"Nr.", "Bezeichnung", "Rolle", "Zeitpunkt"};
		String[] fieldNames = {"dbIdioNo", "dbIdioName", "dbRole", "dbTimePoint"};
		int[] colWidths = {40, 250, 100, 80};
		// Only the number column has a fixed width.
		boolean[] colWidthsFixed = {true, false, false, false};
		return new EntityTableModel<IdiosyncraticText>(getEntityPersister(), getRootFrame().getTest(),
				additionalWhereClause, fieldNames, columnDisplayNames, colWidths, colWidthsFixed);
	}
}
