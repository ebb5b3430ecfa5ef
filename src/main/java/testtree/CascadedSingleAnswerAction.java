package testtree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import testtree.answerfassades.CascadedAnswersFassade;

/**
 * Menüaktion einer kaskadierten Antwort (Modus AK): der Skalenwert steht im Aktionskommando des
 * Menüeintrags und wird als Antwort auf den Frageknoten eingetragen.
 */
public class CascadedSingleAnswerAction extends AbstractAction {

	private CascadedAnswersFassade caf;
	private QuestionNode leafNode;

	public CascadedSingleAnswerAction(CascadedAnswersFassade caf, QuestionNode leafNode) {
		this.caf = caf;
		this.leafNode = leafNode;
	}

	public void setCascadedAnswerFassade(CascadedAnswersFassade caf) {
		this.caf = caf;
	}

	public void setLeafNode(QuestionNode leafNode) {
		this.leafNode = leafNode;
	}

	public void actionPerformed(ActionEvent e) {
		double value = Double.parseDouble(e.getActionCommand().replace(',', '.'));
		caf.addAnswer(leafNode, value);
	}
}
