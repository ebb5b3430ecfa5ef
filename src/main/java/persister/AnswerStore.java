package persister;

import entity.Answer;
import entity.Item;
import entity.MultipleAnswers;
import entity.TestSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ralritix.TestProperties;

import testtree.BaseNode;
import testtree.QuestionNode;

/**
 * Die Antworten einer Testsitzung ({@code tp.testsession}), je Frageknoten ein
 * {@link MultipleAnswers}, in der Reihenfolge der Beantwortung.<br />
 * Ein Knoten wird über seinen Knotenpfad ({@code Answer.dbTreeNodePath}, d.h.
 * {@code getPathAsNodeNumberString()}) identifiziert, ohne Pfad über die Knotennummer.
 * Beim Laden aus der DB werden die Antworten in Id-Reihenfolge gruppiert und den
 * Frageknoten des Testbaums von {@code tp} zugeordnet; ohne passenden Knoten bleibt
 * {@code node} null. {@link #saveToDB(boolean)} ersetzt alle gespeicherten Antworten
 * der Sitzung durch den Inhalt des Stores.
 */
public class AnswerStore {

	private final TestProperties tp;
	/** Schlüssel (Knotenpfad bzw. "#" + Knotennummer) -> Antworten, in Einfügereihenfolge */
	private final Map<String, MultipleAnswers> answers = new LinkedHashMap<String, MultipleAnswers>();

	/**
	 * @param tp Testdaten mit der Testsitzung, deren Antworten verwaltet werden.
	 * @param loadFromDb {@code true}: die gespeicherten Antworten der Sitzung werden geladen,
	 * sonst beginnt der Store leer (Test komplett neu beantworten).
	 */
	public AnswerStore(TestProperties tp, boolean loadFromDb) {
		this.tp = tp;
		if (loadFromDb) {
			loadFromDB();
		}
	}

	/**
	 * Liefert alle MultipleAnswers in Beantwortungsreihenfolge. Einträge ohne Knoten
	 * werden dabei (erneut) dem aktuellen Testbaum zugeordnet.
	 */
	public List getAnswerList() {
		resolveNodes();
		return new ArrayList<MultipleAnswers>(answers.values());
	}

	/**
	 * Liefert die Antworten zum angegebenen Knoten oder null.
	 */
	public MultipleAnswers getAnswer(QuestionNode node) {
		if (node == null) {
			return null;
		}
		MultipleAnswers ma = answers.get(getKey(node));
		if ((ma != null) && (ma.node == null)) {
			ma.node = node;
		}
		return ma;
	}

