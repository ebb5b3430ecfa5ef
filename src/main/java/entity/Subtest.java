/*
 * Represents a subtest of a test, keyed by test id plus subtest number, so test 7 subtest 3 gives
 * '(TestId = 7, Subtestnummer = 3)'. setTestId and getTestId read and write dbTestId.
 */
package entity;

/**
 * A tuple of a table "Subtests".
 */
public class Subtest extends Entity {
    public static final char PATH_SEPARATOR = '~';
    public long dbTestId;
    public long dbSubtestNo;
    public String dbFolder;
    public String dbSubtestName;
    public String dbSubtestLabel;
    public static final String RULE_SUM = "SUMME";
    public static final String RULE_AVG = "MITTELWERT";
    public static final String RULE_FORMULA = "FORMEL";
	public String dbEvaluationRule;
	public String dbEvaluationExpression;
	public String dbMinPoleDescription;
	public String dbMaxPoleDescription;
	public boolean dbReversePoleDisplay;
	/**
	 * Substitute-value computation stays on unless it is switched off.
	 */
	public boolean dbComputeSubstituteValueEnabled = true;

    @Override
    public void setTestId(long testId) {
		dbTestId = testId;
	}

    @Override
	public long getTestId() {
		return dbTestId;
	}

	public String toString() {
		// Shows number and name, e.g. '3: Anxiety'.
		return dbSubtestNo + ": " + dbSubtestName;
	}

    @Override
    public String getPK() {
        return "(TestId = " + dbTestId + ", Subtestnummer = " + dbSubtestNo + ")";
    }
}
