package persister;

import entity.Subtest_Stdwerte;
import entity.TestSession;

/**
 * Persister der Subtest-Standardwerte je Testsitzung (Tabelle t_subtest_stdwerte,
 * ohne eigene Id: jedes update fügt eine Zeile ein).
 */
public class Subtest_StdwertePersister extends BasePersister<Subtest_Stdwerte> {

	public Subtest_StdwertePersister(PersisterFactory pf) {
		super(pf, Subtest_Stdwerte.class, "t_subtest_stdwerte");
	}

	public String getDefaultOrderBy() {
		return "testsessionid, subtestno";
	}

	public void deleteAllOfTestsession(TestSession ts) {
		execute("DELETE FROM t_subtest_stdwerte WHERE testsessionid = ?", Long.valueOf(ts.dbId));
	}
}