	/**
	 * {@code true}, wenn der Store bereits eine Antwort zu einem Item mit derselben
	 * Item-Nr. (desselben Tests) enthält.
	 */
	public boolean checkItemAlreadyAnswered(Item item) {
		if (item == null) {
			return false;
		}
		for (MultipleAnswers ma : answers.values()) {
			if ((ma.answers != null) && (ma.answers.length > 0)) {
				Answer a = ma.answers[0];
				if ((a.dbItemNo == item.dbItemNo)
					&& ((a.dbTestId == 0) || (item.dbTestId == 0) || (a.dbTestId == item.dbTestId))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Legt die Antworten eines Knotens ab (ersetzt frühere Antworten desselben Knotens an
	 * ihrer Position). Ohne Antworten wird der Eintrag entfernt.
	 */
	public void setAnswer(MultipleAnswers ma) {
		if (ma == null) {
			return;
		}
		String key = getKey(ma);
		if (key == null) {
			return;
		}
		if ((ma.answers == null) || (ma.answers.length == 0)) {
			answers.remove(key);
		} else {
			answers.put(key, ma);
		}
	}

	/**
	 * Entfernt die Antworten des angegebenen Knotens (z.B. beim Zurückgehen).
	 */
	public void removeAnswer(QuestionNode node) {
		if (node != null) {
			answers.remove(getKey(node));
		}
	}

	/**
	 * Speichert die Testsitzung und ersetzt deren gespeicherte Antworten durch die des
	 * Stores. Setzt vorher {@code tp.testsession.dbTestCompleted = completed}; eine neue
	 * Sitzung erhält dabei ihre Id.
	 *
	 * @param completed {@code true} nur für einen vollständig bearbeiteten Test.
	 */
	public void saveToDB(boolean completed) throws SQLException {
		final PersisterFactory pf = tp.getPersisterFactory();
		TestSession ts = tp.testsession;
		if (ts == null) {
			ts = new TestSession(tp);
			tp.testsession = ts;
		}
		ts.dbTestCompleted = completed;
		pf.getTestSessionPersister().update(ts);

		pf.getAnswerPersister().deleteAllOfTestsession(ts);
		for (MultipleAnswers ma : answers.values()) {
			if (ma.answers == null) {
				continue;
			}
			for (Answer a : ma.answers) {
				if (a == null) {
					continue;
				}
				a.setDbId(0);
				a.dbTestSessionId = ts.dbId;
				if ((a.dbTestId == 0) && (tp.getTest() != null)) {
					a.dbTestId = tp.getTest().dbId;
				}
				pf.getAnswerPersister().update(a);
			}
		}
	}

	/**
	 * Liest die Antworten der Sitzung (nach Id sortiert) und gruppiert sie je Knoten.
	 */
	private void loadFromDB() {
		answers.clear();
		TestSession ts = tp.testsession;
		if ((ts == null) || (ts.getDbIdX() == 0)) {
			return;
		}
		List<Answer> rows = tp.getPersisterFactory().getAnswerPersister().retrieveAllOfTestsession(ts);
		Map<String, List<Answer>> grouped = new LinkedHashMap<String, List<Answer>>();
		for (Answer a : rows) {
			String key = getKey(a);
			List<Answer> l = grouped.get(key);
			if (l == null) {
				l = new ArrayList<Answer>();
				grouped.put(key, l);
			}
			l.add(a);
		}
		for (Map.Entry<String, List<Answer>> e : grouped.entrySet()) {
			MultipleAnswers ma = new MultipleAnswers();
			ma.answers = e.getValue().toArray(new Answer[0]);
			answers.put(e.getKey(), ma);
		}
		resolveNodes();
	}

	/**
	 * Ordnet Einträgen ohne Knoten den passenden Frageknoten des Testbaums zu (erst über
	 * den Knotenpfad, dann über die Knotennummer).
	 */
	private void resolveNodes() {
		boolean missing = false;
		for (MultipleAnswers ma : answers.values()) {
			if (ma.node == null) {
				missing = true;
				break;
			}
		}
		if (!missing) {
			return;
		}
		BaseNode root = null;
		try {
			root = tp.getTheTestTree();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
		if (root == null) {
			return;
		}
		Map<String, QuestionNode> byPath = new HashMap<String, QuestionNode>();
		Map<Long, QuestionNode> byNo = new HashMap<Long, QuestionNode>();
		Enumeration en = root.preorderEnumeration();
		while (en.hasMoreElements()) {
			Object o = en.nextElement();
			if (o instanceof QuestionNode) {
				QuestionNode q = (QuestionNode) o;
				String path = q.getPathAsNodeNumberString();
				if ((path != null) && !byPath.containsKey(path)) {
					byPath.put(path, q);
				}
				if (q.getTreeNode() != null) {
					Long no = Long.valueOf(q.getTreeNode().dbTreeNodeNo);
					if (!byNo.containsKey(no)) {
						byNo.put(no, q);
					}
				}
			}
		}
		for (Iterator<MultipleAnswers> it = answers.values().iterator(); it.hasNext();) {
			MultipleAnswers ma = it.next();
			if ((ma.node != null) || (ma.answers == null) || (ma.answers.length == 0)) {
				continue;
			}
			Answer a = ma.answers[0];
			QuestionNode q = null;
			if (a.dbTreeNodePath != null) {
				q = byPath.get(a.dbTreeNodePath);
			}
			if (q == null) {
				q = byNo.get(Long.valueOf(a.dbTreeNodeNo));
			}
			ma.node = q;
		}
	}

	private static String getKey(QuestionNode node) {
		String path = node.getPathAsNodeNumberString();
		if (path != null) {
			return path;
		}
		return "#" + (node.getTreeNode() == null ? 0 : node.getTreeNode().dbTreeNodeNo);
	}

	private static String getKey(Answer a) {
		if (a.dbTreeNodePath != null) {
			return a.dbTreeNodePath;
		}
		return "#" + a.dbTreeNodeNo;
	}

	private static String getKey(MultipleAnswers ma) {
		if (ma.node != null) {
			return getKey(ma.node);
		}
		if ((ma.answers != null) && (ma.answers.length > 0) && (ma.answers[0] != null)) {
			return getKey(ma.answers[0]);
		}
		return null;
	}
}
