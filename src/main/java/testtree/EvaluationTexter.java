package testtree;

import entity.Answer;
import entity.IdiosyncraticText;
import entity.IdiosyncraticTextForIndividual;
import entity.Instruction;
import entity.Item;
import entity.MultipleAnswers;
import entity.Person;
import entity.Test;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import persister.IdiosyncraticTextForIndividualPersister;
import persister.PersisterFactory;

import ralritix.SubtestEvaluator;
import ralritix.TestProperties;

import util.SQLString;

/**
 * Erzeugt Klartexte (Auswertungstexte) aus einer Vorlage: für eine beantwortete Frage (Vorlage
 * des Items, z.B. {@code Item.dbEvaluationText}) bzw. für Kopf und Fuß des Protokolls.<br />
 * Platzhalter (wie sie Item-Editor und Klartext-Editor einfügen):
 * <ul>
 * <li>{@code {Iteminstruktion}}, {@code {Itemfrage}}: Instruktionstext bzw. Frage des Items;
 * darin enthaltene Platzhalter werden mit ersetzt, {@code {Skala}} durch die Antworttexte.</li>
 * <li>{@code {Skalenwert}}, {@code {Antworttext}}: Skalenwerte bzw. Antworttexte der Antworten,
 * bei mehreren verbunden mit dem Verbindungswort des Items; {@code {FreierKommentar}}.</li>
 * <li>{@code {Itemnummer}}, {@code {Knotenpfad}}; {@code {Bedingung}}: Bedingung des nächsten
 * übergeordneten Entscheidungsknotens (dessen Tooltip-Text).</li>
 * <li>{@code {Antwort(n)}}: Antwort(en) auf das Item Nr. n; {@code {Antwort:Bezeichner}} (auch
 * {@code <Antwort:Bezeichner>}): Antwort(en) auf das Item bzw. den Knoten mit diesem Namen (die
 * zuletzt gegebene); {@code {zurückliegende Antwort:n}}: die Antwort n Schritte vor diesem
 * Knoten (bei Kopf/Fuß: n Schritte vor dem Ende). Angezeigt wird der Antworttext, ohne Text der
 * Skalenwert.</li>
 * <li>{@code {Subtest(n)}}: Wert des Subtests n (SubtestEvaluator), leer ohne Wert.</li>
 * <li>{@code {Idio:n}}: idiosynkratischer Text n für die Person seiner Rolle (Interviewer-Rolle:
 * Interviewer, sonst Proband) und die Wiederholung der Sitzung; {@code {Person:ROLLE}}: Name der
 * Person dieser Rolle.</li>
 * </ul>
 * Unbekannte Platzhalter bleiben stehen.
 */
public class EvaluationTexter {

	private static final String DEFAULT_CONN_WORD = " und ";

	/** Alle Platzhalter {..} sowie die Schreibweise <Antwort:Name> / &lt;Antwort:Name&gt; */
	private static final Pattern TOKEN = Pattern.compile(
		"\\{([^{}]*)\\}|(?:<|&lt;)(Antwort:[^<>&\\s]+)(?:>|&gt;)");

	private static final Pattern ANSWER_FIX = Pattern.compile("(?i)Antwort\\s*\\(\\s*(\\d+)\\s*\\)");
	private static final Pattern ANSWER_VAR = Pattern.compile("(?i)Antwort\\s*:\\s*(.+)");
	private static final Pattern ANSWER_EARLIER = Pattern.compile("(?i)zur\u00fcckliegende\\s+Antwort\\s*:\\s*(\\d+)");
	private static final Pattern SUBTEST = Pattern.compile("(?i)Subtest\\s*\\(\\s*(\\d+)\\s*\\)");
	private static final Pattern IDIO = Pattern.compile("(?i)Idio\\s*:\\s*(\\d+)");
	private static final Pattern PERSON = Pattern.compile("(?i)Person\\s*:\\s*(\\S+)");

