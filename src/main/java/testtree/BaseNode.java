package testtree;

import entity.Item;
import entity.Test;
import entity.TreeNode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import persister.AnswerStore;
import persister.PersisterFactory;

import ralritix.TestProperties;

import testtree.answerfassades.AnswerFassade;

import util.MyTextPane;
import util.MyTextPane2;
import util.SwingUtil;

/**
 * Basisklasse aller Knoten des Testbaums. Jeder Knoten ist mit genau einer Zeile
 * (entity.TreeNode) verbunden; Schattenknoten (Inhalt eines referenzierten Teiltestbaums unter
 * einem ReferenceNode) teilen die Zeile ihres Originals und werden nie gespeichert.
 * Die Knoten werden nach ihrer Knotenreihenfolge (dbNodeOrder) verglichen.
 */
public abstract class BaseNode extends DefaultMutableTreeNode implements Comparable {

	/** Anzeigename des Knotens (dbNodeName) */
	public String name;

	/** zuletzt erzeugtes Panel des Knotens (siehe getNodePanel) */
	protected MyTextPane2 nodePanel;

	/** weitere Knoteneigenschaften, gespeichert XML-kodiert in TreeNode.dbAttributes */
	protected Map attributeMap = new HashMap();

	/** Daten der laufenden Testdurchführung, gesetzt durch prepareTest */
	protected TestProperties testProperties;

	private PersisterFactory persisterFactory;
	private TreeNode treeNode;
	private JTree jTree;
	private boolean displayable = true;
	private boolean shadow = false;
	private boolean answerSustained = false;
	private boolean displayAnswerSustainText = true;
	private AnswerFassade answerFassade;

	public BaseNode(PersisterFactory pf) {
		super();
		this.persisterFactory = pf;
	}

	// ------------------------------------------------------------------ Persistenz

	public PersisterFactory getPersisterFactory() {
		if (persisterFactory == null && testProperties != null)
			return testProperties.persisterFactory;
		return persisterFactory;
	}

	public void setPersisterFactory(PersisterFactory pf) {
		this.persisterFactory = pf;
	}

	public TreeNode getTreeNode() {
		return treeNode;
	}

	public void setJTree(JTree jTree) {
		this.jTree = jTree;
	}

	public JTree getJTree() {
		if (jTree == null && getParent() != null)
			return ((BaseNode) getParent()).getJTree();
		return jTree;
	}

	/**
	 * Liest den Test des Knotens über die Persister-Factory.
	 */
	public Test getTest() {
		if (testProperties != null && testProperties.test != null && treeNode != null
				&& testProperties.test.dbId == treeNode.dbTestId)
			return testProperties.test;
		if (treeNode == null || getPersisterFactory() == null)
			return null;
		return getPersisterFactory().retrieveTest(treeNode.dbTestId);
	}

	/**
	 * Überträgt Name, Typ, Test und Attribute in die Zeile des Knotens; die Zeile wird angelegt,
	 * falls sie noch fehlt. Gespeichert wird hier nicht (siehe addNewNode2Tree).
	 */
	public void refreshTreeNodeEntity(Test t) {
		if (treeNode == null)
			treeNode = new TreeNode(getPersisterFactory(), t);
		treeNode.dbNodeName = name;
		treeNode.dbNodeType = getClass().getName().substring(9);
		if (t != null)
			treeNode.dbTestId = t.dbId;
		refreshMapFromAttributes();
		treeNode.dbAttributes = encodeAttributes(attributeMap);
	}

	/**
	 * Übernimmt Zeile, Name und Attribute aus der gespeicherten Zeile.
	 */
	public void setAttributesFromTreeNodeEntity(TreeNode treeNodeEntity) {
		this.treeNode = treeNodeEntity;
		this.name = treeNodeEntity.dbNodeName;
		Map m = decodeAttributes(treeNodeEntity.dbAttributes);
		if (m != null)
			attributeMap = m;
		refreshAttributesFromMap();
	}

	/**
	 * Schreibt die Felder der Unterklasse in die attributeMap.
	 */
	protected void refreshMapFromAttributes() {
	}

	/**
	 * Setzt die Felder der Unterklasse aus der attributeMap.
	 */
	protected void refreshAttributesFromMap() {
	}

	/** Attributwert als double, default wenn fehlend */
	protected double getDoubleAttribute(String key, double def) {
		Object o = attributeMap.get(key);
		return (o instanceof Number) ? ((Number) o).doubleValue() : def;
	}

