package screen.parts;

import entity.IdiosyncraticText;
import entity.IdiosyncraticTextForIndividual;
import entity.Person;
import entity.Test;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTextField;

import persister.IdiosyncraticTextForIndividualPersister;
import persister.PersisterFactory;

import screen.frames.RootFrame;
import screen.parts.editpanels.Editor;

/**
 * Pflege der idiosynkratischen Textbausteine einer Rolle (Zeitpunkt "VORHER"): je Baustein ein
 * Eingabefeld. Die Texte werden als IdiosyncraticTextForIndividual zur Person der Rolle
 * (Interviewer-Rolle: Interviewer, sonst Proband) und zur Wiederholung gespeichert (Person-Id bzw.
 * Wiederholungs-Id 0, wenn keine gesetzt ist).
 */
public class IdioAssignmentPanel extends Editor {

	private final String role;
	private final Person interviewer;
	private final Person proband;
	private final Person repetition;
	private final List<IdiosyncraticText> idios = new ArrayList<IdiosyncraticText>();
	private final List<JTextField> fields = new ArrayList<JTextField>();
	private final List<IdiosyncraticTextForIndividual> stored = new ArrayList<IdiosyncraticTextForIndividual>();
	private boolean readOnly = false;

	/**
	 * @param rootFrame liefert Test und PersisterFactory (z.B. TestProperties)
	 * @param role Rolle der ausfüllenden Person (Person.USER, INTERVIEWER, PROBAND)
	 * @param user Nutzer (nur zur Anzeige, darf null sein)
	 * @param interviewer Interviewer, dem die Texte der Interviewer-Rolle gehören (darf null sein)
	 * @param proband Proband, dem die Texte der übrigen Rollen gehören (darf null sein)
	 * @param topic Gegenstand (nur zur Anzeige, darf null sein)
	 * @param repetition Wiederholung, der die Texte gehören (darf null sein)
	 * @param showHeading zeigt oberhalb der Felder Rolle und Personen an
	 * @param editable false: Felder nur lesbar (wie setReadOnly(true))
	 */
	public IdioAssignmentPanel(RootFrame rootFrame, String role, Person user, Person interviewer, Person proband,
			Person topic, Person repetition, boolean showHeading, boolean editable) {
		super(rootFrame);
		this.role = role;
		this.interviewer = interviewer;
		this.proband = proband;
		this.repetition = repetition;
		setName("idioAssignmentPanel");
		setLayout(new GridBagLayout());

		Test test = getRootFrame().getTest();
		PersisterFactory pf = getPersisterFactory();
		List list = pf.getIdiosyncraticPersister().retrieveIdioListForRole(test, role, IdiosyncraticText.TIME_BEFORE);
		if (list != null) {
			for (Object o : list) {
				idios.add((IdiosyncraticText) o);
			}
		}

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;
		if (showHeading) {
			gbc.gridx = 0;
			gbc.gridwidth = 2;
			JLabel heading = new JLabel("<html>Textbausteine für: " + Objects.toString(Person.role2Description(test, role), "")
					+ describe("Interviewer", interviewer) + describe("Proband", proband)
					+ describe("Gegenstand", topic) + describe("Wiederholung", repetition) + "</html>");
			heading.setName("idioHeading");
			add(heading, gbc);
			gbc.gridwidth = 1;
			gbc.gridy++;
		}

		IdiosyncraticTextForIndividualPersister ip = pf.getIdiosyncraticTextForIndividualPersister();
		for (int i = 0; i < idios.size(); i++) {
			IdiosyncraticText idio = idios.get(i);
			IdiosyncraticTextForIndividual text = ip.retrieveForIndividual(idio.dbTestId, idio.dbIdioNo, getPersonId(), getRepetitionId());
			stored.add(text);

			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			add(new JLabel(idio.dbIdioNo + ": " + (idio.dbIdioName == null ? "" : idio.dbIdioName)), gbc);

			JTextField field = new JTextField(30);
			field.setName("idioField" + idio.dbIdioNo);
			field.setText(text == null || text.dbText == null ? "" : text.dbText);
			fields.add(field);
			gbc.gridx = 1;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(field, gbc);
			gbc.gridy++;
		}
		if (idios.isEmpty()) {
			gbc.gridx = 0;
			add(new JLabel("Für diese Rolle gibt es keine idiosynkratischen Textbausteine."), gbc);
		}
		setReadOnly(!editable);
		setInitComplete(true);
	}

	private static String describe(String label, Person p) {
		if (p == null) {
			return "";
		}
		return "<br>" + label + ": " + p.dbName;
	}

	private long getPersonId() {
		return IdiosyncraticTextForIndividualPersister.getPersonId(role, interviewer, proband);
	}

	private long getRepetitionId() {
		return repetition == null ? 0 : repetition.dbId;
	}

	/**
	 * @return true, wenn jeder Textbaustein einen nicht leeren Text hat
	 */
	public boolean isIdiosyncraticAssignmentComplete() {
		for (JTextField f : fields) {
			if (f.getText().trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return Anzahl der Textbausteine der Rolle
	 */
	public int getIdioListSize() {
		return idios.size();
	}

	/**
	 * Schreibgeschützt: Felder nicht editierbar, save speichert nichts.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		for (JTextField f : fields) {
			f.setEditable(!readOnly);
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Speichert die Texte (neue Zeilen nur für nicht leere Eingaben).
	 */
	public void save() {
		if (readOnly) {
			return;
		}
		IdiosyncraticTextForIndividualPersister ip = getPersisterFactory().getIdiosyncraticTextForIndividualPersister();
		for (int i = 0; i < idios.size(); i++) {
			IdiosyncraticText idio = idios.get(i);
			String text = fields.get(i).getText();
			IdiosyncraticTextForIndividual row = stored.get(i);
			if (row == null) {
				if (text.trim().length() == 0) {
					continue;
				}
				row = new IdiosyncraticTextForIndividual();
				row.dbTestId = idio.dbTestId;
				row.dbIdioNo = idio.dbIdioNo;
				row.dbPersonId = getPersonId();
				row.dbTestRepetitionId = getRepetitionId();
				stored.set(i, row);
			}
			else if (text.equals(row.dbText)) {
				continue;
			}
			row.dbText = text;
			ip.update(row);
		}
	}
}
