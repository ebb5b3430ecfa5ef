package ralritix;

import entity.Answer;
import entity.MultipleAnswers;
import entity.Subtest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import persister.AnswerStore;
import persister.PersisterFactory;

import testtree.BaseNode;

/**
 * Berechnet den Wert eines Subtests aus den Antworten einer Testsitzung ({@link #answerStore})
 * nach dessen Regel ({@code Subtest.dbEvaluationRule}).<br />
 * Festlegungen:
 * <ul>
 * <li>Die Eingaben eines Subtests stehen in {@code Subtest.dbEvaluationExpression}.
 * {@code Subtest.dbFolder} ist nur die Gruppierung der Subtests (Pfad mit
 * {@code Subtest.PATH_SEPARATOR}) und geht nicht in die Berechnung ein.</li>
 * <li>Wert eines Items = Summe der Skalenwerte aller Antworten zu Items mit dieser Item-Nr.
 * (bei Mehrfachantworten also die Summe); ohne Antwort gibt es keinen Wert.</li>
 * <li>{@code SUMME} / {@code MITTELWERT}: der Ausdruck listet die Item-Nummern, getrennt durch
 * Komma, Semikolon oder Leerzeichen; Bereiche {@code a-b} und die Schreibweise
 * {@code {Item(n)}} sind erlaubt, z.B. {@code "1, 2, 5-7"}. Ergebnis ist die Summe bzw. der
 * Mittelwert der Werte der beantworteten Items. Bei der Summe wird mit
 * {@code dbComputeSubstituteValueEnabled} für jedes unbeantwortete Item der Mittelwert der
 * beantworteten als Ersatzwert eingesetzt. Ohne beantwortetes Item: kein Wert (null).</li>
 * <li>{@code FORMEL}: arithmetischer Ausdruck mit Zahlen (Dezimalpunkt), {@code + - * /},
 * Klammern und den Platzhaltern {@code {Item(n)}} (Wert des Items n) und {@code {Subtest(n)}}
 * (Wert des Subtests n desselben Tests, wie ihn der Item-Editor einfügt), z.B.
 * {@code "({Item(1)} + {Item(2)}) / 2 + {Subtest(3)}"}. Fehlt ein verwendeter Wert oder wird
 * durch 0 geteilt, gibt es keinen Wert (null); ein fehlerhafter Ausdruck, eine unbekannte Regel
 * oder ein unbekannter Subtest ergibt eine IllegalArgumentException.</li>
 * <li>Ein leerer Regeleintrag gilt als {@code MITTELWERT} (Vorgabe neuer Subtests).</li>
 * <li>Der Cache hält die berechneten Subtestwerte (und Subtest-Definitionen) der aktuellen
 * Sitzung; er wird nur mit {@code evalSubtest(.., true)} benutzt und mit
 * {@link #clearSubtestTestCache()} geleert.</li>
 * </ul>
 */
public class SubtestEvaluator {

	private static SubtestEvaluator instance;

	/**
	 * Die Antworten der auszuwertenden Testsitzung.
	 */
	public AnswerStore answerStore;

	private PersisterFactory persisterFactory;
	private BaseNode testTree;

	/** Subtestwerte je "testId/subtestNo" (Wert null = kein Wert) */
	private final Map<String, Number> valueCache = new HashMap<String, Number>();
	/** Subtest-Definitionen je "testId/subtestNo" */
	private final Map<String, Subtest> subtestCache = new HashMap<String, Subtest>();

	private SubtestEvaluator() {
	}

	/**
	 * Liefert die gemeinsam genutzte Instanz; bei anderer PersisterFactory oder anderem
	 * Testbaum wird ihr Cache geleert.
	 */
	public static synchronized SubtestEvaluator getInstance(PersisterFactory pf, BaseNode tree) {
		if (instance == null) {
			instance = new SubtestEvaluator();
		}
		if ((instance.persisterFactory != pf) || (instance.testTree != tree)) {
			instance.clearSubtestTestCache();
		}
		instance.persisterFactory = pf;
		instance.testTree = tree;
		return instance;
	}

	/**
	 * Leert den Cache der Subtestwerte und -definitionen.
	 */
	public void clearSubtestTestCache() {
		valueCache.clear();
		subtestCache.clear();
	}

	/**
	 * Berechnet den Wert des Subtests ohne Cache.
	 * @return der Wert oder null, wenn es keinen gibt
	 */
	public Number evalSubtest(long testId, long subtestNo) {
		return evalSubtest(testId, subtestNo, false);
	}

