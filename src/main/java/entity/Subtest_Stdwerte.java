/*
 * Holds one standard value of a subtest in one test session, identified only by session id plus
 * subtest number. setDbId discards its argument, getDbIdX returns 0 and isIdSupported is false.
 */
package entity;

/**
 * Der Standardwert eines Subtests innerhalb einer Testsession (ohne eigene ID).
 */
public class Subtest_Stdwerte extends Entity {
    public long dbTestsessionId;
	public long dbSubtestNo;
	/**
	 * This is a boxed Double, so it may be null, unlike a primitive.
	 */
	public Double dbStdwert;

    public Subtest_Stdwerte() {}

    public Subtest_Stdwerte(TestSession ts, Subtest subtest) {
        this.dbTestsessionId = ts.dbId;
        this.dbSubtestNo = subtest.dbSubtestNo;
    }

    @Override
    public String getPK() {
        return "(TestsessionId = " + dbTestsessionId + ", Subtestnummer = " + dbSubtestNo + ")";
    }

    @Override
    public void setDbId(long dbId) {}

    @Override
    public long getDbIdX() {
        return 0;
    }

    @Override
    public boolean isIdSupported() {
        return false;
    }
}
