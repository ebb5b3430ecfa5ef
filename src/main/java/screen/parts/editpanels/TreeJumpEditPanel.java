package screen.parts.editpanels;

import entity.TreeNode;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import screen.dialogs.SelectionDialog;
import screen.frames.RootFrame;
import screen.parts.TreeNodeSelectionPanel;

import testtree.BaseNode;
import testtree.GotoTreeJumpNode;
import testtree.TreeJumpNode;

/**
 * Panel eines Baumsprung-Knotens. Ein {@link TreeJumpNode} ist ein Sprungziel und hat nur seinen
 * Namen; ein {@link GotoTreeJumpNode} springt zu einem Ziel, das hier angezeigt und neu gewählt
 * werden kann. Gespeichert wird über die TreeNode-Zeile des Knotens.
 */
public class TreeJumpEditPanel extends NodeEditPanel {

	JLabel titleLabel = new JLabel();
	JPanel fieldPanel = new JPanel();
	JLabel nameLabel = new JLabel();
	JTextField nameField = new JTextField();
	JLabel targetLabel = new JLabel();
	JTextField targetField = new JTextField();
	JButton targetSelectButton = new JButton();
	/**
	 * Knotennummer des gewählten Sprungziels (nur Goto-Knoten); bis zum Speichern nur hier.
	 */
	private long targetNodeNo;

	public TreeJumpEditPanel(RootFrame rootFrame, TreeJumpNode node) {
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

	private boolean isGoto() {
		return getCurrentTreeNode() instanceof GotoTreeJumpNode;
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		if (isGoto()) {
			titleLabel.setText("Baumsprung: die Testdurchf\u00fchrung wird beim gew\u00e4hlten Sprungziel fortgesetzt.");
		} else {
			titleLabel.setText("Sprungziel f\u00fcr Baumspr\u00fcnge");
		}
		fieldPanel.setLayout(new GridBagLayout());
		nameLabel.setText("Name:");
		nameLabel.setLabelFor(nameField);
		nameField.setName("nameField");
		targetLabel.setText("Sprungziel:");
		targetLabel.setLabelFor(targetField);
		targetField.setName("targetField");
		targetField.setEditable(false);
		targetSelectButton.setText("W\u00e4hlen...");
		targetSelectButton.setName("targetSelectButton");
		targetSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				targetSelectButton_actionPerformed();
			}
		});
		fieldPanel.add(titleLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
		fieldPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		fieldPanel.add(nameField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		// Das Sprungziel gibt es nur beim Goto-Knoten.
		if (isGoto()) {
			fieldPanel.add(targetLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
			fieldPanel.add(targetField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
			fieldPanel.add(targetSelectButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		}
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
		BaseNode node = getCurrentTreeNode();
		if (node != null && nameField != null) {
			nameField.setText(node.name);
			if (node instanceof GotoTreeJumpNode) {
				targetNodeNo = ((GotoTreeJumpNode) node).getTargetNodeNo();
				showTarget();
			}
		}
	}

	@Override
	protected void updateEntity() {
		BaseNode node = getCurrentTreeNode();
		if (node != null) {
			node.name = nameField.getText();
			if (node instanceof GotoTreeJumpNode) {
				((GotoTreeJumpNode) node).setTargetNodeNo(targetNodeNo);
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
	 * Zeigt den Namen des Sprungziels, gesucht im Baum dieses Knotens; ein nicht gefundenes Ziel
	 * zeigt nur seine Nummer.
	 */
	private void showTarget() {
		if (targetNodeNo == 0) {
			targetField.setText("");
			return;
		}
		BaseNode n = getCurrentTreeNode().findNodeByNumber(targetNodeNo);
		targetField.setText(n instanceof TreeJumpNode ? n.name : "Knoten Nr. " + targetNodeNo);
	}

	/**
	 * Bietet nur Sprungziele an. Abbruch oder keine Wahl lässt das bisherige Ziel stehen.
	 */
	void targetSelectButton_actionPerformed() {
		TreeNodeSelectionPanel treeBrowser = new TreeNodeSelectionPanel(getRootFrame(), TreeJumpNode.class);
		SelectionDialog dlg = new SelectionDialog(getRootFrame(), treeBrowser, "Direktsprungknoten ausw\u00e4hlen");
		if (!dlg.isCanceled()) {
			BaseNode n = treeBrowser.getSelectedNode();
			if ((n instanceof TreeJumpNode) && !(n instanceof GotoTreeJumpNode)) {
				targetNodeNo = n.getTreeNode().dbTreeNodeNo;
				showTarget();
			}
		}
	}
}