	/**
	 * Berechnet den Wert des Subtests.
	 * @param useCache true: bereits berechnete Werte dieser Sitzung werden wiederverwendet und
	 * neue im Cache abgelegt.
	 * @return der Wert oder null, wenn es keinen gibt
	 */
	public Number evalSubtest(long testId, long subtestNo, boolean useCache) {
		Map<String, Number> values = useCache ? valueCache : new HashMap<String, Number>();
		Map<Long, Double> itemValues = collectItemValues();
		return evalSubtest(testId, subtestNo, values, itemValues, new HashSet<String>());
	}

	private Number evalSubtest(long testId, long subtestNo, Map<String, Number> values,
			Map<Long, Double> itemValues, Set<String> running) {
		String key = testId + "/" + subtestNo;
		if (values.containsKey(key)) {
			return values.get(key);
		}
		if (!running.add(key)) {
			throw new IllegalArgumentException("Zirkulärer Bezug bei Subtest " + subtestNo + ".");
		}
		Subtest subtest = getSubtest(testId, subtestNo);
		String rule = subtest.dbEvaluationRule;
		String expr = subtest.dbEvaluationExpression == null ? "" : subtest.dbEvaluationExpression.trim();
		Number value;
		if ((rule == null) || rule.trim().equals("") || Subtest.RULE_AVG.equalsIgnoreCase(rule.trim())) {
			value = evalSumOrAverage(subtest, expr, itemValues, false);
		} else if (Subtest.RULE_SUM.equalsIgnoreCase(rule.trim())) {
			value = evalSumOrAverage(subtest, expr, itemValues, true);
		} else if (Subtest.RULE_FORMULA.equalsIgnoreCase(rule.trim())) {
			value = evalFormula(testId, subtest, expr, values, itemValues, running);
		} else {
			throw new IllegalArgumentException("Unbekannte Auswertungsregel '" + rule + "' bei Subtest " + subtestNo + ".");
		}
		running.remove(key);
		values.put(key, value);
		return value;
	}

	private Subtest getSubtest(long testId, long subtestNo) {
		String key = testId + "/" + subtestNo;
		Subtest s = subtestCache.get(key);
		if (s == null) {
			s = persisterFactory.getSubtestPersister().retrieveByNumber(testId, subtestNo);
			if (s == null) {
				throw new IllegalArgumentException("Subtest " + subtestNo + " des Tests (ID " + testId + ") existiert nicht.");
			}
			subtestCache.put(key, s);
		}
		return s;
	}

	/**
	 * Item-Nr. -> Summe der Skalenwerte aller Antworten zu diesem Item.
	 */
	private Map<Long, Double> collectItemValues() {
		Map<Long, Double> itemValues = new HashMap<Long, Double>();
		if (answerStore == null) {
			return itemValues;
		}
		for (Object o : answerStore.getAnswerList()) {
			MultipleAnswers ma = (MultipleAnswers) o;
			if (ma.answers == null) {
				continue;
			}
			for (Answer a : ma.answers) {
				if (a == null) {
					continue;
				}
				Long itemNo = Long.valueOf(a.dbItemNo);
				Double old = itemValues.get(itemNo);
				itemValues.put(itemNo, (old == null ? 0.0 : old.doubleValue()) + a.dbAnswerScaleValue);
			}
		}
		return itemValues;
	}

	private static final Pattern ITEM_TOKEN = Pattern.compile("\\{\\s*Item\\s*\\(\\s*(\\d+)\\s*\\)\\s*\\}", Pattern.CASE_INSENSITIVE);
	private static final Pattern SUBTEST_TOKEN = Pattern.compile("\\{\\s*Subtest\\s*\\(\\s*(\\d+)\\s*\\)\\s*\\}", Pattern.CASE_INSENSITIVE);

	private Number evalSumOrAverage(Subtest subtest, String expr, Map<Long, Double> itemValues, boolean sum) {
		List<Long> itemNos = parseItemList(subtest, ITEM_TOKEN.matcher(expr).replaceAll("$1"));
		double total = 0;
		int answered = 0;
		for (Long itemNo : itemNos) {
			Double v = itemValues.get(itemNo);
			if (v != null) {
				total += v.doubleValue();
				answered++;
			}
		}
		if (answered == 0) {
			return null;
		}
		if (!sum) {
			return Double.valueOf(total / answered);
		}
		if (subtest.dbComputeSubstituteValueEnabled) {
			total += (itemNos.size() - answered) * (total / answered);
		}
		return Double.valueOf(total);
	}

