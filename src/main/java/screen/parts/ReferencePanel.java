/*
 * Edits a reference node: below the title and name rows it shows the referenced subtree in a
 * read-only field, with a button to choose another. The chosen node number lives only in
 * referencedNodeNo. updateNodeView loads it from the node and showFolder renders it;
 * updateNodeEntity writes it back. Only when the number changed does it rebuild the shadow nodes
 * and notify the tree model. The choice goes through a TreeNodeSelectionPanel limited to
 * IndependentFolderNode inside a SelectionDialog.
 */
package screen.parts;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JTree;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeModel;

import screen.dialogs.SelectionDialog;
import screen.frames.RootFrame;
import screen.parts.editpanels.NodeEditPanel;

import testtree.BaseNode;
import testtree.IndependentFolderNode;
import testtree.ReferenceNode;

/**
 * Panel eines Verweisknotens ({@link ReferenceNode}): Name und der referenzierte Teiltestbaum
 * ({@link IndependentFolderNode}), der hier neu gewählt werden kann. Gespeichert wird über die
 * TreeNode-Zeile des Knotens.
 */
public class ReferencePanel extends NodeEditPanel {

	JPanel fieldPanel = new JPanel();
	JLabel folderLabel = new JLabel();
	JTextField folderField = new JTextField();
	JButton folderSelectButton = new JButton();
	/**
	 * Knotennummer des gewählten Teiltestbaums; bis zum Speichern nur hier.
	 */
	private long referencedNodeNo;

	public ReferencePanel(RootFrame rootFrame, ReferenceNode node) {
		super(rootFrame, node);
		try {
			jbInit();
		}
		catch (Exception e) {
			// A failure here is only printed; construction goes on.
			e.printStackTrace();
		}
		// Runs even when jbInit threw, so the panel counts as initialised with whatever parts were
		// built.
		setInitComplete(true);
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		folderLabel.setText("Teiltestbaum:");
		folderLabel.setLabelFor(folderField);
		folderField.setName("folderField");
		// Read-only, so the field can only change through the select button and always mirrors
		// referencedNodeNo.
		folderField.setEditable(false);
		folderSelectButton.setText("W\u00e4hlen...");
		folderSelectButton.setName("folderSelectButton");
		folderSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				folderSelectButton_actionPerformed();
			}
		});
		addTitleAndNameRows(fieldPanel, "Verweis: an dieser Stelle wird der gew\u00e4hlte Teiltestbaum durchlaufen.", 3);
		// Row 2 holds label, field and button; only the field has weightx 1.0, so it takes all
		// extra width.
		fieldPanel.add(folderLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(folderField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(folderSelectButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		add(fieldPanel, BorderLayout.NORTH);
	}

	@Override
	protected void updateNodeView(BaseNode node) {
		referencedNodeNo = ((ReferenceNode) node).getReferencedNodeNo();
		showFolder();
	}

	@Override
	protected void updateNodeEntity(BaseNode n) {
		ReferenceNode node = (ReferenceNode) n;
		// Comparing first means an unchanged reference keeps its shadow nodes and no tree event
		// fires.
		if (node.getReferencedNodeNo() != referencedNodeNo) {
			// Ein neuer Teiltestbaum ersetzt die Schattenknoten unter dem Verweis.
			node.setReferencedNodeNo(referencedNodeNo);
			node.createShadowNodes();
			JTree tree = node.getJTree();
			// Without a JTree, or with another model type, the shadow nodes are still rebuilt but
			// no structure event is sent.
			if (tree != null && tree.getModel() instanceof DefaultTreeModel) {
				((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
			}
		}
	}

	/**
	 * Zeigt den Namen des Teiltestbaums, gesucht im Baum dieses Knotens; ein nicht gefundener
	 * zeigt nur seine Nummer.
	 */
	private void showFolder() {
		// 0 means no subtree is referenced yet.
		if (referencedNodeNo == 0) {
			folderField.setText("");
			return;
		}
		// The search starts from the node tree of this panel. If number 17 is missing or names a
		// node of another type, the field reads "Knoten Nr. 17".
		BaseNode n = getCurrentTreeNode().findNodeByNumber(referencedNodeNo);
		folderField.setText(n instanceof IndependentFolderNode ? n.name : "Knoten Nr. " + referencedNodeNo);
	}

	/**
	 * Bietet nur Teiltestbäume an. Abbruch oder keine Wahl lässt den bisherigen Verweis stehen.
	 */
	void folderSelectButton_actionPerformed() {
		// The selection panel accepts only nodes whose class is exactly IndependentFolderNode, not
		// subclasses.
		TreeNodeSelectionPanel treeBrowser = new TreeNodeSelectionPanel(getRootFrame(), IndependentFolderNode.class);
		SelectionDialog dlg = new SelectionDialog(getRootFrame(), treeBrowser, "Teiltestbaum ausw\u00e4hlen");
		if (!dlg.isCanceled()) {
			BaseNode n = treeBrowser.getSelectedNode();
			// Also covers a null result from getSelectedNode. The new number stays in this panel
			// until updateNodeEntity stores it on the node.
			if (n instanceof IndependentFolderNode) {
				referencedNodeNo = n.getTreeNode().dbTreeNodeNo;
				showFolder();
			}
		}
	}
}
