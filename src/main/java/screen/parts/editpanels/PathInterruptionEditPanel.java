package screen.parts.editpanels;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import screen.frames.RootFrame;

import testtree.PathInterruptionNode;

/**
 * Panel eines Pfadunterbrechungs-Knotens ({@link PathInterruptionNode}). Der Knoten hat außer
 * seinem Namen nichts Einstellbares; gespeichert wird über die TreeNode-Zeile des Knotens.
 */
public class PathInterruptionEditPanel extends NodeEditPanel {

	JPanel fieldPanel = new JPanel();

	public PathInterruptionEditPanel(RootFrame rootFrame, PathInterruptionNode node) {
		super(rootFrame, node);
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		setInitComplete(true);
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		addTitleAndNameRows(fieldPanel, "Pfadunterbrechung: hier endet der aktuelle Pfad des Testbaums.", 2);
		add(fieldPanel, BorderLayout.NORTH);
	}
}
