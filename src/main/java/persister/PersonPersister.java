package persister;

import java.util.List;

import entity.Person;
import entity.Test;

/**
 * Persister der Personen (Tabelle t_person).
 */
public class PersonPersister extends BasePersister<Person> {

	public PersonPersister(PersisterFactory pf) {
		super(pf, Person.class, "t_person");
	}

	/**
	 * Personen des Tests mit der Rolle, nach Namen sortiert.
	 */
	public List<Person> retrieveByRole(Test test, String role) {
		return select("testid = ? AND role = ?", "name", Long.valueOf(test.dbId), role);
	}
}
