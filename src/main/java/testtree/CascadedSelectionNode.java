/*
 * Shows a chain of questions as one page whose answers are picked from a nested popup menu.
 * prepareTest marks each question's cascade depth. getNodePanel builds the question text, the
 * answer and delete buttons, the fassade and the menu; addMenuItems fills the menu recursively
 * from scale points and follow-up questions through MenuHelper. Picking a leaf entry reaches
 * addCascadedAnswer, which also enters the ancestor answers. The buttons, currentAnswerComponent
 * and leafNodeOfComponent are shared state set up by getNodePanel, so setAnswersFromAnswerStore
 * only works after it has run.
 */
package testtree;

import entity.AnswerScalePoint;
import entity.Item;
import entity.MultipleAnswers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import persister.AnswerStore;
import persister.PersisterFactory;

import testtree.answerfassades.AnswerFassade;
import testtree.answerfassades.CascadedAnswersFassade;

import util.MyTextPane2;

/**
 * Kaskadierende Auswahl: eine Kette von Fragen wird in einem verschachtelten Menü beantwortet.
 * Erstes Kind ist die Ausgangsfrage; unter jeder Frage wählen einfache Entscheidungen je
 * Skalenwert die Folgefrage (erstes Kind der Entscheidung). Die Auswahl eines Blatteintrags trägt
 * Antworten für alle Fragen des Pfades ein. Der Teilbaum wird nicht einzeln durchlaufen.
 */
public class CascadedSelectionNode extends FolderNode {

	/** Schutz gegen zu tiefe (zyklische) Kaskaden */
	private static final int MAX_DEPTH = 20;

	/**
	 * The button whose press opened the menu; addCascadedAnswer puts the chosen answer on it and
	 * then moves it to the next button.
	 */
	private JComponent currentAnswerComponent;
	/**
	 * Length 1 in single-answer mode, 30 when multiple answers are allowed; length 1 also makes
	 * addCascadedAnswer clear earlier answers.
	 */
	private JButton[] answerButtons;
	/**
	 * Links each answer button to the leaf question answered on it, so the delete button with the
	 * same index knows what to remove.
	 */
	private Map<JComponent, QuestionNode> leafNodeOfComponent = new HashMap<JComponent, QuestionNode>();

	public CascadedSelectionNode() {
		super();
	}

	public CascadedSelectionNode(PersisterFactory pf, String name) {
		super(pf, name);
	}

	/**
	 * Die Ausgangsfrage (erstes Kind), oder null.
	 */
	public QuestionNode getRootQuestion() {
		if (getChildCount() > 0 && getChildAt(0) instanceof QuestionNode)
			return (QuestionNode) getChildAt(0);
		return null;
	}

	/**
	 * False keeps getNextPerformanceNode out of this subtree; its questions are answered through
	 * the menu on this page.
	 */
	boolean traverseTest() {
		return false;
	}

	public boolean isQuestionNode() {
		return true;
	}

	public boolean isStopNode() {
		return isDisplayable() && getRootQuestion() != null;
	}

	/**
	 * Valid only with a fassade, a non-empty answer list and at least one answer in every entry;
	 * an empty list counts as unanswered.
	 */
	public boolean isAnswerValid() {
		AnswerFassade af = getAnswerFassade();
		if (af == null)
			return false;
		List l = af.getMultipleAnswersList();
		if (l == null || l.size() == 0)
			return false;
		for (Iterator i = l.iterator(); i.hasNext();) {
			MultipleAnswers ma = (MultipleAnswers) i.next();
			if (ma.answers == null || ma.answers.length == 0)
				return false;
		}
		return true;
	}

	/**
	 * Markiert die Fragen der Kaskade mit ihrer Tiefe (Ausgangsfrage 1).
	 */
	public void prepareTest(ralritix.TestProperties tp) {
		super.prepareTest(tp);
		QuestionNode root = getRootQuestion();
		if (root != null)
			markDepth(root, 1);
	}

	private void markDepth(QuestionNode q, int depth) {
		q.setCascadedQuestionDepth(depth);
		// The cap stops the recursion when a decision leads back to an earlier question; questions
		// below depth 20 get no depth.
		if (depth >= MAX_DEPTH)
			return;
		for (int i = 0; i < q.getChildCount(); i++) {
			BaseNode d = (BaseNode) q.getChildAt(i);
			// Only the first child of a simple decision counts as its follow-up question; other
			// children are ignored here.
			if (d instanceof SimpleDecisionNode && d.getChildCount() > 0 && d.getChildAt(0) instanceof QuestionNode)
				markDepth((QuestionNode) d.getChildAt(0), depth + 1);
		}
	}

