package entity;

/**
 * Ein idiosynkratischer Textbaustein eines Tests: ein Platzhalter "{Idio:n}" in
 * Itemtexten, den eine Person der angegebenen Rolle zum angegebenen Zeitpunkt
 * (z.B. "VORHER") individuell füllt (siehe IdiosyncraticTextForIndividual).
 */
public class IdiosyncraticText extends Entity {
	public static final String TIME_BEFORE = "VORHER";

	public long dbTestId;
	public long dbIdioNo;
	/**
	 * Bezeichnung des Bausteins, wie sie beim Ausfüllen angezeigt wird
	 */
	public String dbIdioName;
	/**
	 * Rolle der ausfüllenden Person (Person.USER, Person.INTERVIEWER, ...)
	 */
	public String dbRole;
	/**
	 * Zeitpunkt des Ausfüllens, z.B. "VORHER"
	 */
	public String dbTimePoint = TIME_BEFORE;

	public void setTestId(long testId) {
		dbTestId = testId;
	}
	public long getTestId() {
		return dbTestId;
	}

	public String toString() {
		return dbIdioNo + ": " + dbIdioName;
	}

	public String getPK() {
		return "(TestId = " + dbTestId + ", Idio-Nummer = " + dbIdioNo + ")";
	}
}
