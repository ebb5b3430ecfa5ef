package util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hilfsfunktionen für Texte in SQL-Anweisungen und für Zahlen- und Datumsdarstellungen.
 */
public class SQLString {

	/**
	 * Liefert den Text als SQL-Zeichenkettenliteral mit Hochkommas; enthaltene
	 * Hochkommas werden verdoppelt. null ergibt NULL.
	 */
	public static String escape(String s) {
		if (s == null) {
			return "NULL";
		}
		return "'" + s.replace("'", "''") + "'";
	}

	/**
	 * Zahl als Text mit Punkt als Dezimaltrenner; ganze Zahlen ohne ".0".
	 */
	public static String double2String(double d) {
		if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
			return Long.toString((long) d);
		}
		return Double.toString(d);
	}

	/**
	 * Einrückung je nach Tiefe (zwei Leerzeichen je Stufe).
	 */
	public static String indent(int depth) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < depth; i++) {
			b.append("  ");
		}
		return b.toString();
	}

	/**
	 * Aktuelles Datum, z.B. "24.12.2024".
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
	}

	/**
	 * Aktueller Zeitpunkt, z.B. "24.12.2024 13:45:10".
	 */
	public static String getCurrentTimeStamp() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
	}
}
