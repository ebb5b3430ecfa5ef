package persister;

import java.util.List;

import entity.Test;

/**
 * Persister der Tests (Tabelle t_test).
 */
public class TestPersister extends BasePersister<Test> {

	/** Tabellen mit einer Spalte testid (Reihenfolge beliebig, es gibt keine Fremdschlüssel) */
	private static final String[] TABLES_WITH_TESTID = {
		"t_treenode", "t_item", "t_instruction", "t_answerscale", "t_answerscalepoint", "t_answer",
		"t_subtest", "t_subtestnormvalue", "t_testsession", "t_person", "t_filedocument",
		"t_idiosyncratictext", "t_idiosyncratictextforindividual"
	};

	public TestPersister(PersisterFactory pf) {
		super(pf, Test.class, "t_test");
	}

	/**
	 * Liefert den Basisnamen, wenn ihn noch kein Test trägt, sonst "Basisname (2)", "(3)" usw.
	 */
	public String generateUniqueNewTestName(String baseName) {
		List<String> names = selectStrings("SELECT testname FROM t_test");
		String name = baseName;
		for (int i = 2; names.contains(name); i++) {
			name = baseName + " (" + i + ")";
		}
		return name;
	}

	/**
	 * Alle in den Tests verwendeten Werte von Kategorie 1 (ohne Doppelte).
	 */
	public List retrieveDefaultCategory1List() {
		return selectStrings("SELECT DISTINCT category1 FROM t_test ORDER BY category1");
	}

	/**
	 * Alle Werte von Kategorie 2 der Tests mit der angegebenen Kategorie 1 (ohne Doppelte).
	 */
	public List retrieveDefaultCategory2List(String category1) {
		if (category1 == null) {
			return selectStrings("SELECT DISTINCT category2 FROM t_test WHERE category1 IS NULL ORDER BY category2");
		}
		return selectStrings("SELECT DISTINCT category2 FROM t_test WHERE category1 = ? ORDER BY category2", category1);
	}

	/**
	 * Löscht den Test mitsamt allen Zeilen, die zu ihm gehören.
	 */
	public void delete(Test test) {
		Long testId = Long.valueOf(test.dbId);
		execute("DELETE FROM t_subtest_stdwerte WHERE testsessionid IN (SELECT Id FROM t_testsession WHERE testid = ?)", testId);
		for (String table : TABLES_WITH_TESTID) {
			execute("DELETE FROM " + table + " WHERE testid = ?", testId);
		}
		super.delete(test);
	}
}
