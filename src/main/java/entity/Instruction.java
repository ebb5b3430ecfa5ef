package entity;

/**
 * Eine Instruktion (Anweisungstext) eines Tests, z.B. die Testinstruktion oder
 * die Instruktion zu einem Item. Innerhalb des Tests über dbInstructionNo adressiert.
 */
public class Instruction extends Entity {
	public long dbTestId;
	public long dbInstructionNo;
	public String dbInstructionName;
	public String dbInstructionText;
	/**
	 * Art der Instruktion, z.B. "TEST" für die Testinstruktion.
	 */
	public String dbInstructionType;

	public Instruction() {
	}

	public void setTestId(long testId) {
		dbTestId = testId;
	}
	public long getTestId() {
		return dbTestId;
	}

	public String toString() {
		return dbInstructionNo + ": " + dbInstructionName;
	}

	public String getPK() {
		return "(TestId = " + dbTestId + ", Instruktionsnummer = " + dbInstructionNo + ")";
	}
}