	/** Attributwert als long, default wenn fehlend */
	protected long getLongAttribute(String key, long def) {
		Object o = attributeMap.get(key);
		return (o instanceof Number) ? ((Number) o).longValue() : def;
	}

	/** Attributwert als String, default wenn fehlend */
	protected String getStringAttribute(String key, String def) {
		Object o = attributeMap.get(key);
		return (o instanceof String) ? (String) o : def;
	}

	static String encodeAttributes(Map m) {
		if (m == null || m.isEmpty())
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder enc = new XMLEncoder(out);
		enc.writeObject(new HashMap(m));
		enc.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static Map decodeAttributes(String s) {
		if (s == null || s.trim().length() == 0)
			return null;
		try {
			XMLDecoder dec = new XMLDecoder(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
			Object o = dec.readObject();
			dec.close();
			if (o instanceof Map)
				return new HashMap((Map) o);
		} catch (Exception e) {
			System.err.println("Knotenattribute nicht lesbar: " + e);
		}
		return null;
	}

	private void storeTreeNode(BaseNode node) {
		PersisterFactory pf = getPersisterFactory();
		if (pf == null)
			pf = node.getPersisterFactory();
		if (pf != null && !node.isShadow() && node.getTreeNode() != null)
			pf.getTreeNodePersister().update(node.getTreeNode());
	}

	// ------------------------------------------------------------------ Baumaufbau

	/**
	 * Hängt den Knoten als letztes Kind an, setzt übergeordneten Knoten, Reihenfolge und Test in
	 * seiner Zeile und speichert sie.
	 */
	public void addNewNode2Tree(BaseNode newNode) {
		addNewNode2Tree(newNode, false);
	}

	/**
	 * Wie addNewNode2Tree(BaseNode); mit reload wird zusätzlich das Modell des JTree über die
	 * Änderung informiert (sonst tut das der Aufrufer).
	 */
	public void addNewNode2Tree(BaseNode newNode, boolean reload) {
		add(newNode);
		if (newNode.getPersisterFactory() == null)
			newNode.setPersisterFactory(getPersisterFactory());
		TreeNode tn = newNode.getTreeNode();
		if (tn == null) {
			newNode.refreshTreeNodeEntity(getTest());
			tn = newNode.getTreeNode();
		}
		if (treeNode != null) {
			tn.dbSuperNodeNo = treeNode.dbTreeNodeNo;
			tn.dbTestId = treeNode.dbTestId;
		}
		tn.dbNodeOrder = getChildCount();
		storeTreeNode(newNode);
		if (reload) {
			JTree t = getJTree();
			if (t != null && t.getModel() instanceof javax.swing.tree.DefaultTreeModel)
				((javax.swing.tree.DefaultTreeModel) t.getModel()).nodeStructureChanged(this);
		}
	}

	/**
	 * Nummeriert die Kinder in ihrer Reihenfolge mit 1..n und speichert sie.
	 */
	public void renumber() {
		for (int i = 0; i < getChildCount(); i++) {
			BaseNode child = (BaseNode) getChildAt(i);
			if (child.getTreeNode() != null && !child.isShadow()) {
				child.getTreeNode().dbNodeOrder = i + 1;
				storeTreeNode(child);
			}
		}
	}

	/**
	 * Legt einen neuen Knoten unter diesem Knoten an (Muster TestNode.newIndependentFolderNode).
	 */
	protected BaseNode newChildNode(PersisterFactory pf, BaseNode n) {
		setPersisterFactory(pf);
		n.setPersisterFactory(pf);
		n.refreshTreeNodeEntity(getTest());
		addNewNode2Tree(n);
		return n;
	}

	public SimpleDecisionNode newSimpleDecisionNode(PersisterFactory pf) {
		return newSimpleDecisionNode(pf, "Neue Entscheidung", 0, 0);
	}

	public SimpleDecisionNode newSimpleDecisionNode(PersisterFactory pf, String name, double scaleMin, double scaleMax) {
		SimpleDecisionNode n = new SimpleDecisionNode(pf, name);
		n.scaleMin = scaleMin;
		n.scaleMax = scaleMax;
		newChildNode(pf, n);
		return n;
	}

	public ComplexDecisionNode newComplexDecisionNode(PersisterFactory pf) {
		ComplexDecisionNode n = new ComplexDecisionNode(pf, "Neue komplexe Entscheidung");
		newChildNode(pf, n);
		return n;
	}

	public ReferenceNode newReferenceNode(PersisterFactory pf, IndependentFolderNode target) {
		ReferenceNode n = new ReferenceNode(pf, target.name);
		n.setReferencedNodeNo(target.getTreeNode().dbTreeNodeNo);
		newChildNode(pf, n);
		n.createShadowNodes(target);
		return n;
	}

	public GotoTreeJumpNode newGotoTreeJumpNode(PersisterFactory pf, TreeJumpNode target) {
		GotoTreeJumpNode n = new GotoTreeJumpNode(pf, "Sprung zu " + target.name);
		n.setTargetNodeNo(target.getTreeNode().dbTreeNodeNo);
		newChildNode(pf, n);
		return n;
	}

	/**
	 * Legt für das Item einen Frageknoten als letztes Kind an.
	 */
	public QuestionNode newQuestionNode(Item item, PersisterFactory pf) {
		setPersisterFactory(pf);
		QuestionNode qn = new QuestionNode(item, (FolderNode) this, pf, getTest());
		addNewNode2Tree(qn);
		return qn;
	}

	/**
	 * Ein auf den Knoten gezogenes Item wird als neuer Frageknoten eingefügt.
	 */
	public void drop(Item item, PersisterFactory pf) {
		newQuestionNode(item, pf);
	}

	/**
	 * Alle Knoten des Teilbaums (einschließlich dieses Knotens) der Klasse c oder einer
	 * Unterklasse, in Baumreihenfolge.
	 */
	public List<BaseNode> findNodes(Class c) {
		List<BaseNode> l = new ArrayList<BaseNode>();
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (c.isInstance(o))
				l.add((BaseNode) o);
		}
		return l;
	}

	/**
	 * Sucht im ganzen Baum den (Nicht-Schatten-)Knoten mit der Knotennummer.
	 */
	public BaseNode findNodeByNumber(long treeNodeNo) {
		Enumeration e = ((BaseNode) getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) {
			BaseNode b = (BaseNode) e.nextElement();
			if (!b.isShadow() && b.getTreeNode() != null && b.getTreeNode().dbTreeNodeNo == treeNodeNo)
				return b;
		}
		return null;
	}

	public int compareTo(Object o) {
		BaseNode other = (BaseNode) o;
		int a = treeNode == null ? 0 : treeNode.dbNodeOrder;
		int b = other.treeNode == null ? 0 : other.treeNode.dbNodeOrder;
		return Integer.compare(a, b);
	}

	public String toString() {
		return name;
	}

	/**
	 * Knotennummern vom Wurzelknoten bis zu diesem Knoten, mit "." getrennt, z.B. "1.4.17".
	 * Unterscheidet mehrfach vorkommende (Schatten-)Knoten derselben Zeile.
	 */
	public String getPathAsNodeNumberString() {
		StringBuilder sb = new StringBuilder();
		javax.swing.tree.TreeNode[] path = getPath();
		for (int i = 0; i < path.length; i++) {
			BaseNode b = (BaseNode) path[i];
			if (i > 0)
				sb.append('.');
			sb.append(b.getTreeNode() == null ? 0 : b.getTreeNode().dbTreeNodeNo);
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ Schattenknoten

	public boolean isShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	/**
	 * Erzeugt eine Schattenkopie dieses Knotens samt Teilbaum (gleiche Zeile, nicht gespeichert).
	 * depth begrenzt verschachtelte Referenzen.
	 */
	BaseNode createShadowCopy(int depth) {
		BaseNode copy;
		try {
			copy = getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Knotentyp nicht instanziierbar: " + getClass().getName(), e);
		}
		copy.setPersisterFactory(persisterFactory);
		copy.setAttributesFromTreeNodeEntity(treeNode);
		copy.setShadow(true);
		if (this instanceof ReferenceNode) {
			if (depth < ReferenceNode.MAX_REFERENCE_DEPTH)
				((ReferenceNode) copy).createShadowNodes((BaseNode) getRoot(), depth + 1);
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				BaseNode child = (BaseNode) getChildAt(i);
				if (!child.isShadow())
					copy.add(child.createShadowCopy(depth));
			}
		}
		return copy;
	}

	// ------------------------------------------------------------------ Durchführung

	/**
	 * Übergibt die Daten der Testdurchführung an den ganzen Teilbaum und setzt den Zustand der
	 * letzten Durchführung zurück (Anzeigbarkeit, Panel, Fassade).
	 */
	public void prepareTest(TestProperties tp) {
		this.testProperties = tp;
		if (tp != null && tp.persisterFactory != null && persisterFactory == null)
			persisterFactory = tp.persisterFactory;
		displayable = true;
		answerSustained = false;
		resetNodePanel();
		setAnswerFassade(null);
		for (int i = 0; i < getChildCount(); i++)
			((BaseNode) getChildAt(i)).prepareTest(tp);
	}

	public TestProperties getTestProperties() {
		return testProperties;
	}

	/**
	 * true, wenn der Knoten bei der Durchführung als eigene Seite angezeigt wird. Der
	 * Wurzelknoten hält nur, wenn der Test eine Testinstruktion hat.
	 */
	public boolean isStopNode() {
		if (isRoot() && this instanceof TestNode) {
			Test t = getTest();
			return t != null && t.dbTestInstructionNo != 0;
		}
		return false;
	}

	public boolean isQuestionNode() {
		return false;
	}

	public boolean isAnswerValid() {
		return true;
	}

	/**
	 * Setzt gespeicherte Antworten in die (neue) Fassade des Knotens.
	 * @return true, wenn eine Antwort gefunden wurde
	 */
	public boolean setAnswersFromAnswerStore(AnswerStore answerStore) {
		AnswerFassade af = getAnswerFassade();
		if (af == null || answerStore == null || !(this instanceof QuestionNode))
			return false;
		return af.setMultipleAnswers(answerStore.getAnswer((QuestionNode) this));
	}

	/**
	 * Wird der Teilbaum unter diesem Knoten bei der Durchführung durchlaufen? Knoten, die ihre
	 * Kinder selbst darstellen (Doppelfrage, Paralleleantwort, Kaskade, eingebettete Fragen),
	 * liefern false.
	 */
	boolean traverseTest() {
		return true;
	}

	/**
	 * Wird dieser Knoten (und sein Teilbaum) bei der Durchführung betreten? Entscheidungsknoten
	 * prüfen hier ihre Bedingung gegen die bisherigen Antworten.
	 */
	public boolean isEnteredInPerformance() {
		return true;
	}

	/**
	 * Nächster zu besuchender Knoten nach diesem in Durchführungsreihenfolge (Tiefensuche),
	 * oder null am Ende des Baums. Betreten werden nur Kinder, deren isEnteredInPerformance()
	 * true liefert; Teiltestbäume (IndependentFolderNode) werden nur über Referenzen durchlaufen.
	 * Sprung- und Abbruchknoten wirken beim Erreichen (siehe getNextStopNode).
	 */
	public BaseNode getNextPerformanceNode() {
		if (traverseTest()) {
			BaseNode c = firstEnteredChild(0);
			if (c != null)
				return c;
		}
		return nextAfterSubtree(this);
	}

	/**
	 * Nächster Knoten nach dem Teilbaum von node (nächstes betretenes Geschwister von node oder
	 * eines Vorfahren), oder null.
	 */
	static BaseNode nextAfterSubtree(BaseNode node) {
		BaseNode n = node;
		while (n != null && n.getParent() != null) {
			BaseNode parent = (BaseNode) n.getParent();
			BaseNode s = parent.firstEnteredChild(parent.getIndex(n) + 1);
			if (s != null)
				return s;
			n = parent;
		}
		return null;
	}

	private BaseNode firstEnteredChild(int from) {
		for (int i = from; i < getChildCount(); i++) {
			BaseNode c = (BaseNode) getChildAt(i);
			if (!(c instanceof IndependentFolderNode) && c.isEnteredInPerformance())
				return c;
		}
		return null;
	}

	/**
	 * Wohin geht die Durchführung, wenn dieser Knoten erreicht wird? Normalerweise der Knoten
	 * selbst; Sprung- und Pfadunterbrechungsknoten leiten weiter, TestEndNode liefert null
	 * (Testende).
	 */
	BaseNode arrive() {
		return this;
	}

	/**
	 * Nächster Haltepunkt (isStopNode) nach diesem Knoten, oder null, wenn der Test zu Ende ist
	 * (Baumende oder TestEndNode).
	 */
	public BaseNode getNextStopNode() {
		BaseNode n = getNextPerformanceNode();
		int guard = 0;
		while (n != null) {
			BaseNode target = n.arrive();
			if (target == null)
				return null; // Testende
			if (target != n) { // Sprung
				n = target;
				if (++guard > 10000)
					return null;
				continue;
			}
			if (n.isStopNode())
				return n;
			n = n.getNextPerformanceNode();
		}
		return null;
	}

	/**
	 * Erster Haltepunkt ab diesem Knoten (einschließlich), bei der Wurzel der Beginn des Tests.
	 */
	public BaseNode getFirstStopNode() {
		if (isStopNode())
			return this;
		return getNextStopNode();
	}

	/**
	 * Die Einrückung im Auswertungstext summiert sich über die Vorfahren.
	 */
	public int getEvalIndentLevels(int protocolNo) {
		BaseNode parent = (BaseNode) getParent();
		return parent == null ? 0 : parent.getEvalIndentLevels(protocolNo);
	}

	/**
	 * Sammelt die Namen relativ referenzierter Antworten im Teilbaum.
	 */
	void collectOpenRelativeAnswerReferences(Set coll) {
		for (int i = 0; i < getChildCount(); i++)
			((BaseNode) getChildAt(i)).collectOpenRelativeAnswerReferences(coll);
	}

	// ------------------------------------------------------------------ Anzeige

	public boolean isDisplayable() {
		return displayable;
	}

	public void setDisplayable(boolean displayable) {
		this.displayable = displayable;
	}

	void disableDisplayabilityOfNodes(Collection nodes) {
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof BaseNode)
				((BaseNode) o).setDisplayable(false);
		}
	}

