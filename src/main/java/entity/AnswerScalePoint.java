package entity;

import util.SQLString;

public class AnswerScalePoint extends Entity {
	public static final char PATH_SEPARATOR = '~';

	public long dbTestId;
	
	/**
	 * Referenz zur Antwortskala
	 */
	public long dbScaleNo;
	
	public String dbFolder; //folder of the answer point
	
	/**
	 * fortlaufende Nummer des AnswerPoints innerhalb der Skala
	 */
	public int dbAnswerNo;
	
	public double dbScaleValue;
	
	/**
	 * Antworttext des Skalenpunktes
	 */
	public String dbAnswerText;
	
	/**
	 * Bezeichnung des Skalenpunktes
	 */
	public String dbPointName;
	
	public String dbAnswerSortValue;
	
	/**
	 * diese Darstellung ergibt eine lesbare Ausgabe (besteht aus
	 * Skalenwert und Punktname)
	 */
	public String toString() {
		return SQLString.double2String(dbScaleValue) + ": " + dbPointName;
	}

	/**
	 * Takes only the test id from t. The scale and answer numbers must be set separately.
	 */
	public AnswerScalePoint(Test t) {
		dbTestId = t.dbId;
	}

	public AnswerScalePoint() {
		super();
	}

	public void setTestId(long testId) {
		dbTestId = testId;
	}
	public long getTestId() {
		return dbTestId;
	}

	/**
	 * At the same depth, this line is four spaces deeper than the summary line of its AnswerScale.
	 */
	public String toSummaryString(int depth) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(SQLString.indent(depth));
		buffer.append("    ");
		buffer.append(SQLString.double2String(dbScaleValue));
		buffer.append(" - ");
		buffer.append(dbAnswerText);
		buffer.append("\n");
		return buffer.toString();
	}
	
	/**
	 * Key text, e.g. "(TestId = 5, Skalennummer = 2, Antwortnummer = 3)". dbId is not part of it.
	 */
	public String getPK() {
		return "(TestId = " + dbTestId + ", Skalennummer = " + dbScaleNo
				+ ", Antwortnummer = " + dbAnswerNo + ")"
;
	}
}
