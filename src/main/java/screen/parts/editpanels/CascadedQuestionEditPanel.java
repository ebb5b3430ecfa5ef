package screen.parts.editpanels;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import screen.frames.RootFrame;

import testtree.CascadedSelectionNode;

/**
 * Panel eines Knotens mit kaskadierenden Items ({@link CascadedSelectionNode}). Der Knoten hat außer
 * seinem Namen nichts Einstellbares; gespeichert wird über die TreeNode-Zeile des Knotens.
 */
public class CascadedQuestionEditPanel extends NodeEditPanel {

	JPanel fieldPanel = new JPanel();

	public CascadedQuestionEditPanel(RootFrame rootFrame, CascadedSelectionNode node) {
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
		addTitleAndNameRows(fieldPanel, "Kaskadierende Items: die enthaltenen Fragen werden in einem gemeinsamen Auswahlmen\u00fc gestellt.", 2);
		add(fieldPanel, BorderLayout.NORTH);
	}
}
