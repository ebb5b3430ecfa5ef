/*
 * Maps Subtest rows of t_subtest, numbered per test in subtestno, and offers the next free subtest
 * number of a test.
 */
package persister;

import entity.Subtest;
import entity.Test;

/**
 * Persister der Subtests (Tabelle t_subtest).
 */
public class SubtestPersister extends BasePersister<Subtest> {

	public SubtestPersister(PersisterFactory pf) {
		super(pf, Subtest.class, "t_subtest");
	}

	protected String getNumberColumn() {
		return "subtestno";
	}

	public long getNextAvailableSubtestNo(Test test) {
		return getNextAvailableNo(test);
	}
}