	public void setAnswerSustained(boolean answerSustained) {
		this.answerSustained = answerSustained;
	}

	public boolean isDisplayAnswerSustainText() {
		return displayAnswerSustainText;
	}

	public AnswerFassade getAnswerFassade() {
		return answerFassade;
	}

	public void setAnswerFassade(AnswerFassade answerFassade) {
		this.answerFassade = answerFassade;
	}

	/**
	 * Panel des Knotens für die Durchführung; null, wenn der Knoten nicht selbständig
	 * dargestellt wird.
	 */
	public MyTextPane2 getNodePanel() {
		return null;
	}

	public void resetNodePanel() {
		nodePanel = null;
	}

	public String getToolTipText() {
		return name;
	}

	public boolean isAdditionalInfoAvailable() {
		return false;
	}

	public String getAdditionalInfo() {
		return "";
	}

	public GridBagConstraints getGridBagConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}

	/**
	 * Stellt einen Text (Item-/Instruktions-Markup) als MyTextPane dar.
	 */
	public JComponent getDescriptionText(String text) {
		MyTextPane tp = SwingUtil.createTextPaneSimilar2JLabel();
		SwingUtil.setStyledText(tp, resolveDisplayTokens(text == null ? "" : text));
		tp.setOpaque(false);
		return tp;
	}

	/**
	 * Text mit eingebetteter Antwortskala: die Skala steht an der Stelle von {Skala}, ohne diese
	 * Marke unter dem Text. scalePanel darf null sein.
	 */
	public JComponent getDescriptionText(String text, JComponent scalePanel) {
		if (text == null)
			text = "";
		if (scalePanel == null)
			return getDescriptionText(text);
		JPanel p = new JPanel(new GridBagLayout());
		p.setOpaque(false);
		GridBagConstraints gbc = getGridBagConstraints();
		int pos = text.indexOf(SCALE_TOKEN);
		String before = pos >= 0 ? text.substring(0, pos) : text;
		String after = pos >= 0 ? text.substring(pos + SCALE_TOKEN.length()).replace(SCALE_TOKEN, "") : "";
		if (before.trim().length() > 0)
			p.add(getDescriptionText(before), gbc);
		p.add(scalePanel, gbc);
		if (after.trim().length() > 0)
			p.add(getDescriptionText(after), gbc);
		return p;
	}

	/** Marke für die eingebettete Antwortskala */
	public static final String SCALE_TOKEN = "{Skala}";

	/**
	 * Ersetzt bei der Durchführung die Anzeige-Platzhalter im Text ({Idio:n}, {Antwort..},
	 * {zurückliegende Antwort:n}, {Subtest(n)}, {Person:..}) über den EvaluationTexter; ohne
	 * Durchführungsdaten bleibt der Text unverändert.
	 */
	protected String resolveDisplayTokens(String text) {
		if (testProperties == null || testProperties.answerStore == null
				|| (text.indexOf('{') < 0 && text.indexOf("Antwort:") < 0))
			return text;
		try {
			String r = EvaluationTexter.getEvaluationText(testProperties, null, null, text, 1);
			return r == null ? text : r;
		} catch (RuntimeException e) {
			System.err.println("Platzhalter nicht ersetzbar: " + e);
			return text;
		}
	}
}
