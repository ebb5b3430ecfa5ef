package testtree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import testtree.answerfassades.DoubleQuestionAnswerFassade;

/**
 * Lässt bei einer Doppelfrage mit Einfachantwort auf die erste Frage nur eine Zeile mit Auswahl
 * zu: eine Auswahl löscht die Auswahl in allen anderen Zeilen.
 */
public class SingleSelectionActionListener implements ActionListener {

	private DoubleQuestionAnswerFassade fassade;

	public SingleSelectionActionListener(DoubleQuestionAnswerFassade fassade) {
		this.fassade = fassade;
	}

	public void actionPerformed(ActionEvent e) {
		fassade.clearMutualExclusiveSelections(e.getSource());
	}
}
