/*
 * Reads and restores a multiple-choice answer from a fixed list of check boxes. Each box's action
 * command holds its scale value as text. getScaleValues parses the commands of the selected boxes.
 * setMultipleAnswers selects the boxes whose command matches a stored value. containsComponent and
 * clearSelection let a double-question fassade keep only one row selected.
 */
package testtree.answerfassades;

import entity.MultipleAnswers;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import testtree.QuestionNode;

import util.SQLString;

/**
 * Mehrfachantwort über Ankreuzfelder; das Aktionskommando eines Feldes ist sein Skalenwert.
 */
public class ListBoxAnswerFassade extends AnswerFassade {

	/**
	 * Filled once by a constructor; its order is container order or the order of the given list.
	 */
	private List<AbstractButton> boxes = new ArrayList<AbstractButton>();

	/**
	 * Die Felder sind die Schalter im Container (z.B. AnswerPanelVertical.getAnswerPanelInside()).
	 */
	public ListBoxAnswerFassade(JComponent answerScalePanel, Container boxContainer, QuestionNode questionNode) {
		super(answerScalePanel, questionNode);
		collectButtons(boxContainer);
	}

	public ListBoxAnswerFassade(JComponent answerScalePanel, List boxList, QuestionNode questionNode) {
		super(answerScalePanel, questionNode);
		for (Iterator i = boxList.iterator(); i.hasNext();)
			boxes.add((AbstractButton) i.next());
	}

	/**
	 * Descends depth-first. A button is taken as it is and not searched further; any other
	 * container is searched, so boxes in nested panels are found.
	 */
	private void collectButtons(Container c) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractButton)
				boxes.add((AbstractButton) comps[i]);
			else if (comps[i] instanceof Container)
				collectButtons((Container) comps[i]);
		}
	}

	public double[] getScaleValues() {
		List<Double> l = new ArrayList<Double>();
		for (AbstractButton b : boxes) {
			if (b.isSelected())
				l.add(Double.valueOf(b.getActionCommand()));
		}
		double[] v = new double[l.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = l.get(i).doubleValue();
		return v;
	}

	public boolean setMultipleAnswers(MultipleAnswers ma) {
		if (ma == null || ma.answers == null || ma.answers.length == 0)
			return false;
		boolean set = false;
		for (int i = 0; i < ma.answers.length; i++) {
			// Matching is by text, so a box is found only if its command equals double2String of
			// the stored value.
			String command = SQLString.double2String(ma.answers[i].dbAnswerScaleValue);
			for (AbstractButton b : boxes) {
				if (command.equals(b.getActionCommand())) {
					// Existing selections are never cleared here; matching boxes are only added to
					// them.
					b.setSelected(true);
					set = true;
				}
			}
		}
		// The free comment is taken from the first answer, and only if at least one box matched.
		if (set)
			setFreeComment(ma.answers[0].dbFreeComment);
		return set;
	}

	public boolean containsComponent(Object c) {
		return boxes.contains(c);
	}

	public void clearSelection() {
		for (AbstractButton b : boxes)
			b.setSelected(false);
	}
}
