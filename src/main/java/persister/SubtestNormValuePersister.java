package persister;

import java.util.List;

import entity.SubtestNormValue;
import entity.Test;

/**
 * Persister der Normwerte der Subtests (Tabelle t_subtestnormvalue); je Subtest
 * und Datenquelle eine Zeile. Die Nummer ist die Subtestnummer.
 */
public class SubtestNormValuePersister extends BasePersister<SubtestNormValue> {

	public SubtestNormValuePersister(PersisterFactory pf) {
		super(pf, SubtestNormValue.class, "t_subtestnormvalue");
	}

	protected String getNumberColumn() {
		return "subtestno";
	}

	/**
	 * Namen der Datenquellen, zu denen der Test Normwerte hat (ohne Doppelte).
	 */
	public List retrieveDataSourceNames(Test test) {
		return selectStrings("SELECT DISTINCT datasourcename FROM t_subtestnormvalue WHERE testid = ? ORDER BY datasourcename",
				Long.valueOf(test.dbId));
	}

	/**
	 * Löscht alle Normwerte des Tests zu dieser Datenquelle.
	 */
	public void deleteAllOfDataSource(Test test, String dataSourceName) {
		execute("DELETE FROM t_subtestnormvalue WHERE testid = ? AND datasourcename = ?",
				Long.valueOf(test.dbId), dataSourceName);
	}
}