	/**
	 * Item-Nummern aus "1, 2; 5-7" (ohne Doppelte, in Reihenfolge).
	 */
	private static List<Long> parseItemList(Subtest subtest, String list) {
		List<Long> result = new ArrayList<Long>();
		for (String part : list.split("[,;\\s]+")) {
			if (part.length() == 0) {
				continue;
			}
			try {
				int dash = part.indexOf('-', 1);
				long from = Long.parseLong(dash < 0 ? part : part.substring(0, dash));
				long to = dash < 0 ? from : Long.parseLong(part.substring(dash + 1));
				for (long n = from; n <= to; n++) {
					if (!result.contains(Long.valueOf(n))) {
						result.add(Long.valueOf(n));
					}
				}
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("Ungültige Item-Angabe '" + part + "' bei Subtest "
					+ subtest.dbSubtestNo + " (erwartet: Item-Nummern, z.B. 1, 2, 5-7).");
			}
		}
		return result;
	}

	private Number evalFormula(long testId, Subtest subtest, String expr, Map<String, Number> values,
			Map<Long, Double> itemValues, Set<String> running) {
		if (expr.equals("")) {
			return null;
		}
		// Platzhalter durch ihre Werte ersetzen; fehlt ein Wert, gibt es kein Ergebnis
		StringBuffer sb = new StringBuffer();
		Matcher m = ITEM_TOKEN.matcher(expr);
		while (m.find()) {
			Double v = itemValues.get(Long.valueOf(m.group(1)));
			if (v == null) {
				return null;
			}
			m.appendReplacement(sb, "(" + v.toString() + ")");
		}
		m.appendTail(sb);
		String s = sb.toString();
		sb = new StringBuffer();
		m = SUBTEST_TOKEN.matcher(s);
		while (m.find()) {
			Number v = evalSubtest(testId, Long.parseLong(m.group(1)), values, itemValues, running);
			if (v == null) {
				return null;
			}
			m.appendReplacement(sb, "(" + Double.toString(v.doubleValue()) + ")");
		}
		m.appendTail(sb);
		double result = new FormulaParser(sb.toString(), subtest).parse();
		if (Double.isNaN(result) || Double.isInfinite(result)) {
			return null;
		}
		return Double.valueOf(result);
	}

	/**
	 * Einfacher rekursiver Parser für + - * / , Klammern und Zahlen.
	 */
	private static class FormulaParser {
		private final String s;
		private final Subtest subtest;
		private int pos = 0;

		FormulaParser(String s, Subtest subtest) {
			this.s = s;
			this.subtest = subtest;
		}

		double parse() {
			double v = expression();
			skipBlanks();
			if (pos < s.length()) {
				error();
			}
			return v;
		}

		private double expression() {
			double v = term();
			while (true) {
				skipBlanks();
				if (accept('+')) {
					v += term();
				} else if (accept('-')) {
					v -= term();
				} else {
					return v;
				}
			}
		}

		private double term() {
			double v = factor();
			while (true) {
				skipBlanks();
				if (accept('*')) {
					v *= factor();
				} else if (accept('/')) {
					v /= factor();
				} else {
					return v;
				}
			}
		}

		private double factor() {
			skipBlanks();
			if (accept('-')) {
				return -factor();
			}
			if (accept('+')) {
				return factor();
			}
			if (accept('(')) {
				double v = expression();
				skipBlanks();
				if (!accept(')')) {
					error();
				}
				return v;
			}
			int start = pos;
			while ((pos < s.length()) && (Character.isDigit(s.charAt(pos)) || (s.charAt(pos) == '.')
					|| (s.charAt(pos) == 'E') || (((s.charAt(pos) == '-') || (s.charAt(pos) == '+')) && (pos > start) && (s.charAt(pos - 1) == 'E')))) {
				pos++;
			}
			if (start == pos) {
				error();
			}
			try {
				return Double.parseDouble(s.substring(start, pos));
			} catch (NumberFormatException ex) {
				error();
				return 0;
			}
		}

		private boolean accept(char c) {
			if ((pos < s.length()) && (s.charAt(pos) == c)) {
				pos++;
				return true;
			}
			return false;
		}

		private void skipBlanks() {
			while ((pos < s.length()) && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		private void error() {
			throw new IllegalArgumentException("Fehlerhafte Formel bei Subtest " + subtest.dbSubtestNo
				+ " (Position " + (pos + 1) + "): " + subtest.dbEvaluationExpression);
		}
	}
}
