/*
 * Reads the stored default descriptions for a role, sorted alphabetically by description.
 */
package persister;

import java.util.List;

import entity.PersonDefaultDescription;

/**
 * Persister der Vorgabe-Bezeichnungen der Rollen (Tabelle t_persondefaultdescription).
 */
public class PersonDefaultDescriptionPersister extends BasePersister<PersonDefaultDescription> {

	public PersonDefaultDescriptionPersister(PersisterFactory pf) {
		super(pf, PersonDefaultDescription.class, "t_persondefaultdescription");
	}

	/**
	 * Filters on role alone, with no test id, unlike the test-scoped persisters; the list is
	 * untyped.
	 */
	public List retrieveByRole(String role) {
		return select("role = ?", "description", role);
	}
}
