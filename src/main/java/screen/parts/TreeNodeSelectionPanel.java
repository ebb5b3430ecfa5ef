package screen.parts;

import entity.Entity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import screen.frames.RootFrame;

import testtree.BaseNode;
import testtree.TreeFactory;

/**
 * Zeigt den Testbaum des Tests zur Auswahl eines Knotens einer bestimmten Klasse an (z.B. einen
 * Teiltestbaum-Ordner für eine Referenz oder einen Direktsprungknoten als Sprungziel). Läuft in
 * einem SelectionDialog; das Ergebnis liefert getSelectedNode().
 * Der Baum wird eigens aus der Datenbank aufgebaut, damit der Baum des Designers unverändert bleibt.
 */
public class TreeNodeSelectionPanel extends TreePanel {

	private final RootFrame treeRootFrame;

	private final Class nodeClass;

	/** der bestätigte Knoten, oder null */
	private BaseNode chosenNode;

	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private final JButton okButton = new JButton("\u00dcbernehmen");

	private final JButton cancelButton = new JButton("Abbrechen");

	/**
	 * @param rootFrame liefert PersisterFactory und Test
	 * @param nodeClass nur Knoten genau dieser Klasse können gewählt werden
	 */
	public TreeNodeSelectionPanel(RootFrame rootFrame, Class nodeClass) {
		// ohne RootFrame: der Auswahlbaum nimmt keine Drops an und speichert nichts
		super();
		this.treeRootFrame = rootFrame;
		this.nodeClass = nodeClass;
		if (rootFrame != null && rootFrame.getTest() != null)
			setTestTree(new TreeFactory(rootFrame.getPersisterFactory()).createTestTree(rootFrame.getTest()));

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chosenNode = null;
				selectionCanceled();
			}
		});
		// Doppelklick auf einen passenden Knoten übernimmt ihn
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isSelectable(e.getSource()))
					confirm();
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Übernimmt den markierten Knoten, wenn er von der geforderten Klasse ist, sonst nichts.
	 */
	private void confirm() {
		BaseNode node = super.getSelectedNode();
		if (isSelectable(node)) {
			chosenNode = node;
			selectionConfirmed(new Entity[] { node.getTreeNode() });
		} else {
			chosenNode = null;
			selectionConfirmed(null);
		}
	}

	/**
	 * @return der gewählte Knoten der geforderten Klasse, oder null, wenn nichts (Passendes)
	 *         gewählt wurde
	 */
	@Override
	public BaseNode getSelectedNode() {
		if (chosenNode != null)
			return chosenNode;
		BaseNode node = super.getSelectedNode();
		return isSelectable(node) ? node : null;
	}

	/**
	 * Nur Knoten genau der geforderten Klasse (z.B. kein GotoTreeJumpNode als Sprungziel) und
	 * keine Schattenknoten.
	 */
	private boolean isSelectable(Object node) {
		return (node != null) && (node.getClass() == nodeClass) && !((BaseNode) node).isShadow();
	}

	@Override
	public RootFrame getRootFrame() {
		return treeRootFrame;
	}
}
