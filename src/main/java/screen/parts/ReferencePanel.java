package screen.parts;

import entity.TreeNode;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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

	JLabel titleLabel = new JLabel();
	JPanel fieldPanel = new JPanel();
	JLabel nameLabel = new JLabel();
	JTextField nameField = new JTextField();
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
			e.printStackTrace();
		}
		retrieveEntity(node);
		setInitComplete(true);
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		titleLabel.setText("Verweis: an dieser Stelle wird der gew\u00e4hlte Teiltestbaum durchlaufen.");
		fieldPanel.setLayout(new GridBagLayout());
		nameLabel.setText("Name:");
		nameLabel.setLabelFor(nameField);
		nameField.setName("nameField");
		folderLabel.setText("Teiltestbaum:");
		folderLabel.setLabelFor(folderField);
		folderField.setName("folderField");
		folderField.setEditable(false);
		folderSelectButton.setText("W\u00e4hlen...");
		folderSelectButton.setName("folderSelectButton");
		folderSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				folderSelectButton_actionPerformed();
			}
		});
		fieldPanel.add(titleLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
		fieldPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(folderLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(folderField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(folderSelectButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		add(fieldPanel, BorderLayout.NORTH);
	}

	/**
	 * Die bearbeitete Entity ist die TreeNode-Zeile des Knotens; ein null-Knoten ändert nichts.
	 */
	protected void retrieveEntity(BaseNode currentTreeNode) {
		if (currentTreeNode != null) {
			setEntity(currentTreeNode.getTreeNode());
		}
	}

	public String getNodeNameFromEntityValue() {
		return ((TreeNode) getEntity()).dbNodeName;
	}

	@Override
	protected void updateView() {
		ReferenceNode node = (ReferenceNode) getCurrentTreeNode();
		if (node != null && nameField != null) {
			nameField.setText(node.name);
			referencedNodeNo = node.getReferencedNodeNo();
			showFolder();
		}
	}

	@Override
	protected void updateEntity() {
		ReferenceNode node = (ReferenceNode) getCurrentTreeNode();
		if (node != null) {
			node.name = nameField.getText();
			if (node.getReferencedNodeNo() != referencedNodeNo) {
				// Ein neuer Teiltestbaum ersetzt die Schattenknoten unter dem Verweis.
				node.setReferencedNodeNo(referencedNodeNo);
				node.createShadowNodes();
				JTree tree = node.getJTree();
				if (tree != null && tree.getModel() instanceof DefaultTreeModel) {
					((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
				}
			}
			node.refreshTreeNodeEntity(getRootFrame().getTest());
		}
	}

	/**
	 * Speichert die TreeNode-Zeile des Knotens.
	 */
	@Override
	protected void storeEntity() {
		BaseNode node = getCurrentTreeNode();
		if (node != null && getPersisterFactory() != null) {
			getPersisterFactory().getTreeNodePersister().update(node.getTreeNode());
		}
	}

	/**
	 * Zeigt den Namen des Teiltestbaums, gesucht im Baum dieses Knotens; ein nicht gefundener
	 * zeigt nur seine Nummer.
	 */
	private void showFolder() {
		if (referencedNodeNo == 0) {
			folderField.setText("");
			return;
		}
		BaseNode n = getCurrentTreeNode().findNodeByNumber(referencedNodeNo);
		folderField.setText(n instanceof IndependentFolderNode ? n.name : "Knoten Nr. " + referencedNodeNo);
	}

	/**
	 * Bietet nur Teiltestbäume an. Abbruch oder keine Wahl lässt den bisherigen Verweis stehen.
	 */
	void folderSelectButton_actionPerformed() {
		TreeNodeSelectionPanel treeBrowser = new TreeNodeSelectionPanel(getRootFrame(), IndependentFolderNode.class);
		SelectionDialog dlg = new SelectionDialog(getRootFrame(), treeBrowser, "Teiltestbaum ausw\u00e4hlen");
		if (!dlg.isCanceled()) {
			BaseNode n = treeBrowser.getSelectedNode();
			if (n instanceof IndependentFolderNode) {
				referencedNodeNo = n.getTreeNode().dbTreeNodeNo;
				showFolder();
			}
		}
	}
}