	/**
	 * Füllt die Vorlage.
	 *
	 * @param tp Testdaten der Sitzung (Antworten in {@code tp.answerStore}).
	 * @param node der beantwortete Frageknoten, bei Kopf/Fuß der Wurzelknoten.
	 * @param ma die Antworten zum Knoten (bei Kopf/Fuß null).
	 * @param template die Vorlage; null: bei einem Frageknoten die Vorlage des Items für das
	 * Protokoll, sonst leerer Text.
	 * @param protocolNo Protokoll-Nr. (1-3).
	 * @return der gefüllte Text (internes Markup), nie null.
	 */
	public static String getEvaluationText(TestProperties tp, BaseNode node, MultipleAnswers ma, String template, int protocolNo) {
		QuestionNode qn = (node instanceof QuestionNode) ? (QuestionNode) node : null;
		Item item = (qn != null) ? qn.getItem() : null;
		if (template == null) {
			template = (item != null) ? item.getEvaluationText(protocolNo) : null;
		}
		if ((template == null) || (template.length() == 0)) {
			return "";
		}
		if ((ma == null) && (qn != null) && (tp.answerStore != null)) {
			ma = tp.answerStore.getAnswer(qn);
		}

		Context c = new Context();
		c.tp = tp;
		c.pf = tp.getPersisterFactory();
		c.node = node;
		c.qn = qn;
		c.item = item;
		c.ma = ma;
		c.protocolNo = protocolNo;
		if (item != null) {
			c.connWord = item.getEvaluationAnswerConnWord(protocolNo);
		}
		if (c.connWord == null) {
			c.connWord = DEFAULT_CONN_WORD;
		}

		// Frage und Instruktion zuerst einsetzen, damit deren Platzhalter mit ersetzt werden
		String text = template;
		if (item != null) {
			text = text.replace("{Itemfrage}", nn(item.dbItemQuestion));
			text = text.replace("{Iteminstruktion}", getInstructionText(c.pf, item));
		} else {
			text = text.replace("{Itemfrage}", "").replace("{Iteminstruktion}", "");
		}

		StringBuffer sb = new StringBuffer();
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			String token = (m.group(1) != null) ? m.group(1) : m.group(2);
			String value = replaceToken(c, token.trim());
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static class Context {
		TestProperties tp;
		PersisterFactory pf;
		BaseNode node;
		QuestionNode qn;
		Item item;
		MultipleAnswers ma;
		int protocolNo;
		String connWord;
	}

	/**
	 * Wert eines Platzhalters (ohne Klammern) oder null, wenn er unbekannt ist.
	 */
	private static String replaceToken(Context c, String token) {
		if (token.equalsIgnoreCase("Skalenwert")) {
			return getScaleValues(c.ma, c.connWord);
		}
		if (token.equalsIgnoreCase("Antworttext") || token.equalsIgnoreCase("Skala")) {
			return getAnswerTexts(c, c.ma, c.connWord);
		}
		if (token.equalsIgnoreCase("FreierKommentar")) {
			if ((c.ma != null) && (c.ma.answers != null) && (c.ma.answers.length > 0) && (c.ma.answers[0] != null)) {
				return nn(c.ma.answers[0].dbFreeComment);
			}
			return "";
		}
		if (token.equalsIgnoreCase("Itemnummer")) {
			return (c.item != null) ? String.valueOf(c.item.dbItemNo) : "";
		}
		if (token.equalsIgnoreCase("Knotenpfad")) {
			return (c.qn != null) ? nn(c.qn.getPathAsNodeNumberString()) : "";
		}
		if (token.equalsIgnoreCase("Bedingung")) {
			return getCondition(c.node);
		}
		Matcher m = ANSWER_FIX.matcher(token);
		if (m.matches()) {
			return getAnswerDisplay(c, findAnswerByItemNo(c, Long.parseLong(m.group(1))));
		}
		m = ANSWER_EARLIER.matcher(token);
		if (m.matches()) {
			return getAnswerDisplay(c, findEarlierAnswer(c, Integer.parseInt(m.group(1))));
		}
		m = ANSWER_VAR.matcher(token);
		if (m.matches()) {
			return getAnswerDisplay(c, findAnswerByName(c, m.group(1).trim()));
		}
		m = SUBTEST.matcher(token);
		if (m.matches()) {
			return getSubtestValue(c, Long.parseLong(m.group(1)));
		}
		m = IDIO.matcher(token);
		if (m.matches()) {
			return getIdioText(c, Long.parseLong(m.group(1)));
		}
		m = PERSON.matcher(token);
		if (m.matches()) {
			return getPersonName(c.tp, m.group(1));
		}
		return null;
	}

	private static String nn(String s) {
		return (s == null) ? "" : s;
	}

	private static String getInstructionText(PersisterFactory pf, Item item) {
		if (item.dbItemInstructionNo == 0) {
			return "";
		}
		Instruction ins = pf.getInstruction(item.dbTestId, item.dbItemInstructionNo);
		return (ins != null) ? nn(ins.dbInstructionText) : "";
	}

	private static String getScaleValues(MultipleAnswers ma, String connWord) {
		if ((ma == null) || (ma.answers == null)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Answer a : ma.answers) {
			if (a == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(connWord);
			}
			sb.append(SQLString.double2String(a.dbAnswerScaleValue));
		}
		return sb.toString();
	}

	private static String getAnswerTexts(Context c, MultipleAnswers ma, String connWord) {
		if ((ma == null) || (ma.answers == null)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Answer a : ma.answers) {
			if (a == null) {
				continue;
			}
			if (!first) {
				sb.append(connWord);
			}
			first = false;
			sb.append(getScalePointText(c, ma, a));
		}
		return sb.toString();
	}

	/**
	 * Antworttext des Skalenpunktes zum Wert der Antwort ("" ohne passenden Punkt).
	 */
	private static String getScalePointText(Context c, MultipleAnswers ma, Answer a) {
		if (ma.node != null) {
			return nn(ma.node.getAnswerScalePointText(a.dbAnswerScaleValue));
		}
		Item item = c.pf.getItem(a.dbTestId, a.dbItemNo);
		if (item != null) {
			for (Object o : c.pf.getAnswerScalePoints(item)) {
				entity.AnswerScalePoint asp = (entity.AnswerScalePoint) o;
				if (asp.dbScaleValue == a.dbAnswerScaleValue) {
					return nn(asp.dbAnswerText);
				}
			}
		}
		return "";
	}

	/**
	 * Anzeige einer referenzierten Antwort: Antworttext, ohne Text der Skalenwert.
	 */
	private static String getAnswerDisplay(Context c, MultipleAnswers ref) {
		if ((ref == null) || (ref.answers == null)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Answer a : ref.answers) {
			if (a == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(c.connWord);
			}
			String t = getScalePointText(c, ref, a);
			if (t.trim().length() == 0) {
				t = SQLString.double2String(a.dbAnswerScaleValue);
			}
			sb.append(t);
		}
		return sb.toString();
	}

	private static List getAnswerList(Context c) {
		if (c.tp.answerStore == null) {
			return java.util.Collections.EMPTY_LIST;
		}
		return c.tp.answerStore.getAnswerList();
	}

	private static long getItemNo(MultipleAnswers ma) {
		if ((ma.answers != null) && (ma.answers.length > 0) && (ma.answers[0] != null)) {
			return ma.answers[0].dbItemNo;
		}
		if ((ma.node != null) && (ma.node.getTreeNode() != null)) {
			return ma.node.getTreeNode().dbItemNo;
		}
		return 0;
	}

	/**
	 * Die zuletzt gegebene Antwort auf das Item mit der Nummer.
	 */
	private static MultipleAnswers findAnswerByItemNo(Context c, long itemNo) {
		MultipleAnswers found = null;
		for (Object o : getAnswerList(c)) {
			MultipleAnswers ma = (MultipleAnswers) o;
			if (getItemNo(ma) == itemNo) {
				found = ma;
			}
		}
		return found;
	}

	/**
	 * Die zuletzt gegebene Antwort auf einen Knoten bzw. ein Item mit diesem Namen.
	 */
	private static MultipleAnswers findAnswerByName(Context c, String name) {
		MultipleAnswers found = null;
		for (Object o : getAnswerList(c)) {
			MultipleAnswers ma = (MultipleAnswers) o;
			if ((ma.node != null) && name.equalsIgnoreCase(nn(ma.node.name).trim())) {
				found = ma;
				continue;
			}
			if ((ma.answers != null) && (ma.answers.length > 0) && (ma.answers[0] != null)) {
				Item item = c.pf.getItem(ma.answers[0].dbTestId, ma.answers[0].dbItemNo);
				if ((item != null) && name.equalsIgnoreCase(nn(item.dbItemName).trim())) {
					found = ma;
				}
			}
		}
		return found;
	}

	/**
	 * Die Antwort n Schritte vor der des aktuellen Knotens (ohne Frageknoten: vor dem Ende).
	 */
	private static MultipleAnswers findEarlierAnswer(Context c, int steps) {
		List l = getAnswerList(c);
		int pos = l.size();
		if (c.qn != null) {
			String path = c.qn.getPathAsNodeNumberString();
			for (int i = 0; i < l.size(); i++) {
				MultipleAnswers ma = (MultipleAnswers) l.get(i);
				if ((ma == c.ma) || ((ma.node != null) && (path != null) && path.equals(ma.node.getPathAsNodeNumberString()))) {
					pos = i;
					break;
				}
			}
		}
		int idx = pos - steps;
		if ((steps < 1) || (idx < 0) || (idx >= l.size())) {
			return null;
		}
		return (MultipleAnswers) l.get(idx);
	}

	private static String getCondition(BaseNode node) {
		javax.swing.tree.TreeNode p = (node != null) ? node.getParent() : null;
		while (p != null) {
			if (p instanceof DecisionNode) {
				return nn(((DecisionNode) p).getToolTipText());
			}
			p = p.getParent();
		}
		return "";
	}

	private static String getSubtestValue(Context c, long subtestNo) {
		Test test = c.tp.getTest();
		if ((test == null) || (c.tp.answerStore == null)) {
			return "";
		}
		try {
			SubtestEvaluator evaluator = SubtestEvaluator.getInstance(c.pf, c.tp.getTheTestTree());
			evaluator.answerStore = c.tp.answerStore;
			Number value = evaluator.evalSubtest(test.dbId, subtestNo);
			return (value != null) ? SQLString.double2String(value.doubleValue()) : "";
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			return "";
		}
	}

	private static String getIdioText(Context c, long idioNo) {
		Test test = c.tp.getTest();
		if (test == null) {
			return "";
		}
		IdiosyncraticText idio = c.pf.getIdiosyncraticPersister().retrieveByNumber(test.dbId, idioNo);
		long personId = IdiosyncraticTextForIndividualPersister.getPersonId(
			(idio != null) ? idio.dbRole : null, c.tp.interviewer, c.tp.proband);
		long repetitionId = (c.tp.repetition != null) ? c.tp.repetition.getDbIdX() : 0;
		IdiosyncraticTextForIndividual iti = c.pf.getIdiosyncraticTextForIndividualPersister()
			.retrieveForIndividual(test.dbId, idioNo, personId, repetitionId);
		return (iti != null) ? nn(iti.dbText) : "";
	}

	private static String getPersonName(TestProperties tp, String role) {
		Person p = null;
		if (Person.INTERVIEWER.equalsIgnoreCase(role)) {
			p = tp.interviewer;
		} else if (Person.PROBAND.equalsIgnoreCase(role)) {
			p = tp.proband;
		} else if (Person.TOPIC.equalsIgnoreCase(role)) {
			p = tp.topic;
		} else if (Person.REPETITION.equalsIgnoreCase(role)) {
			p = tp.repetition;
		} else if (Person.USER.equalsIgnoreCase(role)) {
			// Der Nutzer ist keine Person der Sitzung; sein Name steht ggf. im Test
			return (tp.getTest() != null) ? nn(tp.getTest().dbUserNameInput) : "";
		} else {
			return null;
		}
		return (p != null) ? nn(p.dbName) : "";
	}
}
