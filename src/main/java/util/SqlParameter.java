package util;

/**
 * Platzhalter für einen Wert, der nicht in den SQL-Text geschrieben, sondern
 * als Parameter eines PreparedStatement gebunden wird (z.B. Dateiinhalte).
 * Seine SQL-Form ist das Fragezeichen.
 */
public class SqlParameter {

	private static final SqlParameter instance = new SqlParameter();

	private SqlParameter() {
	}

	public static SqlParameter getInstance() {
		return instance;
	}

	public String toString() {
		return "?";
	}
}
