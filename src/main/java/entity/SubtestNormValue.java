package entity;

/**
 * Normwerte (Mittelwert und Standardabweichung) eines Subtests für eine
 * benannte Datenquelle (Normstichprobe).
 */
public class SubtestNormValue extends Entity {
	public long dbTestId;
	public long dbSubtestNo;
	public String dbDataSourceName;
	public double dbAverage;
	public double dbStdDeviation;

	public void setTestId(long testId) {
		dbTestId = testId;
	}
	public long getTestId() {
		return dbTestId;
	}

	public String getPK() {
		return "(TestId = " + dbTestId + ", Subtestnummer = " + dbSubtestNo + ", Datenquelle = " + dbDataSourceName + ")";
	}
}
