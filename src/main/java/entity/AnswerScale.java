/*
 * Holds an answer scale of a test, keyed by test id and scale number as getPK shows.
 * toSummaryString gives one indented "number - name" line, and toString gives the name alone.
 */
package entity;

import util.SQLString;

/**
 * Antwortskala eines Tests.
 */
public class AnswerScale extends Entity {
	
	public long dbScaleNo;
	public String dbScaleName;
	public long dbTestId;
	public void setTestId(long testId) {
		dbTestId = testId;
	}
	public long getTestId() {
		return dbTestId;
	}
	public String toSummaryString(int depth) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(SQLString.indent(depth));
		buffer.append(dbScaleNo).append(" - ").append(dbScaleName);
		buffer.append("\n");
		return buffer.toString();
	};
	public String toString() {
		return dbScaleName;
	}
	
	public String getPK() {
		return "(TestId = " + dbTestId + ", Skalennummer = " + dbScaleNo + ")";
	}

}
