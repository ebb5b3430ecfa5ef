package screen.parts;

import entity.AnswerScalePoint;
import entity.Entity;
import entity.Item;
import entity.TreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import persister.PersisterFactory;

import screen.frames.RootFrame;
import screen.icons.IconFactory;
import screen.parts.editpanels.Editor;

import testtree.BaseNode;
import testtree.IndependentFolderNode;
import testtree.QuestionNode;
import testtree.SimpleDecisionNode;

/**
 * Diese Klasse generiert mehrere Baumknoten.
 * Unter dem gewählten {@link QuestionNode} wird für jeden angekreuzten Skalenpunkt seines Items
 * ein {@link SimpleDecisionNode} (Name = Punktname, Bereich = Skalenwert) angehängt. Jeder
 * Entscheidungsknoten führt zu dem gewählten Ziel: der Frage eines Items ({@link QuestionNode})
 * oder einem Verweis auf einen Teiltestbaum ({@link IndependentFolderNode}).
 */
public class GenerateMultiDecisionPanel extends Editor {

	JLabel explainLabel = new JLabel();
	JPanel pointPanel = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Set only by save and cancel; false until save is called.
	 */
	private boolean completed;
	/**
	 * Skalenpunkte, Ankreuzfelder und Zielauswahl, gleich indiziert.
	 */
	private List<AnswerScalePoint> scalePoints = new ArrayList<AnswerScalePoint>();
	private List<JCheckBox> pointChecks = new ArrayList<JCheckBox>();
	private List<JComboBox> targetCombos = new ArrayList<JComboBox>();
	/**
	 * Angebotene Ziele: Items und TreeNode-Zeilen der Teiltestbäume.
	 */
	private List targets;

	/**
	 * Konstruktor
	 * @param rootFrame Root-Frame
	 * @param targets angebotene Ziele: Items, danach TreeNode-Zeilen unabhängiger Ordner
	 * @param scalePoints Skalenpunkte des Items der gewählten Frage
	 */
	public GenerateMultiDecisionPanel(RootFrame rootFrame, List targets, List scalePoints) {
		super(rootFrame);
		this.targets = targets != null ? targets : new ArrayList();
		if (scalePoints != null) {
			for (Object o : scalePoints) {
				this.scalePoints.add((AnswerScalePoint) o);
			}
		}
		try {
			// Construction continues after a layout failure, leaving the panel partly built.
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Generierung: eine Zeile je Skalenpunkt mit Ankreuzfeld und Zielauswahl.
	 */
	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(550, 320));
		explainLabel.setText("<html>Kreuzen Sie die Antworten an, f\u00fcr die eine Entscheidung angelegt werden soll,<br>"
				+ "und w\u00e4hlen Sie jeweils das Item oder den Teiltestbaum, der dann folgt.</html>");
		pointPanel.setLayout(new GridBagLayout());
		pointPanel.add(new JLabel("Antwort"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		pointPanel.add(new JLabel("Folgt:"), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		for (int i = 0; i < scalePoints.size(); i++) {
			final JCheckBox check = new JCheckBox(getPointText(scalePoints.get(i)));
			check.setName("pointCheck" + i);
			final JComboBox combo = new JComboBox();
			combo.setName("targetCombo" + i);
			combo.addItem("(kein Folgeknoten)");
			for (Object t : targets) {
				combo.addItem(t);
			}
			combo.setRenderer(new TargetRenderer());
			// Die Wahl eines Ziels kreuzt den Skalenpunkt an.
			combo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (combo.getSelectedIndex() > 0) {
						check.setSelected(true);
					}
				}
			});
			pointChecks.add(check);
			targetCombos.add(combo);
			pointPanel.add(check, new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
			pointPanel.add(combo, new GridBagConstraints(1, i + 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		}
		// Füllt den Rest, damit die Zeilen oben stehen.
		pointPanel.add(new JPanel(), new GridBagConstraints(0, scalePoints.size() + 1, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(explainLabel, BorderLayout.NORTH);
		add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(pointPanel, null);
	}

	/**
	 * Anzeige eines Skalenpunkts, z.B. "2 - ja".
	 */
	private static String getPointText(AnswerScalePoint p) {
		double v = p.dbScaleValue;
		String value = (v == Math.rint(v)) ? String.valueOf((long) v) : String.valueOf(v);
		String text = getPointName(p);
		return text != null ? value + " - " + text : value;
	}

	/**
	 * Punktname, ersatzweise der Antworttext.
	 */
	private static String getPointName(AnswerScalePoint p) {
		return (p.dbPointName != null && p.dbPointName.length() > 0) ? p.dbPointName : p.dbAnswerText;
	}

	/**
	 * Zeigt Items als "Item Nr: Name" und Teiltestbäume mit ihrem Namen, jeweils mit Symbol.
	 */
	static class TargetRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			String text;
			if (value instanceof Item) {
				text = "Item " + ((Item) value).dbItemNo + ": " + ((Item) value).dbItemName;
			} else if (value instanceof TreeNode) {
				text = "Teiltestbaum: " + ((TreeNode) value).dbNodeName;
			} else {
				text = value == null ? "" : value.toString();
			}
			super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			if (value instanceof Entity) {
				setIcon(IconFactory.getIcon((Entity) value));
			}
			return this;
		}
	}

	/**
	 * Speichern
	 * <p>
	 * Überschreibt Editor
	 */
	@Override
	public void save() {
		// Nothing is written here; tree nodes come only from generateNewNodes.
		completed = true;
	}

	/**
	 * Cancel
	 * <p>
	 * Überschreibt Editor
	 */
	@Override
	public void cancel() {
		completed = false;
	}

	/**
	 * Liefert den Komplettstatus
	 * @return Komplettstatus
	 */
	public boolean getCompleted() {
		return completed;
	}

	/**
	 * Erzeugt unter der Frage je angekreuztem Skalenpunkt einen Entscheidungsknoten mit dem
	 * gewählten Folgeknoten. Ein Teiltestbaum wird im Baum der Frage über seine Knotennummer
	 * gesucht; wird er nicht gefunden, bleibt die Entscheidung ohne Folgeknoten.
	 * @param questionNode Frageknoten
	 * @param persisterFactory PersisterFactory
	 */
	public void generateNewNodes(QuestionNode questionNode, PersisterFactory persisterFactory) {
		for (int i = 0; i < scalePoints.size(); i++) {
			if (!pointChecks.get(i).isSelected()) {
				continue;
			}
			AnswerScalePoint p = scalePoints.get(i);
			SimpleDecisionNode decisionNode = questionNode.newSimpleDecisionNode(persisterFactory,
					getPointName(p), p.dbScaleValue, p.dbScaleValue);
			Object target = targetCombos.get(i).getSelectedItem();
			if (target instanceof Item) {
				decisionNode.newQuestionNode((Item) target, persisterFactory);
			} else if (target instanceof TreeNode) {
				IndependentFolderNode folder = findIndependentFolder(questionNode, ((TreeNode) target).dbTreeNodeNo);
				if (folder != null) {
					decisionNode.newReferenceNode(persisterFactory, folder);
				}
			}
		}
	}

	/**
	 * Sucht unter der Wurzel des Baums den unabhängigen Ordner mit der Knotennummer.
	 */
	private static IndependentFolderNode findIndependentFolder(QuestionNode questionNode, long treeNodeNo) {
		BaseNode b = questionNode.findNodeByNumber(treeNodeNo);
		return (b instanceof IndependentFolderNode) ? (IndependentFolderNode) b : null;
	}
}