	/**
	 * Folgefrage für einen Skalenwert: erstes Kind der ersten passenden einfachen Entscheidung
	 * unter q, oder null.
	 */
	private QuestionNode getFollowUpQuestion(QuestionNode q, double value) {
		// If any child is not a SimpleDecisionNode, q is treated as a leaf and gets no submenu.
		for (int i = 0; i < q.getChildCount(); i++) {
			if (!(q.getChildAt(i) instanceof SimpleDecisionNode))
				return null; // MenuHelper erwartet nur Entscheidungen
		}
		BaseNode b = MenuHelper.getChildNodeForScalePoint(q, value);
		return (b instanceof QuestionNode) ? (QuestionNode) b : null;
	}

	private void addMenuItems(CascadedAnswersFassade caf, List menuItems, QuestionNode q, int depth) {
		// If the persister returns null scale points, this level adds no menu items.
		List<AnswerScalePoint> points = getPersisterFactory().getAnswerScalePoints(q.getItem());
		if (points == null)
			return;
		for (AnswerScalePoint sp : points) {
			List subMenus = new ArrayList();
			QuestionNode next = getFollowUpQuestion(q, sp.dbScaleValue);
			if (next != null && depth < MAX_DEPTH)
				addMenuItems(caf, subMenus, next, depth + 1);
			// The submenus are built before the item itself so MenuHelper receives the finished
			// child list.
			MenuHelper.insertMenuItemAndSubmenus(caf, this, menuItems, q, sp, subMenus);
		}
	}

