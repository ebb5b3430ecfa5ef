package screen.parts.editpanels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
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

	JPanel fieldPanel = new JPanel();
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
		setInitComplete(true);
	}

	private boolean isGoto() {
		return getCurrentTreeNode() instanceof GotoTreeJumpNode;
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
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
		addTitleAndNameRows(fieldPanel, isGoto()
				? "Baumsprung: die Testdurchf\u00fchrung wird beim gew\u00e4hlten Sprungziel fortgesetzt."
				: "Sprungziel f\u00fcr Baumspr\u00fcnge", 3);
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

	@Override
	protected void updateNodeView(BaseNode node) {
		if (node instanceof GotoTreeJumpNode) {
			targetNodeNo = ((GotoTreeJumpNode) node).getTargetNodeNo();
			showTarget();
		}
	}

	@Override
	protected void updateNodeEntity(BaseNode node) {
		if (node instanceof GotoTreeJumpNode) {
			((GotoTreeJumpNode) node).setTargetNodeNo(targetNodeNo);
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
