package persister;

import java.util.List;

import entity.IdiosyncraticText;
import entity.Test;

/**
 * Persister der idiosynkratischen Textbausteine (Tabelle t_idiosyncratictext).
 */
public class IdiosyncraticTextPersister extends BasePersister<IdiosyncraticText> {

	public IdiosyncraticTextPersister(PersisterFactory pf) {
		super(pf, IdiosyncraticText.class, "t_idiosyncratictext");
	}

	protected String getNumberColumn() {
		return "idiono";
	}

	/**
	 * Textbausteine des Tests für die Rolle (null = alle Rollen) und den Zeitpunkt (z.B. "VORHER").
	 */
	public List retrieveIdioListForRole(Test test, String role, String time) {
		if (role == null) {
			return select("testid = ? AND timepoint = ?", "idiono", Long.valueOf(test.dbId), time);
		}
		return select("testid = ? AND role = ? AND timepoint = ?", "idiono", Long.valueOf(test.dbId), role, time);
	}
}
