package persister;

import java.util.List;

import ralritix.TestProperties;

import entity.IdiosyncraticText;
import entity.IdiosyncraticTextForIndividual;
import entity.Person;

/**
 * Persister der individuell gefüllten idiosynkratischen Textbausteine
 * (Tabelle t_idiosyncratictextforindividual). Die Texte der Interviewer-Rolle gehören zum
 * Interviewer, die der übrigen Rollen zum Probanden (personid, 0 ohne Person), alle zur
 * Wiederholung (testrepetitionid, 0 ohne).
 */
public class IdiosyncraticTextForIndividualPersister extends BasePersister<IdiosyncraticTextForIndividual> {

	public IdiosyncraticTextForIndividualPersister(PersisterFactory pf) {
		super(pf, IdiosyncraticTextForIndividual.class, "t_idiosyncratictextforindividual");
	}

	/**
	 * Der Text zu Baustein, Person und Wiederholung, sonst null.
	 */
	public IdiosyncraticTextForIndividual retrieveForIndividual(long testId, long idioNo, long personId, long testRepetitionId) {
		return selectFirst("testid = ? AND idiono = ? AND personid = ? AND testrepetitionid = ?", "Id",
				Long.valueOf(testId), Long.valueOf(idioNo), Long.valueOf(personId), Long.valueOf(testRepetitionId));
	}

	/**
	 * Person-Id, unter der die Texte der Rolle stehen (0 ohne Person).
	 */
	public static long getPersonId(String role, Person interviewer, Person proband) {
		Person p = Person.INTERVIEWER.equals(role) ? interviewer : proband;
		return p == null ? 0 : p.dbId;
	}

	/**
	 * Ob für alle Textbausteine der Liste zu Person (siehe getPersonId) und Wiederholung der
	 * TestProperties ein nicht leerer Text vorliegt.
	 */
	public boolean isIdiosyncraticAssignmentComplete(TestProperties tp, List idios) {
		long repetitionId = tp.repetition == null ? 0 : tp.repetition.dbId;
		for (Object o : idios) {
			IdiosyncraticText idio = (IdiosyncraticText) o;
			IdiosyncraticTextForIndividual text = retrieveForIndividual(idio.dbTestId, idio.dbIdioNo,
					getPersonId(idio.dbRole, tp.interviewer, tp.proband), repetitionId);
			if (text == null || text.dbText == null || text.dbText.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}
}
