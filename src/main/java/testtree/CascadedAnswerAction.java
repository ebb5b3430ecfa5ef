package testtree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import testtree.answerfassades.CascadedAnswersFassade;

/**
 * Blatt-Menüaktion einer kaskadierenden Auswahl (CascadedSelectionNode): trägt den Skalenwert als
 * Antwort auf die Frage dieser Ebene ein, zusammen mit den Antworten auf die übergeordneten
 * Fragen der Kaskade.
 */
public class CascadedAnswerAction extends AbstractAction {

	private CascadedAnswersFassade caf;
	private CascadedSelectionNode cascadedSelectionNode;
	private QuestionNode questionNode;
	private double scaleValue;

	public CascadedAnswerAction(CascadedAnswersFassade caf, CascadedSelectionNode cascadedSelectionNode,
			QuestionNode questionNode, double scaleValue) {
		this.caf = caf;
		this.cascadedSelectionNode = cascadedSelectionNode;
		this.questionNode = questionNode;
		this.scaleValue = scaleValue;
	}

	public void actionPerformed(ActionEvent e) {
		cascadedSelectionNode.addCascadedAnswer(caf, questionNode, scaleValue);
	}
}
