/*
 * Reads and restores a single-choice answer from a ButtonGroup whose buttons carry their scale
 * value as action command text. getScaleValues yields at most one value, and setMultipleAnswers
 * selects the button matching the first stored answer. containsComponent and clearSelection serve
 * the row exclusion of a double-question fassade.
 */
package testtree.answerfassades;

import entity.MultipleAnswers;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import testtree.QuestionNode;

import util.SQLString;

/**
 * Einfachantwort über eine Gruppe von Schaltern (Radiobuttons); das Aktionskommando eines
 * Schalters ist sein Skalenwert.
 */
public class RadioAnswerFassade extends AnswerFassade {

	private ButtonGroup buttonGroup;

	public RadioAnswerFassade(JComponent answerScalePanel, ButtonGroup buttonGroup, QuestionNode questionNode) {
		super(answerScalePanel, questionNode);
		this.buttonGroup = buttonGroup;
	}

	public double[] getScaleValues() {
		// Returns on the first selected button. With none selected the array is empty, which
		// DoubleQuestionAnswerFassade reads as an unselected row.
		for (Enumeration e = buttonGroup.getElements(); e.hasMoreElements();) {
			AbstractButton b = (AbstractButton) e.nextElement();
			if (b.isSelected())
				return new double[] { Double.parseDouble(b.getActionCommand()) };
		}
		return new double[0];
	}

	public boolean setMultipleAnswers(MultipleAnswers ma) {
		if (ma == null || ma.answers == null || ma.answers.length == 0)
			return false;
		// Only the first stored answer is used; any further ones are ignored.
		String command = SQLString.double2String(ma.answers[0].dbAnswerScaleValue);
		for (Enumeration e = buttonGroup.getElements(); e.hasMoreElements();) {
			AbstractButton b = (AbstractButton) e.nextElement();
			if (command.equals(b.getActionCommand())) {
				// Selecting a button in a ButtonGroup deselects the one selected before.
				b.setSelected(true);
				setFreeComment(ma.answers[0].dbFreeComment);
				return true;
			}
		}
		// If no command matches, the selection and the free comment stay unchanged.
		return false;
	}

	/**
	 * Gehört der Schalter zu dieser Fassade?
	 */
	public boolean containsComponent(Object c) {
		for (Enumeration e = buttonGroup.getElements(); e.hasMoreElements();) {
			// Compares by identity, since the event source is the button object itself.
			if (e.nextElement() == c)
				return true;
		}
		return false;
	}

	public void clearSelection() {
		buttonGroup.clearSelection();
	}
}
