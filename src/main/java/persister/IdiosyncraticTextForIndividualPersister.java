package persister;

import java.util.List;

import ralritix.TestProperties;

import entity.IdiosyncraticText;
import entity.IdiosyncraticTextForIndividual;

/**
 * Persister der individuell gefüllten idiosynkratischen Textbausteine
 * (Tabelle t_idiosyncratictextforindividual). Die Texte aller Rollen gehören
 * zum Probanden (personid, 0 ohne Proband) und zur Wiederholung (testrepetitionid, 0 ohne).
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
	 * Ob für alle Textbausteine der Liste zu Proband und Wiederholung der
	 * TestProperties ein nicht leerer Text vorliegt.
	 */
	public boolean isIdiosyncraticAssignmentComplete(TestProperties tp, List idios) {
		long personId = tp.proband == null ? 0 : tp.proband.dbId;
		long repetitionId = tp.repetition == null ? 0 : tp.repetition.dbId;
		for (Object o : idios) {
			IdiosyncraticText idio = (IdiosyncraticText) o;
			IdiosyncraticTextForIndividual text = retrieveForIndividual(idio.dbTestId, idio.dbIdioNo, personId, repetitionId);
			if (text == null || text.dbText == null || text.dbText.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}
}