	public MyTextPane2 getNodePanel() {
		QuestionNode root = getRootQuestion();
		if (!isDisplayable() || root == null) {
			nodePanel = null;
			return null;
		}
		Item item = root.getItem();
		MyTextPane2 panel = new MyTextPane2();
		panel.setOpaque(false);

		entity.Instruction ins = getPersisterFactory().getInstruction(item.dbTestId, item.dbItemInstructionNo);
		if (ins != null)
			panel.add(getDescriptionText(ins.dbInstructionText));
		panel.add(getDescriptionText(item.dbItemQuestion));

		JPanel p = new JPanel(new GridBagLayout());
		p.setOpaque(false);
		int bcnt = item.dbMultiAnswerAllowed ? 30 : 1;
		answerButtons = new JButton[bcnt];
		final JButton[] deleteButtons = new JButton[bcnt];
		for (int i = 0; i < bcnt; i++) {
			answerButtons[i] = new JButton("Antworten");
			answerButtons[i].setVisible(i == 0);
			// Not default-capable, so none of these buttons can become the root pane's default
			// button.
			answerButtons[i].setDefaultCapable(false);
			deleteButtons[i] = new JButton("Antwort entfernen");
			deleteButtons[i].setVisible(false);
			deleteButtons[i].setDefaultCapable(false);
		}
		final CascadedAnswersFassade caf = new CascadedAnswersFassade(p, null, answerButtons, deleteButtons);
		// The buttons are new on every call, so mappings to the old buttons are dropped.
		leafNodeOfComponent.clear();
		currentAnswerComponent = answerButtons[0];

		final JPopupMenu popupMenu = new JPopupMenu();
		List menuItems = new ArrayList();
		addMenuItems(caf, menuItems, root, 1);
		for (Iterator i = menuItems.iterator(); i.hasNext();)
			popupMenu.add((java.awt.Component) i.next());

		MouseAdapter ml = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Records the pressed button before the menu opens, so the answer picked from the
				// menu lands on that button.
				currentAnswerComponent = (JComponent) e.getComponent();
				caf.setCurrentAnswerComponent(currentAnswerComponent);
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		};
		ActionListener dl = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < deleteButtons.length; i++) {
					if (deleteButtons[i] == e.getSource()) {
						// The delete button's index locates its answer button; the fassade is only
						// asked to remove an answer when a leaf was recorded for it.
						QuestionNode leaf = leafNodeOfComponent.remove(answerButtons[i]);
						if (leaf != null)
							caf.removeAnswer(leaf, deleteButtons[i]);
					}
				}
			}
		};
		GridBagConstraints gbc = getGridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		for (int i = 0; i < bcnt; i++) {
			answerButtons[i].addMouseListener(ml);
			deleteButtons[i].addActionListener(dl);
			gbc.gridx = 0;
			// Row i: the answer button in column 0 takes the extra width, and its delete button
			// sits in column 1.
			gbc.gridy = i;
			gbc.weightx = 1.0;
			p.add(answerButtons[i], gbc);
			gbc.gridx = 1;
			gbc.weightx = 0.0;
			p.add(deleteButtons[i], gbc);
		}
		// The fassade is set before returning because isAnswerValid and setAnswersFromAnswerStore
		// read it.
		setAnswerFassade(caf);
		panel.add(p);

		if (item.dbFreeComments) {
			javax.swing.JTextArea comment = new javax.swing.JTextArea(4, 40);
			comment.setLineWrap(true);
			comment.setWrapStyleWord(true);
			String label = item.dbFreeCommentLabel;
			if (label == null || label.trim().length() == 0)
				label = "Zusatzkommentar:";
			panel.add(new javax.swing.JLabel("<html>" + label + "</html>"));
			panel.add(new javax.swing.JScrollPane(comment));
			caf.setFreeCommentField(comment);
		}
		nodePanel = panel;
		return panel;
	}

	/**
	 * Trägt value als Antwort auf q ein (auf der Schaltfläche, die das Menü geöffnet hat) und
	 * dazu die Antworten der übergeordneten Fragen der Kaskade (Untergrenze der jeweiligen
	 * Entscheidung).
	 */
	void addCascadedAnswer(CascadedAnswersFassade caf, QuestionNode q, double value) {
		JComponent button = currentAnswerComponent;
		List<QuestionNode> ancestors = new ArrayList<QuestionNode>();
		List<Double> values = new ArrayList<Double>();
		BaseNode n = q;
		// Walks upward while the parent is a simple decision under a question, collecting them
		// root-first. Example: Q1 → decision [3..5] → Q2 → decision [1..2] → Q3; choosing 4 on Q3
		// also enters 3 for Q1 and 1 for Q2.
		while (n != null && n != this) {
			BaseNode p = (BaseNode) n.getParent();
			if (p instanceof SimpleDecisionNode && p.getParent() instanceof QuestionNode) {
				ancestors.add(0, (QuestionNode) p.getParent());
				values.add(0, Double.valueOf(((SimpleDecisionNode) p).scaleMin));
				n = (BaseNode) p.getParent();
			} else {
				break;
			}
		}
		// bei Einfachantwort ersetzt die neue Auswahl alle bisherigen Antworten
		if (answerButtons != null && answerButtons.length == 1)
			caf.clearAnswers();
		// übergeordnete Antworten ohne Anzeige eintragen
		caf.setCurrentAnswerComponent(null);
		for (int i = 0; i < ancestors.size(); i++)
			caf.addAnswer(ancestors.get(i), values.get(i).doubleValue());
		caf.setCurrentAnswerComponent(button);
		// The leaf is recorded before addAnswer, because afterwards the current button has moved
		// on.
		if (button != null)
			leafNodeOfComponent.put(button, q);
		caf.addAnswer(q, value);
		// addAnswer rückt bei Schaltflächen auf die nächste vor
		currentAnswerComponent = nextVisibleButton(button);
	}

	private JComponent nextVisibleButton(JComponent button) {
		if (answerButtons == null)
			return button;
		// Returns the following button; for the last button, or one not in the array, the same
		// button is kept.
		for (int i = 0; i < answerButtons.length; i++) {
			if (answerButtons[i] == button && i + 1 < answerButtons.length)
				return answerButtons[i + 1];
		}
		return button;
	}

	/**
	 * Setzt die gespeicherten Antworten der Blattfragen (Fragen ohne beantwortete Folgefrage).
	 */
	public boolean setAnswersFromAnswerStore(AnswerStore answerStore) {
		AnswerFassade af = getAnswerFassade();
		// Without the CascadedAnswersFassade from getNodePanel nothing can be restored.
		if (!(af instanceof CascadedAnswersFassade) || answerStore == null)
			return false;
		CascadedAnswersFassade caf = (CascadedAnswersFassade) af;
		boolean found = false;
		for (BaseNode b : findNodes(QuestionNode.class)) {
			QuestionNode q = (QuestionNode) b;
			MultipleAnswers ma = answerStore.getAnswer(q);
			// Skips questions that have an answered question below them, so only the deepest
			// answers are replayed; addCascadedAnswer adds the ancestors again.
			if (ma == null || ma.answers == null || ma.answers.length == 0 || hasAnsweredFollowUp(q, answerStore))
				continue;
			for (int i = 0; i < ma.answers.length; i++)
				addCascadedAnswer(caf, q, ma.answers[i].dbAnswerScaleValue);
			found = true;
		}
		return found;
	}

	private boolean hasAnsweredFollowUp(QuestionNode q, AnswerStore answerStore) {
		// findNodes includes q itself, so q is skipped and only its descendants count.
		for (BaseNode b : q.findNodes(QuestionNode.class)) {
			if (b == q)
				continue;
			MultipleAnswers ma = answerStore.getAnswer((QuestionNode) b);
			if (ma != null && ma.answers != null && ma.answers.length > 0)
				return true;
		}
		return false;
	}

	public void resetNodePanel() {
		super.resetNodePanel();
		// The fassade refers to the old buttons, so it is dropped together with the panel.
		setAnswerFassade(null);
	}
}
